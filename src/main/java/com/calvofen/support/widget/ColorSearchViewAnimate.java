/*
 * Shows a search box that switches between a normal state (a clickable hint layout with a search
 * icon) and an edit state (the inner ColorSearchView plus a cancel button and divider), either
 * animated or at once. Taps on the hint layout or cancel button go through one click listener to
 * AnimatorHelper, which sets the shared mState, starts one animator per child view, and uses the
 * cancel-button value animator's start and end callbacks to move focus, show or hide the soft
 * keyboard and notify listeners. The view can also be put into a Toolbar, behind or in front of
 * its menu items; showInToolBar and hideInToolBar then fade the toolbar's other children against
 * it. The constructor must inflate the layout before reading attributes, because attribute loading
 * writes into the inflated children.
 */
package com.calvofen.support.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.AppCompatButton;

import resources.ColorResource;
import resources.DimenRes;
import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import resources.StyleableAttrs;

import color.support.v7.widget.Toolbar;

import com.calvofen.support.RippleDrawableUtil;
import com.calvofen.support.util.ColorChangeTextUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class ColorSearchViewAnimate extends LinearLayout implements CollapsibleActionView {
    private static final String TAG = "ColorSearchViewAnimate";
    /**
     * Gates every Log call in this class; it is static and not final, so it applies to all
     * instances at once.
     */
    private static boolean DEBUG = false;
    /**
     * The two values that mState, the listeners and state2String work with.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_EDIT = 1;
    @IntDef({STATE_NORMAL, STATE_EDIT})
    @Retention(RetentionPolicy.SOURCE)
    @interface SearchViewState {}
    /**
     * Records which toolbar setter was last called; WAY_NONE means neither was, and then the
     * toolbar code paths are never entered from a state change.
     */
    private static final int WAY_NONE = 0;
    private static final int WAY_AT_BEHIND = 1;
    private static final int WAY_AT_FRONT = 2;
    @IntDef({WAY_NONE, WAY_AT_BEHIND, WAY_AT_FRONT})
    @Retention(RetentionPolicy.SOURCE)
    @interface AddToolBarWay {}

    /**
     * State of SearchView, if is STATE_NORMAL, the SearchView will show a
     * background with a TextView wrapped in icon and hint.
     * When it has got focus, state will turn into STATE_EDIT,
     * the SearchView will show itself with a cancel indicator at the end.
     */
    private AtomicInteger mState = new AtomicInteger(STATE_NORMAL);
    private ImageView mSearchIcon;
    private TextView mHintTextView;
    private LinearLayout mHintViewLayout;
    private ColorSearchView mSearchView;
    private SearchCancelButton mCancelButton;
    private ImageView mCancelDivider;
    /**
     * Created lazily by getAnimatorHelper with double-checked locking; volatile makes a helper
     * built on one thread fully visible to another that sees the field as non-null.
     */
    private volatile AnimatorHelper mAnimatorHelper;

    /**
     * Duration in milliseconds for the toolbar fades; AnimatorHelper copies it into its own
     * mDuration when created, and getAnimatorDuration reports it.
     */
    private long mFadeDuration = 150;

    private Toolbar mToolBar;
    /**
     * Becomes the gravity of the Toolbar.LayoutParams built in ensureAddedToToolBar.
     */
    private int mGravityInToolBar = Gravity.TOP;
    @AddToolBarWay
    private int mAddToToolbarWay = WAY_NONE;
    private MenuItem mMenuItem;
    /**
     * Makes ensureAddedToToolBar do its work at most once per view, however often show or hide is
     * called.
     */
    private boolean mHasAddedToToolbar;

    private OnAnimationListener mOnAnimationListener;
    /**
     * Chooses between the rotating icon animators and the plain alpha fades in AnimatorHelper.
     */
    private boolean mSearchIconCanAnimate = true;

    public ColorSearchViewAnimate(Context context) {
        this(context, null);
    }

    public ColorSearchViewAnimate(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * inflateView must run before loadAttr, since loadAttr dereferences the child fields that
     * inflateView assigns.
     */
    public ColorSearchViewAnimate(Context context,
                               AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateView(context, attrs);
        loadAttr(context, attrs, defStyleAttr, 0);
    }

    private void loadAttr(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // init view attr
        TypedArray a = context.obtainStyledAttributes(
                attrs, StyleableAttrs.ColorSearchViewAnimate, defStyleAttr, defStyleRes);
        // The user's system font scale, passed to ColorChangeTextUtil.getSuitableFontSize for both
        // the hint text and the cancel text.
        float factor = context.getResources().getConfiguration().fontScale;

        // Default comes from a dimension resource and the styled attribute overrides it; both are
        // already pixels, so setTextSize uses COMPLEX_UNIT_PX to avoid scaling them again.
        int inputTextSize = getResources().getDimensionPixelSize(DimenRes.color_search_view_input_text_size);
        inputTextSize = a.getDimensionPixelSize(StyleableAttrs.ColorSearchViewAnimate_inputTextSize, inputTextSize);
        mSearchView.getSearchAutoComplete().setTextSize(TypedValue.COMPLEX_UNIT_PX, inputTextSize);

        AutoCompleteTextView autoCompleteTextView = mSearchView.getSearchAutoComplete();
        // Relative end padding, so in RTL it lands on the left; the input text then stops short of
        // the view's end edge by this dimension.
        int margin = getResources().getDimensionPixelSize(DimenRes.color_search_view_cancel_margin);
        autoCompleteTextView.setPaddingRelative(0, 0, margin, 0);

        int defaultInputTextColor = getResources().getColor(ColorResource.color_search_view_input_text_color);
        autoCompleteTextView.setTextColor(a.getColor(StyleableAttrs.ColorSearchViewAnimate_inputTextColor, defaultInputTextColor));

        int defaultInputHintTextColor = getResources().getColor(ColorResource.color_search_view_hint_color);
        autoCompleteTextView.setHintTextColor(a.getColor(StyleableAttrs.ColorSearchViewAnimate_inputHintTextColor, defaultInputHintTextColor));

        // Uses the attribute drawable when one is set, otherwise the library's default search
        // icon.
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_colorSearchIcon)) {
            mSearchIcon.setImageDrawable(a.getDrawable(StyleableAttrs.ColorSearchViewAnimate_colorSearchIcon));
        } else {
            mSearchIcon.setImageDrawable(getResources().getDrawable(DrawableRes.color_search_view_icon));
        }
        ColorStateList hintColorStateList;
        // The same ColorStateList is set as both hint colour and text colour, so the hint TextView
        // looks alike whether it shows a hint or text, and follows enabled state through the
        // selector.
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_normalHintColor)) {
            hintColorStateList = a.getColorStateList(StyleableAttrs.ColorSearchViewAnimate_normalHintColor);
        } else {
            hintColorStateList =
                    getResources().getColorStateList(ColorResource.color_search_view_hint_color_selector);
        }
        mHintTextView.setHintTextColor(hintColorStateList);
        mHintTextView.setTextColor(hintColorStateList);

        float fontSize = ColorChangeTextUtil.getSuitableFontSize(mHintTextView.getTextSize(), factor, 2);
        mHintTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // Only replaced when the attribute is present; otherwise the background from the inflated
        // layout stays.
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_normalBackground)) {
            mHintViewLayout.setBackgroundDrawable(
                    a.getDrawable(StyleableAttrs.ColorSearchViewAnimate_normalBackground));
        }
        // setQueryHint writes the hint to both the normal-state TextView and the inner search
        // view, so both states show the same hint.
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_searchHint)) {
            setQueryHint(a.getString(StyleableAttrs.ColorSearchViewAnimate_searchHint));
        }

        // cancel Button
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_cancelTextColor)) {
            mCancelButton.setTextColor(
                    a.getColor(StyleableAttrs.ColorSearchViewAnimate_cancelTextColor, 0));
        }
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_cancelText)) {
            mCancelButton.setText(
                    a.getString(StyleableAttrs.ColorSearchViewAnimate_cancelText));
        } else {
            mCancelButton.setText(StringRes.color_search_view_cancel);
        }

        fontSize = ColorChangeTextUtil.getSuitableFontSize(mCancelButton.getTextSize(), factor, 2);
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

        // The divider image is replaced only if the attribute resolves to a non-null drawable;
        // otherwise the layout's image stays.
        if (a.hasValue(StyleableAttrs.ColorSearchViewAnimate_cancelDivider)) {
            Drawable cancelDivider = a.getDrawable(StyleableAttrs.ColorSearchViewAnimate_cancelDivider);
            if (cancelDivider != null) {
                mCancelDivider.setImageDrawable(cancelDivider);
            }
        }

        int searchViewBackground = getResources().getColor(ColorResource.color_search_view_search_background);
        searchViewBackground = a.getColor(StyleableAttrs.ColorSearchViewAnimate_searchBackground, searchViewBackground);
        mSearchView.setBackgroundColor(searchViewBackground);
        // The close button is looked up inside the inner search view by id and may be absent,
        // hence the null check.
        ImageView closeButton = mSearchView.findViewById(IdRes.search_close_btn);
        if (closeButton != null) {
            closeButton.setImageResource(DrawableRes.oppo_search_clear_selector);
        }
        // When the attribute is missing the default equals mGravity's initial value, so setGravity
        // does nothing here; onMeasure still applies the rule to the hint layout on every pass.
        int defaultGravity = Gravity.CENTER_VERTICAL;
        int gravity = a.getInt(StyleableAttrs.ColorSearchViewAnimate_android_gravity, defaultGravity);
        if (DEBUG) {
            Log.i(TAG, "gravity " + gravity);
        }
        setGravity(gravity);

        // Recycled only after every attribute read above, since the TypedArray must not be used
        // afterwards.
        a.recycle();
    }

    /**
     * Inflates the layout straight into this LinearLayout, then caches the children; the hint
     * layout and cancel button share mOnClickListener, which tells them apart by view id.
     */
    private void inflateView(Context context, AttributeSet attrs) {
        inflate(context, LayoutRes.color_search_view_animate_layout, this);
        mSearchIcon = findViewById(IdRes.animated_search_icon);
        mHintTextView = findViewById(IdRes.animated_hint);
        mSearchView = findViewById(IdRes.animated_search_view);
        mCancelButton = findViewById(IdRes.animated_cancel_button);
        mCancelDivider = findViewById(IdRes.cancel_divider);
        mHintViewLayout = findViewById(IdRes.animated_hint_layout);
        mHintViewLayout.setClickable(true);
        mHintViewLayout.setOnClickListener(mOnClickListener);
        // The corner radius is adjusted only when the cancel button's background is a
        // RippleDrawable; other backgrounds are left as they are.
        Drawable background = mCancelButton.getBackground();
        if (background instanceof RippleDrawable) {
            int radius = getResources().getDimensionPixelSize(
                    DimenRes.color_searchview_cancel_button_bg_radius);
            RippleDrawableUtil.setRadiusAdaptation((RippleDrawable) background, radius);
        }
        mCancelButton.setOnClickListener(mOnClickListener);
    }

    /**
     * Enters search mode inside the toolbar: other toolbar children fade from 1 to 0 over
     * mFadeDuration and are then set GONE, while in behind mode this view fades in from alpha 0 at
     * the same time. The flag makes calls during a running fade return at once, and the keyboard
     * is requested immediately rather than at the end.
     */
    public void showInToolBar() {
        if (mToolBarAnimationRunning) {
            return;
        }
        mToolBarAnimationRunning = true;
        ensureAddedToToolBar();

        if (mAddToToolbarWay == WAY_AT_BEHIND) {
            setVisibility(VISIBLE);
            setAlpha(0f);
            mCancelButton.setVisibility(VISIBLE);
            mCancelDivider.setVisibility(VISIBLE);
            animate().alpha(1f).setDuration(mFadeDuration).setListener(null).start();
        }
        // setToolBarAlpha skips this view, so the 1-to-0 values fade only the toolbar's other
        // children.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setDuration(mFadeDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setToolBarAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Hiding the faded children takes them out of layout and touch; clearing the flag
                // here is what lets the next show or hide call run.
                setToolBarChildVisibility(GONE);
                mToolBarAnimationRunning = false;
                setSearchAutoCompleteFocus();
            }
        });
        valueAnimator.start();
        openSoftInput(true);
    }

    /**
     * Leaves toolbar search mode: the cancel button and divider disappear at once, in behind mode
     * this view fades to 0 and is then GONE, and the other children come back and fade from 0 to
     * 1.
     */
    public void hideInToolBar() {
        if (mToolBarAnimationRunning) {
            return;
        }
        mToolBarAnimationRunning = true;
        mCancelButton.setVisibility(INVISIBLE);
        mCancelDivider.setVisibility(INVISIBLE);
        ensureAddedToToolBar();

        if (mAddToToolbarWay == WAY_AT_BEHIND) {
            animate().alpha(0f).setDuration(mFadeDuration).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    setVisibility(GONE);
                }
            }).start();
        }

        // Children must be VISIBLE before the 0-to-1 ramp or it would not be seen; after a show
        // they hold alpha 0 from the last update, so the ramp starts from where the show ended.
        setToolBarChildVisibility(VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setDuration(mFadeDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setToolBarAlpha((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mToolBarAnimationRunning = false;
                setSearchAutoCompleteUnFocus();
            }
        });
        valueAnimator.start();
        openSoftInput(false);
    }

    /**
     * Moves this view into the toolbar once: it first removes an earlier view of the same class
     * from the toolbar, then passes itself to the toolbar's setSearchView with full width and a
     * height of the toolbar height minus its top padding.
     */
    private void ensureAddedToToolBar() {
        if (mHasAddedToToolbar) {
            return;
        }
        mHasAddedToToolbar = true;
        if (mToolBar != null) {
            removeLast();
            Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, mToolBar.getHeight() - mToolBar.getPaddingTop());
            layoutParams.gravity = mGravityInToolBar;
            mToolBar.setSearchView(this, layoutParams);
        }
    }

    /**
     * set the searchView at the behind of other menus
     *
     * @param toolbar the toolbar to add itself
     * @param gravity see it in {@link Toolbar.LayoutParams}
     */
    public void setAtBehindToolBar(Toolbar toolbar, int gravity, MenuItem menuItem) {
        // Behind mode does not touch the toolbar yet; it posts a switch to STATE_EDIT and stays
        // GONE until showInToolBar adds and fades it in.
        mToolBar = toolbar;
        mGravityInToolBar = gravity;
        mAddToToolbarWay = WAY_AT_BEHIND;
        setMenuItem(menuItem);
        changeStateImmediately(STATE_EDIT);

        setVisibility(GONE);
    }

    /**
     * set the searchView at the front of other behind-others menus
     *
     * @param toolbar the toolbar to add itself
     * @param gravity see it in {@link Toolbar.LayoutParams}
     */
    public void setAtFrontToolBar(Toolbar toolbar, int gravity, MenuItem menuItem) {
        // Front mode adds the view to the toolbar at once and hides the menu item; from then on
        // every state change drives showInToolBar or hideInToolBar through the registered
        // listener.
        mToolBar = toolbar;
        mGravityInToolBar = gravity;
        mAddToToolbarWay = WAY_AT_FRONT;
        setMenuItem(menuItem);
        ensureAddedToToolBar();
        menuItem.setVisible(false);

        // Posted so it runs after the current layout pass, when the toolbar's ActionMenuView has a
        // measured width.
        post(mPlaceAtFrontRunnable);
        addOnStateChangeListener(mAtToolbarFrontStateChangeListener);
    }

    /**
     * Keeps the hint text clear of the menu items: the width of the first ActionMenuView child
     * plus the item spacing dimension becomes the hint's end-side margin (left in RTL, right
     * otherwise). For example, a 200 px menu with 16 px spacing gives a 216 px margin; if no menu
     * view is found or its width is 0, the params are left unchanged.
     */
    private Runnable mPlaceAtFrontRunnable = new Runnable() {
        @Override
        public void run() {
            if (mToolBar != null) {
                int menuItemsWidth = -1;
                int childCount = mToolBar.getChildCount();
                if (childCount > 0) {
                    for (int j=0; j<childCount; j++) {
                        View childView = mToolBar.getChildAt(j);
                        if (childView instanceof ActionMenuView) {
                            menuItemsWidth = ((ActionMenuView)childView).getWidth();
                            break;
                        }
                    }
                }
                if (menuItemsWidth > 0) {
                    menuItemsWidth += getContext().getResources().getDimensionPixelSize(DimenRes.color_actionbar_menuitemview_item_spacing);
                    ViewGroup.LayoutParams layoutParams = mHintTextView.getLayoutParams();
                    if (layoutParams != null && layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
                        if (isRtl())
                            params.leftMargin = menuItemsWidth;
                        else
                            params.rightMargin = menuItemsWidth;
                    }
                    mHintTextView.setLayoutParams(layoutParams);
                }
            }
        }
    };

    /**
     * notifyOnStateChange is called from AnimatorHelper's start runnables, so the toolbar fade
     * runs alongside the search view's own transition.
     */
    private OnStateChangeListener mAtToolbarFrontStateChangeListener = new OnStateChangeListener() {
        @Override
        public void onStateChange(int oldState, int newState) {
            if (newState == STATE_EDIT) {
                showInToolBar();
            } else if (newState == STATE_NORMAL) {
                hideInToolBar();
            }
        }
    };

    /**
     * A tap on the hint layout asks for the edit state; a tap on the cancel button asks for the
     * normal state, which cancel listeners may veto.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mHintViewLayout.getId()) {
                if (DEBUG) {
                    Log.d(TAG, "onClick: hint");
                }
                onClickStateNormal();
            } else if (v.getId() == mCancelButton.getId()) {
                if (DEBUG) {
                    Log.d(TAG, "onClick: cancel button");
                }
                onClickStateEdit();
            }
        }
    };

    /**
     * open or hide the softInput of the inner search view
     */
    public void openSoftInput(boolean open) {
        if (mSearchView != null && mSearchView.getSearchAutoComplete() != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (DEBUG) {
                Log.d(TAG, "openSoftInput: " + open);
            }
            if (open) {
                setSearchAutoCompleteFocus();
                if (imm != null) {
                    imm.showSoftInput(mSearchView.getSearchAutoComplete(), 0);
                }
            } else {
                if (imm != null && imm.isActive()) {
                    imm.hideSoftInputFromWindow(mSearchView.getSearchAutoComplete().getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * When this view is the item's action view, the item's action view is cleared, so the item
     * stops holding this view before it is placed in the toolbar.
     */
    private void setMenuItem(MenuItem menuItem) {
        mMenuItem = menuItem;
        if (mMenuItem != null) {
            if (mMenuItem.getActionView() == this) {
                mMenuItem.setActionView(null);
            }
        }
    }

    /**
     * remove the first view of this class that appears in the toolbar
     */
    private void removeLast() {
        int childCount = mToolBar.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = mToolBar.getChildAt(i);
            if (getClass().isInstance(childAt)) {
                mToolBar.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * Both CollapsibleActionView callbacks are empty; state changes come only from this view's own
     * clicks and public methods.
     */
    @Override
    public void onActionViewCollapsed() {
    }

    @Override
    public void onActionViewExpanded() {
    }

    public void setQueryHint(CharSequence queryHint) {
        if (mHintTextView != null) {
            mHintTextView.setText(queryHint);
        }
        if (mSearchView != null) {
            mSearchView.setQueryHint(queryHint);
        }
    }

    /**
     * Passes enabled to every cached child; the null checks keep the method usable before
     * inflateView has assigned the fields.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mSearchIcon != null) {
            mSearchIcon.setEnabled(enabled);
        }
        if (mHintTextView != null) {
            mHintTextView.setEnabled(enabled);
        }
        if (mHintViewLayout != null) {
            mHintViewLayout.setEnabled(enabled);
        }
        if (mSearchView != null) {
            mSearchView.setEnabled(enabled);
        }
        if (mCancelButton != null) {
            mCancelButton.setEnabled(enabled);
        }
    }

    /**
     * The outer check skips locking once the helper exists; the inner check under the lock stops
     * two threads from each creating a helper.
     */
    private AnimatorHelper getAnimatorHelper() {
        if (mAnimatorHelper == null) {
            synchronized (this) {
                if (mAnimatorHelper == null) {
                    mAnimatorHelper = new AnimatorHelper();
                }
            }
        }
        return mAnimatorHelper;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Its field initializer runs before the constructor body, so it is already CENTER_VERTICAL
     * when loadAttr calls setGravity.
     */
    private int mGravity = Gravity.CENTER_VERTICAL;

    /**
     * measureWidth returns the spec unchanged; the vertical rule is applied again after each
     * measure pass so the hint layout keeps its position even when setGravity changed nothing.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        super.onMeasure(width, heightMeasureSpec);
        // search hint relative in center
        setRelativeVerticalGravity(mHintViewLayout, mGravity);
    }

    private int measureWidth(int widthMeasureSpec) {
        return widthMeasureSpec;
    }

    /**
     * Does not call super, so LinearLayout's own gravity is never changed; the value only steers
     * the hint layout. Missing parts are filled in: 0 becomes START|CENTER_VERTICAL and BOTTOM
     * becomes BOTTOM|START, of which only the vertical part is used.
     */
    @Override
    public void setGravity(int gravity) {
        if (mGravity != gravity) {
            if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.START;
            }

            if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
                gravity |= Gravity.CENTER_VERTICAL;
            }
            mGravity = gravity;
            setRelativeVerticalGravity(mHintViewLayout, gravity);
        }
    }

    @Override
    public int getGravity() {
        return mGravity;
    }

    /**
     * Works only when the view's params are RelativeLayout.LayoutParams, that is when its parent
     * is a RelativeLayout. The vertical bits map to one rule: CENTER_VERTICAL, TOP or BOTTOM, and
     * any other value falls back to centring.
     */
    private void setRelativeVerticalGravity(View view, int gravity) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null
                || !(layoutParams instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        // Clearing every rule also removes any horizontal rules set in the layout XML, so only the
        // single vertical rule remains.
        Arrays.fill(relativeLayoutParams.getRules(), 0);
        relativeLayoutParams.alignWithParent = true;
        int relativeVerticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int relation;
        switch (relativeVerticalGravity) {
            case Gravity.CENTER_VERTICAL:
                relation = RelativeLayout.CENTER_VERTICAL;
                break;
            case Gravity.TOP:
                relation = RelativeLayout.ALIGN_PARENT_TOP;
                break;
            case Gravity.BOTTOM:
                relation = RelativeLayout.ALIGN_PARENT_BOTTOM;
                break;
            default:
                relation = RelativeLayout.CENTER_VERTICAL;
                break;
        }
        relativeLayoutParams.addRule(relation);
        view.requestLayout();
    }

    /**
     * A button that records whether performClick ran while a callback was set;
     * startCancelButtonExitAnimator reads and clears that flag.
     */
    public static class SearchCancelButton extends AppCompatButton {
        interface PerformClickCallback {
            void performClick();
        }

        public SearchCancelButton(Context context) {
            super(context);
        }

        public SearchCancelButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SearchCancelButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public boolean isPerformClicked() {
            return mIsPerformClicked;
        }

        public void setPerformClicked(boolean performClicked) {
            this.mIsPerformClicked = performClicked;
        }

        public void setPerformClickCallback(PerformClickCallback performClickCallback) {
            mPerformClickCallback = performClickCallback;
        }

        PerformClickCallback mPerformClickCallback;
        volatile boolean mIsPerformClicked = false;

        /**
         * The flag is set only when a callback exists, and before it runs; super.performClick
         * still fires the normal click listener afterwards.
         */
        @Override
        public boolean performClick() {
            if (mPerformClickCallback != null) {
                mIsPerformClicked = true;
                mPerformClickCallback.performClick();
            }
            return super.performClick();
        }
    }

    /**
     * Both lists are created on first add by ensureList and stay null until then, which the notify
     * methods check for.
     */
    private List<OnStateChangeListener> mOnStateChangeListeners;
    private List<OnCancelButtonClickListener> mOnCancelButtonClickListeners;

    /**
     * Posted to the view's message queue, so the change happens after the current work and never
     * during layout or a click callback.
     */
    public void changeStateImmediately(@SearchViewState final int state) {
        if (DEBUG) {
            Log.d(TAG, "changeStateImmediately: " + state2String(state));
        }
        post(new Runnable() {
            @Override
            public void run() {
                changeStateWithOutAnimation(state);
            }
        });
    }

    /**
     * Same state does nothing; otherwise it follows the same paths as the taps, so leaving edit
     * still asks the cancel listeners and can be vetoed. Because there are only two states, it
     * acts on the current state rather than the argument.
     */
    public void changeStateWithAnimation(@SearchViewState final int state) {
        if (mState.get() == state) {
            return;
        }
        if (mState.get() == STATE_EDIT) {
            onClickStateEdit();
        } else if (mState.get() == STATE_NORMAL) {
            onClickStateNormal();
        }
    }

    /**
     * change state immediately, with no animation.
     * see {@link ColorSearchViewAnimate#STATE_EDIT} and
     * {@link ColorSearchViewAnimate#STATE_NORMAL}
     *
     * @param state target search state
     */
    private void changeStateWithOutAnimation(int state) {
        if (mState.get() == state) {
            return;
        }
        mState.set(state);
        if (DEBUG) {
            Log.d(TAG, "changeStateWithOutAnimation: " + state);
        }
        if (state == STATE_EDIT) {
            mSearchView.setAlpha(1);
            mCancelButton.setAlpha(1);
            mCancelDivider.setAlpha(1);
            // show search mode
            mSearchView.setVisibility(VISIBLE);
            mCancelButton.setVisibility(VISIBLE);
            mCancelDivider.setVisibility(VISIBLE);
            mHintViewLayout.setVisibility(GONE);
            mSearchIcon.setVisibility(INVISIBLE);
            getAnimatorHelper().mToEditStartRunnable.run();
            getAnimatorHelper().mToEditEndRunnable.run();
        } else {
            mSearchIcon.setAlpha(1);
            mSearchIcon.setRotationY(0);
            mHintViewLayout.setAlpha(1);
            // show hint mode
            mSearchView.setQuery("", false);
            mSearchView.setVisibility(GONE);
            mCancelButton.setVisibility(GONE);
            mCancelDivider.setVisibility(GONE);
            mHintViewLayout.setVisibility(VISIBLE);
            mSearchIcon.setVisibility(VISIBLE);
            getAnimatorHelper().mToNormalStartRunnable.run();
            getAnimatorHelper().mToNormalEndRunnable.run();
        }
    }

    /**
     * default view is in normal state.
     *
     * @return the current search state.
     */
    public int getSearchState() {
        return this.mState.get();
    }

    /**
     * get inner searchView.
     */
    public ColorSearchView getSearchView() {
        return mSearchView;
    }

    public void addOnStateChangeListener(OnStateChangeListener listener) {
        mOnStateChangeListeners = ensureList(mOnStateChangeListeners);
        mOnStateChangeListeners.add(listener);
    }

    public void addOnCancelButtonClickListener(OnCancelButtonClickListener listener) {
        mOnCancelButtonClickListeners = ensureList(mOnCancelButtonClickListeners);
        mOnCancelButtonClickListeners.add(listener);
    }

    /**
     * Returns the given list when it exists, otherwise a new empty ArrayList that the caller must
     * store.
     */
    private <T> List<T> ensureList(List<T> listener) {
        return listener == null ? new ArrayList<T>() : listener;
    }

    /**
     * get the duration used to show animate of changing state.
     */
    public long getAnimatorDuration() {
        return mFadeDuration;
    }

    /**
     * Makes the field focusable again first, because setSearchAutoCompleteUnFocus turns
     * focusability off and requestFocus fails on a non-focusable view.
     */
    private void setSearchAutoCompleteFocus() {
        if (mSearchView != null) {
            AutoCompleteTextView autoCompleteTextView = mSearchView.getSearchAutoComplete();
            if (autoCompleteTextView != null) {
                autoCompleteTextView.setFocusable(true);
                autoCompleteTextView.setFocusableInTouchMode(true);
                autoCompleteTextView.requestFocus();
            }
        }
    }

    /**
     * Besides clearing focus and focusability, it reports a window-focus loss to the search view.
     */
    private void setSearchAutoCompleteUnFocus() {
        if (mSearchView != null) {
            mSearchView.clearFocus();
            mSearchView.setFocusable(false);
            mSearchView.onWindowFocusChanged(false);
            AutoCompleteTextView autoCompleteTextView = mSearchView.getSearchAutoComplete();
            if (autoCompleteTextView != null) {
                autoCompleteTextView.setFocusable(false);
            }
        }
    }

    /**
     * Every listener is called even after one returns true, because the results are ORed rather
     * than short-circuited; any single true vetoes the change.
     */
    private boolean notifyCancelButton() {
        boolean shouldIntercept = false;
        if (mOnCancelButtonClickListeners != null) {
            for (OnCancelButtonClickListener listener : mOnCancelButtonClickListeners) {
                if (listener != null) {
                    shouldIntercept |= listener.onClickCancel();
                }
            }
        }
        return shouldIntercept;
    }

    /**
     * Listeners get the old and new states; null entries are skipped.
     */
    private void notifyOnStateChange(int oldState, int newState) {
        if (mOnStateChangeListeners != null) {
            for (OnStateChangeListener listener : mOnStateChangeListeners) {
                if (listener != null) {
                    listener.onStateChange(oldState, newState);
                }
            }
        }
    }

    /**
     * When vetoed, mState stays STATE_EDIT and no animation starts.
     */
    private void onClickStateEdit() {
        // a cancel button listener may intercept the state change
        boolean shouldIntercept = notifyCancelButton();
        if (shouldIntercept) {
            return;
        }
        getAnimatorHelper().runStateChangeAnimation(STATE_NORMAL);
    }

    private void onClickStateNormal() {
        getAnimatorHelper().runStateChangeAnimation(STATE_EDIT);
    }

    /**
     * Reports the toolbar fade flag, not the state of the cancel button animation.
     */
    public boolean getCancelIconAnimating() {
        return mToolBarAnimationRunning;
    }

    /**
     * Set by showInToolBar and hideInToolBar and cleared when their toolbar ValueAnimator ends.
     */
    private boolean mToolBarAnimationRunning;

    /**
     * Skips this view so the search view keeps its own alpha while the toolbar's other children
     * fade.
     */
    private void setToolBarAlpha(float alpha) {
        if (mToolBar != null) {
            int childCount = mToolBar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = mToolBar.getChildAt(i);
                if (childAt != this) {
                    childAt.setAlpha(alpha);
                }
            }
        }
    }

    private void setToolBarChildVisibility(int visibility) {
        if (mToolBar != null) {
            int childCount = mToolBar.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = mToolBar.getChildAt(i);
                if (childAt != this) {
                    childAt.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Read when a transition starts, so a change affects only the next transition.
     */
    public void setIconCanAnimate(boolean canAnimate) {
        mSearchIconCanAnimate = canAnimate;
    }

    public boolean isIconCanAnimate() {
        return mSearchIconCanAnimate;
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    /**
     * runs the animations between the normal and the edit state
     */
    private class AnimatorHelper {
        private int mIconTranslation = 0;
        /**
         * Copied once when the helper is first created by getAnimatorHelper.
         */
        private long mDuration = mFadeDuration;
        private volatile AtomicBoolean mAnimatingAtomic = new AtomicBoolean(false);

        AnimatorHelper() {
        }

        /**
         * Unfocusing first and then opening the keyboard, which requests focus again, makes the
         * text field gain focus anew; state listeners are told NORMAL to EDIT here, at the start.
         */
        private Runnable mToEditStartRunnable = new Runnable() {
            @Override
            public void run() {
                setSearchAutoCompleteUnFocus();
                openSoftInput(true);
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationStart(STATE_EDIT);
                }
                notifyOnStateChange(STATE_NORMAL, STATE_EDIT);
            }
        };

        /**
         * Runs when the cancel-button enter animator ends, and at once on the immediate path;
         * clearing the flag lets the next transition start.
         */
        private Runnable mToEditEndRunnable = new Runnable() {
            @Override
            public void run() {
                setSearchAutoCompleteFocus();
                mAnimatingAtomic.set(false);
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationEnd(STATE_EDIT);
                }
            }
        };
        /**
         * Focus is set before the keyboard is hidden; the state listeners learn of EDIT to NORMAL
         * at the start of the animation.
         */
        private Runnable mToNormalStartRunnable = new Runnable() {
            @Override
            public void run() {
                setSearchAutoCompleteFocus();
                openSoftInput(false);
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationStart(STATE_NORMAL);
                }
                notifyOnStateChange(STATE_EDIT, STATE_NORMAL);
            }
        };
        /**
         * Also clears the query, so the box is empty when edit mode is next entered.
         */
        private Runnable mToNormalEndRunnable = new Runnable() {
            @Override
            public void run() {
                setSearchAutoCompleteUnFocus();
                mAnimatingAtomic.set(false);
                mSearchView.setQuery("", false);
                if (mOnAnimationListener != null) {
                    mOnAnimationListener.onAnimationEnd(STATE_NORMAL);
                }
            }
        };

        /**
         * Target equal to the current state does nothing; any value other than the two states is
         * ignored too.
         */
        public void runStateChangeAnimation(@SearchViewState int state) {
            if (mState.get() == state) {
                return;
            }
            if (state == STATE_EDIT) {
                startToEditAnimator();
            } else if (state == STATE_NORMAL) {
                startToNormalAnimator();
            }
        }

        /**
         * The compare-and-set fails while another transition runs, so overlapping taps are
         * dropped. mState changes before any animation, so getSearchState already reports the
         * target while the views animate. The cancel-button exit animator is the one whose
         * callbacks run the start and end runnables.
         */
        void startToNormalAnimator() {
            synchronized (this) {
                // check if is running ?
                if (!mAnimatingAtomic.compareAndSet(false, true)) {
                    return;
                }
            }
            // set state
            mState.set(STATE_NORMAL);
            // set view visible at the start
            mCancelButton.setVisibility(INVISIBLE);
            mCancelDivider.setVisibility(INVISIBLE);
            // start animator by order
            if (mSearchIconCanAnimate) {
                startSearchIconEnterAnimator();
            } else {
                startSearchIconFadeInAnimator();
            }
            startBackgroundEnterAnimator();
            startSearchViewExitAnimator();
            startCancelButtonExitAnimator();
        }

        /**
         * Mirror of startToNormalAnimator: the icon and hint background go out, while the search
         * view and cancel button come in, the latter's animator carrying the start and end
         * runnables.
         */
        void startToEditAnimator() {
            synchronized (this) {
                // check if is running ?
                if (!mAnimatingAtomic.compareAndSet(false, true)) {
                    return;
                }
            }
            // set state
            mState.set(STATE_EDIT);
            // start animator by order
            if (mSearchIconCanAnimate) {
                startSearchIconExitAnimator();
            } else {
                startSearchIconFadeOutAnimator();
            }
            startBackgroundExitAnimator();
            startSearchViewEnterAnimator();
            startCancelButtonEnterAnimator();
        }

        /**
         * The pivot is this view's start edge in the icon's own coordinates. LTR: icon left 48
         * gives pivot -48. RTL: view width 1080, icon right 1032, icon width 48 gives 1080 - 1032
         * + 48 = 96, the view's right edge. Computed only while the cached value is 0. The icon
         * turns from 80 degrees back to 0.
         */
        void startSearchIconEnterAnimator() {
            if (mSearchIcon != null) {
                if (mIconTranslation == 0) {
                    if (!isRtl()) {
                        mIconTranslation = -mSearchIcon.getLeft();
                    } else {
                        mIconTranslation = getWidth() - mSearchIcon.getRight()
                                + mSearchIcon.getWidth();
                    }
                }
                mSearchIcon.setVisibility(VISIBLE);
                mSearchIcon.setPivotX(mIconTranslation);
                mSearchIcon.setRotationY(80);
                mSearchIcon.animate().setDuration(mDuration).
                        rotationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchIcon.setRotationY(0);
                    }
                }).start();
            }
        }

        /**
         * Rotates about the same start-edge pivot from 0 to 80 degrees, then sets the icon GONE.
         */
        void startSearchIconExitAnimator() {
            if (mSearchIcon != null) {
                if (mIconTranslation == 0) {
                    if (!isRtl()) {
                        mIconTranslation = -mSearchIcon.getLeft();
                    } else {
                        mIconTranslation = getWidth() - mSearchIcon.getRight()
                                + mSearchIcon.getWidth();
                    }
                }
                mSearchIcon.setPivotX(mIconTranslation);
                mSearchIcon.animate().setDuration(mDuration).
                        rotationY(80).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchIcon.setVisibility(GONE);
                    }
                }).start();
            }
        }

        /**
         * Pivot and rotation are reset first so a rotated pose left by the rotation animators does
         * not persist while fading in.
         */
        private void startSearchIconFadeInAnimator() {
            if (mSearchIcon != null) {
                mSearchIcon.setPivotX(0);
                mSearchIcon.setRotationY(0);
                mSearchIcon.setVisibility(VISIBLE);
                mSearchIcon.animate().setDuration(mDuration).alpha(1).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchIcon.setVisibility(VISIBLE);
                    }
                }).start();
            }
        }

        /**
         * Ends INVISIBLE rather than GONE, so the icon keeps its space.
         */
        private void startSearchIconFadeOutAnimator() {
            if (mSearchIcon != null) {
                mSearchIcon.setPivotX(0);
                mSearchIcon.setRotationY(0);
                mSearchIcon.animate().setDuration(mDuration).alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mSearchIcon.setVisibility(INVISIBLE);
                    }
                }).start();
            }
        }

        /**
         * Starts from alpha 0 after being made visible, so it fades up from nothing.
         */
        void startBackgroundEnterAnimator() {
            if (mHintViewLayout != null) {
                mHintViewLayout.setVisibility(VISIBLE);
                mHintViewLayout.setAlpha(0f);
                mHintViewLayout.animate().alpha(1f).setDuration(mDuration).setListener(null).start();
            }
        }

        /**
         * Set GONE only once the fade ends, so the layout does not jump mid-fade.
         */
        void startBackgroundExitAnimator() {
            if (mHintViewLayout != null) {
                mHintViewLayout.animate().alpha(0f).setDuration(mDuration).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        mHintViewLayout.setVisibility(GONE);
                    }
                }).start();
            }
        }

        /**
         * Alpha is set to 0 before the view is made visible, so it never flashes at full opacity.
         */
        void startSearchViewEnterAnimator() {
            if (mSearchView != null) {
                mSearchView.setAlpha(0f);
                mSearchView.setVisibility(VISIBLE);
                mSearchView.animate().alpha(1f).setDuration(mDuration).start();
            }
        }

        /**
         * The search view is left VISIBLE at alpha 0 when this fade ends.
         */
        void startSearchViewExitAnimator() {
            if (mSearchView != null) {
                mSearchView.setAlpha(1f);
                mSearchView.setVisibility(VISIBLE);
                mSearchView.animate().alpha(0f).setDuration(mDuration).start();
            }
        }

        /**
         * Both alphas go to 0 before the views become visible; one value animator then fades the
         * button and divider together.
         */
        void startCancelButtonEnterAnimator() {
            if (mCancelButton != null) {
                mCancelButton.setAlpha(0f);
                mCancelDivider.setAlpha(0f);
                mCancelButton.setVisibility(VISIBLE);
                mCancelDivider.setVisibility(VISIBLE);
                startCancelButtonEnterValueAnimator();
            }
        }

        /**
         * Each frame sets both alphas and forwards the animator to OnAnimationListener.onUpdate
         * with STATE_EDIT; its start and end callbacks run the edit runnables, so the edit
         * transition ends when this animator ends.
         */
        private void startCancelButtonEnterValueAnimator() {
            mCancelButton.setAlpha(0f);
            mCancelButton.setVisibility(VISIBLE);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(mDuration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCancelButton.setAlpha((Float) animation.getAnimatedValue());
                    mCancelDivider.setAlpha((Float) animation.getAnimatedValue());
                    if (mOnAnimationListener != null) {
                        mOnAnimationListener.onUpdate(STATE_EDIT, animation);
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mToEditEndRunnable.run();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mToEditStartRunnable.run();
                }
            });
            valueAnimator.start();
        }

        /**
         * Alphas are reset to 1 first so the fade starts from full opacity.
         */
        void startCancelButtonExitAnimator() {
            if (mCancelButton != null) {
                mCancelButton.setAlpha(1f);
                mCancelDivider.setAlpha(1f);
                if (!mCancelButton.isPerformClicked()) {
                    mCancelButton.setVisibility(VISIBLE);
                    mCancelDivider.setVisibility(VISIBLE);
                } else {
                    // if mCancelButton is performed click, the cancelButton's state and view will change, change it back here.
                    mCancelButton.setPerformClicked(false);
                }
                startCancelButtonExitValueAnimator();
            }
        }

        /**
         * On end, the button and divider are set GONE before the normal end runnable clears the
         * busy flag and the query.
         */
        private void startCancelButtonExitValueAnimator() {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(1f, 0f);
            valueAnimator.setDuration(mDuration);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mCancelButton.setAlpha((Float) animation.getAnimatedValue());
                    mCancelDivider.setAlpha((Float) animation.getAnimatedValue());
                    if (mOnAnimationListener != null) {
                        mOnAnimationListener.onUpdate(STATE_NORMAL, animation);
                    }
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mCancelButton.setVisibility(GONE);
                    mCancelDivider.setVisibility(GONE);
                    mToNormalEndRunnable.run();
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    mToNormalStartRunnable.run();
                }
            });
            valueAnimator.start();
        }
    }

    public void setOnAnimationListener(OnAnimationListener listener) {
        mOnAnimationListener = listener;
    }

    /**
     * onUpdate is called only by the cancel-button animators; the immediate path calls only
     * onAnimationStart and onAnimationEnd.
     */
    public interface OnAnimationListener {
        void onAnimationStart(@SearchViewState int state);
        void onAnimationEnd(@SearchViewState int state);
        void onUpdate(@SearchViewState int state, ValueAnimator animator);
    }

    /**
     * Called at the start of a transition, and on the immediate path.
     */
    public interface OnStateChangeListener {
        void onStateChange(@SearchViewState int oldState,
                           @SearchViewState int newState);
    }

    /**
     * Returning true vetoes the change from edit to normal; every registered listener is still
     * asked.
     */
    public interface OnCancelButtonClickListener {
        boolean onClickCancel();
    }

    /**
     * Decides which side the icon pivot and the front-mode hint margin use.
     */
    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    /**
     * Used only in debug logging; values other than the two states are printed as numbers.
     */
    private static String state2String(int state) {
        switch (state) {
            case STATE_EDIT:
                return "state edit";
            case STATE_NORMAL:
                return "state normal";
            default:
                return String.valueOf(state);
        }
    }
}
