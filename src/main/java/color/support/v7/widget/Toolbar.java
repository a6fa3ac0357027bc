/*
 * Subclasses the appcompat toolbar and replaces its measuring, layout and child management with
 * its own, adding a drawn bottom divider, an optional centered-title style and a slot for a search
 * view. The navigation button, collapse button, logo, title, subtitle and menu view are created
 * lazily and tagged through LayoutParams.mViewType, and onLayout places them inward from both
 * edges. Content-inset space that is not yet used is carried from child to child in a two-slot
 * collapsing-margins array, which onMeasure and onLayout each reset before use. In the centered
 * style, onMeasure stores in mTitlePosition the horizontal band left free by menu items, and
 * onLayout centers the title and subtitle over the whole toolbar or inside that band. Menu action
 * views are expanded by an inner presenter that adds the expanded view and a collapse button and
 * hides the other non-menu children until collapse.
 */
package color.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.CollapsibleActionView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.TintTypedArray;
import androidx.appcompat.widget.ToolbarWidgetWrapper;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.GravityCompat;
import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;

import color.support.design.widget.DividerHelper;

import com.calvofen.support.util.ColorChangeTextUtil;

import color.support.v7.internal.widget.RtlSpacingHelper;


import java.util.ArrayList;
import java.util.List;

import resources.AttrRes;
import resources.DimenRes;
import resources.DrawableRes;
import resources.StyleableAttrs;

/**
 * Every child must carry this class's LayoutParams: the measure, layout and visibility helpers
 * cast each child's params to Toolbar.LayoutParams. checkLayoutParams rejects any other type, so
 * addView converts foreign params through generateLayoutParams before a child is stored.
 */
public class Toolbar extends androidx.appcompat.widget.Toolbar {
    /**
     * Title text size limits in scaled pixels; the constructor multiplies them by the display's
     * scaledDensity, so with a scaledDensity of 3 the defaults become 72 and 48 pixels.
     */
    private static final int DEFAULT_TEXT_MAX = 24;
    private static final int DEFAULT_TEXT_MIN = 16;
    private static final String TAG = "Toolbar";
    /**
     * Values of the titleType attribute held in mTitleType; TITLE_TYPE_SECONDARY makes the title
     * size follow the system font scale in the constructor, setTitle and setTitleTextAppearance.
     */
    public static final int TITLE_TYPE_HEAD = 0;
    public static final int TITLE_TYPE_SECONDARY = 1;
    private ToolbarWidgetWrapper mWrapper;
    private ActionMenuView mMenuView;
    private TextView mTitleTextView;
    private TextView mSubtitleTextView;
    private ImageButton mNavButtonView;
    private ImageView mLogoView;
    private ImageButton mCollapseButtonView;
    /**
     * Action view of the currently expanded menu item, or null; only ExpandedMenuPresenter sets
     * and clears it, and while it is non-null any system view added later starts out GONE.
     */
    View mExpandedActionView;
    private ExpandedMenuPresenter mExpandedMenuPresenter;

    private int mTitleTextAppearance;
    private int mSubtitleTextAppearance;

    private CharSequence mTitleText;
    private CharSequence mSubtitleText;

    private int mTitleTextColor;
    private int mSubtitleTextColor;

    /**
     * Only the vertical bits are used, combined with START or END, when the navigation, collapse,
     * title, expanded and menu views get their default params.
     */
    private int mButtonGravity;
    private int mTitleMarginBottom;
    private int mTitleMarginTop;
    private int mTitleMarginEnd;
    private int mTitleMarginStart;

    /**
     * The constructor default of -1 leaves button heights uncapped, because
     * measureChildConstrained applies the cap only when it is zero or more.
     */
    private int mMaxButtonHeight;
    /**
     * Its vertical part places the title block in onLayout and is the fallback vertical gravity
     * for children whose own gravity has no vertical bits.
     */
    private int mGravity = Gravity.START | Gravity.CENTER_VERTICAL;

    private int mPopupTheme = 0;

    private Drawable mCollapseIcon;
    private CharSequence mCollapseDescription;

    /**
     * Scratch list refilled by addCustomViewsWithGravity for each horizontal pass in onLayout and
     * cleared at the end, so layout builds no new list.
     */
    private final ArrayList<View> mTempViews = new ArrayList<>();
    /**
     * Collapsing margins as [left or start, right or end]: inset space not yet consumed that the
     * next child's margin may overlap instead of adding to; onMeasure and onLayout both reuse this
     * array and each resets it first.
     */
    private final int[] mTempMargins = new int[2];

    private Context mPopupContext;
    /**
     * Set when the initial DOWN or HOVER_ENTER of a gesture was not handled by the superclass, so
     * the rest of that gesture skips the superclass until UP, EXIT or CANCEL.
     */
    private boolean mEatingTouch;
    private boolean mEatingHover;

    private MenuPresenter.Callback mActionMenuPresenterCallback;
    private MenuBuilder.Callback mMenuBuilderCallback;
    /**
     * When true, shouldCollapse lets onMeasure report a height of zero if no laid-out child has a
     * nonzero size.
     */
    private boolean mCollapsible;
    private int mMinHeight;

    /**
     * Chains through the two-argument constructor to the three-argument one with the toolbarStyle
     * theme attribute.
     */
    public Toolbar(Context context) {
        this(context, (AttributeSet) null);
    }

    /**
     * Collects into views the custom children (view type 0) that are laid out and whose resolved
     * horizontal gravity equals the requested absolute gravity; the list is cleared first, so it
     * never mixes passes.
     */
    private void addCustomViewsWithGravity(List<View> views, int gravity) {
        // Layout direction 1 is right-to-left.
        boolean rtl = ViewCompat.getLayoutDirection(this) == 1;
        int childCount = this.getChildCount();
        int absGrav = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(this));
        views.clear();
        // In right-to-left the children are collected from last to first, so when onLayout places
        // a list from one edge the visual order is mirrored relative to left-to-right.
        if (rtl) {
            for (int i = childCount - 1; i >= 0; --i) {
                View view = this.getChildAt(i);
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) view.getLayoutParams();
                // A child with START gravity resolves to RIGHT in right-to-left, so it is picked
                // up by the RIGHT pass there and by the LEFT pass otherwise.
                if (lp.mViewType == 0 && this.shouldLayout(view) && this.getChildHorizontalGravity(lp.gravity) == absGrav) {
                    views.add(view);
                }
            }
        } else {
            for (int i = 0; i < childCount; ++i) {
                View view = this.getChildAt(i);
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) view.getLayoutParams();
                if (lp.mViewType == 0 && this.shouldLayout(view) && this.getChildHorizontalGravity(lp.gravity) == absGrav) {
                    views.add(view);
                }
            }
        }

    }

    /**
     * Reuses the child's params when they are already toolbar params, converts foreign params, or
     * creates defaults when there are none, then marks them SYSTEM so the custom-view passes in
     * onMeasure and onLayout skip the child; existing toolbar params are changed in place.
     */
    private void addSystemView(View v) {
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        color.support.v7.widget.Toolbar.LayoutParams lp;
        if (vlp == null) {
            lp = this.generateDefaultLayoutParams();
        } else if (!this.checkLayoutParams(vlp)) {
            lp = this.generateLayoutParams(vlp);
        } else {
            lp = (Toolbar.LayoutParams) vlp;
        }

        lp.mViewType = 1;
        this.addView(v, lp);
    }
    /**
     * Places child with its left edge after its left margin and returns the x just past its right
     * margin. A left margin smaller than the carried collapse is swallowed: margin 8 with collapse
     * 12 gives -4, so left does not move and 4 is carried to the next child.
     */
    private int layoutChildLeft(View child, int left, int[] collapsingMargins, int height) {
        ViewGroup.MarginLayoutParams lp = (Toolbar.LayoutParams) child.getLayoutParams();
        int leftMargin = lp.leftMargin - collapsingMargins[0];
        left += Math.max(0, leftMargin);
        collapsingMargins[0] = Math.max(0, -leftMargin);
        // height is the alignment height passed to getChildTop, not the toolbar height.
        int childTop = this.getChildTop(child, height);
        int childWidth = child.getMeasuredWidth();
        child.layout(left, childTop, left + childWidth, childTop + child.getMeasuredHeight());
        left += childWidth + lp.rightMargin;
        return left;
    }
    /**
     * Mirror of layoutChildLeft working leftward from right, using and updating the right slot of
     * collapsingMargins and returning the x just before the child's left margin.
     */
    private int layoutChildRight(View child, int right, int[] collapsingMargins, int height) {
        ViewGroup.MarginLayoutParams lp = (Toolbar.LayoutParams) child.getLayoutParams();
        int rightMargin = lp.rightMargin - collapsingMargins[1];
        right -= Math.max(0, rightMargin);
        collapsingMargins[1] = Math.max(0, -rightMargin);
        int childTop = this.getChildTop(child, height);
        int childWidth = child.getMeasuredWidth();
        child.layout(right - childWidth, childTop, right, childTop + child.getMeasuredHeight());
        right -= childWidth + lp.leftMargin;
        return right;
    }

    /**
     * Chooses the child's top from its vertical gravity, excluding the divider strip at the bottom
     * when the divider is shown.
     */
    private int getChildTop(View child, int height) {
        color.support.v7.widget.Toolbar.LayoutParams lp = (Toolbar.LayoutParams) child.getLayoutParams();
        int childHeight = child.getMeasuredHeight();
        int alignHeightOfficset = 0;

        // With a positive alignment height the result is shifted by half the difference: a
        // 48-pixel child with alignment height 56 gives (48 - 56) / 2 = -4, which moves a TOP or
        // BOTTOM child 4 pixels down.
        if (height > 0) {
            alignHeightOfficset = (childHeight - height) / 2;
        }

        int alignment = this.getChildVerticalGravity(lp.gravity);
        switch (alignment) {
            case Gravity.BOTTOM:
                return this.getHeight() - (mIsShowDivider ? mDividerHelper.getDividerHeight() : 0) - this.getPaddingBottom() - childHeight - lp.bottomMargin
                        - alignHeightOfficset;
            case Gravity.TOP:
                return this.getPaddingTop() - alignHeightOfficset;
            // Centers in the padded area but keeps the margins: height 56, no padding, child 24
            // gives space 16; a top margin of 20 raises space to 20, otherwise a bottom margin of
            // 20 against the 16 below lowers space to max(0, 16 - 4) = 12.
            case Gravity.CENTER_VERTICAL:
            default: {
                int paddingTop = this.getPaddingTop();
                int paddingBottom = this.getPaddingBottom();
                int height1 = this.getHeight() - (mIsShowDivider ? mDividerHelper.getDividerHeight() : 0);
                int space = (height1 - paddingTop - paddingBottom - childHeight) / 2;
                if (space < lp.topMargin) {
                    space = lp.topMargin;
                } else {
                    int spaceBottom =
                            height1 - paddingBottom - childHeight - space - paddingTop;
                    if (spaceBottom < lp.bottomMargin) {
                        space = Math.max(0, space - (lp.bottomMargin - spaceBottom));
                    }
                }

                return paddingTop + space;
            }
        }
    }
    /**
     * Resolves START and END against the layout direction; any child without LEFT, RIGHT or
     * CENTER_HORIZONTAL is treated as starting at the leading edge.
     */
    private int getChildHorizontalGravity(int gravity) {
        int layoutDirection = ViewCompat.getLayoutDirection(this);
        int absGrav = GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
        int grav = absGrav & Gravity.HORIZONTAL_GRAVITY_MASK;
        switch (grav) {
            case Gravity.LEFT:
            case Gravity.RIGHT:
            case Gravity.CENTER_HORIZONTAL:
                return grav;
            default:
                return layoutDirection == 1 ? Gravity.RIGHT : Gravity.LEFT;
        }
    }
    /**
     * Keeps the child's TOP, BOTTOM or CENTER_VERTICAL and otherwise falls back to the toolbar's
     * own vertical gravity.
     */
    private int getChildVerticalGravity(int gravity) {
        int vgrav = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        switch (vgrav) {
            case Gravity.TOP:
            case Gravity.BOTTOM:
            case Gravity.CENTER_VERTICAL:
                return vgrav;
            default:
                return mGravity & Gravity.VERTICAL_GRAVITY_MASK;
        }
    }

    private int getMinimumHeightCompat() {
        return ViewCompat.getMinimumHeight(this);
    }

    /**
     * Sum of start and end margins; used where only the total horizontal room of a child matters.
     */
    private int getHorizontalMargins(View v) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return MarginLayoutParamsCompat.getMarginStart(mlp) + MarginLayoutParamsCompat.getMarginEnd(mlp);
    }

    private int getVerticalMargins(View v) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return mlp.topMargin + mlp.bottomMargin;
    }

    /**
     * Measures child with margins reduced by the carried collapse, updates both collapse slots,
     * and returns the width the child takes from the row: margins plus measured width, or margins
     * only for a search view. Example: left margin 0 with collapse 16 leaves 16 carried and adds
     * nothing.
     */
    private int measureChildCollapseMargins(View child, int parentWidthMeasureSpec, int widthUsed,
                                            int parentHeightMeasureSpec, int heightUsed, int[] collapsingMargins) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
        int leftDiff = lp.leftMargin - collapsingMargins[0];
        int rightDiff = lp.rightMargin - collapsingMargins[1];
        int hMargins = Math.max(0, leftDiff) + Math.max(0, rightDiff);
        collapsingMargins[0] = Math.max(0, -leftDiff);
        collapsingMargins[1] = Math.max(0, -rightDiff);
        boolean typeSearch = false;
        // A child counts as the search view only when its params carry mTypeSearch and
        // setSearchView has turned the toolbar flag on.
        if (lp instanceof Toolbar.LayoutParams && ((Toolbar.LayoutParams)lp).mTypeSearch && mHasSearchViewFlag) {
            typeSearch = true;
        }
        // A search view is measured against the content insets only and does not consume width
        int childWidthSpec = 0;
        if (typeSearch){
            // The search view's used width counts the start content inset and its margins but not
            // widthUsed, so the room taken by earlier children does not narrow it.
            childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    this.getContentInsetStart() + hMargins + this.getContentInsetStart(), lp.width);
        }else{
            childWidthSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                    this.getPaddingLeft() + this.getPaddingRight() + hMargins + widthUsed, lp.width);
        }
        // Height always uses padding, both vertical margins and heightUsed, so a subtitle measured
        // with heightUsed equal to the title height gets only the remaining height.
        child.measure(childWidthSpec, getChildMeasureSpec(parentHeightMeasureSpec,
                this.getPaddingTop() + this.getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
        if (typeSearch){
            return hMargins;
        }else {
            return hMargins + child.getMeasuredWidth();
        }
    }

    /**
     * Measures vg like a normal child, then caps its height with heightConstraint unless the
     * parent spec is EXACTLY. Example with a cap of 48: AT_MOST 56 becomes EXACTLY 48, UNSPECIFIED
     * becomes EXACTLY 48, and EXACTLY 56 stays as it is.
     */
    private void measureChildConstrained(View vg, int parentWidthSpec, int widthUsed, int parentHeightSpec, int heightUsed, int heightConstraint) {
        ViewGroup.MarginLayoutParams itemLayoutParams = (ViewGroup.MarginLayoutParams) vg.getLayoutParams();
        int childWidthSpec = getChildMeasureSpec(parentWidthSpec, this.getPaddingLeft() + this.getPaddingRight() + itemLayoutParams.leftMargin + itemLayoutParams.rightMargin + widthUsed, itemLayoutParams.width);
        int childheightSpec = getChildMeasureSpec(parentHeightSpec, this.getPaddingTop() + this.getPaddingBottom() + itemLayoutParams.topMargin + itemLayoutParams.bottomMargin + heightUsed, itemLayoutParams.height);
        int heightMode = MeasureSpec.getMode(childheightSpec);
        if (heightMode != MeasureSpec.EXACTLY && heightConstraint >= 0) {
            int size = heightMode != MeasureSpec.UNSPECIFIED ? Math.min(MeasureSpec.getSize(childheightSpec), heightConstraint) : heightConstraint;
            childheightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        }

        vg.measure(childWidthSpec, childheightSpec);
    }

    /**
     * Computes the row width of views by running the same margin collapsing as layoutChildLeft on
     * local copies, leaving collapsingMargins untouched. Example: collapse 16, two views of width
     * 40 with left margins 8 give 0 + 40 + 0 + 40 = 80, since the second view sees collapse 8.
     */
    private int getViewListMeasuredWidth(List<View> views, int[] collapsingMargins) {
        int collapseLeft = collapsingMargins[0];
        int collapseRight = collapsingMargins[1];
        int width = 0;
        int vCount = views.size();

        for (int i = 0; i < vCount; ++i) {
            View v = views.get(i);
            Toolbar.LayoutParams lp = (Toolbar.LayoutParams) v.getLayoutParams();
            int l = lp.leftMargin - collapseLeft;
            int r = lp.rightMargin - collapseRight;
            int leftMargin = Math.max(0, l);
            int rightMargin = Math.max(0, r);
            collapseLeft = Math.max(0, -l);
            collapseRight = Math.max(0, -r);
            width += leftMargin + v.getMeasuredWidth() + rightMargin;
        }

        return width;
    }

    /**
     * Removing before posting keeps at most one pending request in the queue; onDetachedFromWindow
     * removes it too, so it does not run after detach.
     */
    private void postShowOverflowMenu() {
        this.removeCallbacks(this.mShowOverflowMenuRunnable);
        this.post(this.mShowOverflowMenuRunnable);
    }

    @Override
    public void dismissPopupMenus() {
        if (this.mMenuView != null) {
            this.mMenuView.dismissPopupMenus();
        }

    }

    /**
     * Hides or shows every child that is neither the expanded action view, the collapse button
     * (both EXPANDED) nor the menu view.
     */
    private void setChildVisibilityForExpandedActionView(boolean expand) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final LayoutParams lp = (LayoutParams) child.getLayoutParams();
            if (lp.mViewType != LayoutParams.EXPANDED && child != mMenuView) {
                child.setVisibility(expand ? GONE : VISIBLE);
            }
        }
    }

    /**
     * The callbacks are only stored; ensureMenuView hands them to the menu view when it creates
     * it.
     */
    @Override
    public void setMenuCallbacks(MenuPresenter.Callback pcb, MenuBuilder.Callback mcb) {
        this.mActionMenuPresenterCallback = pcb;
        this.mMenuBuilderCallback = mcb;
    }

    /**
     * A new layout is requested because shouldCollapse is checked during measuring.
     */
    @Override
    public void setCollapsible(boolean collapsible) {
        mCollapsible = collapsible;
        requestLayout();
    }

    /**
     * True only when collapsible and every child that would be laid out has zero measured width or
     * height; onMeasure then sets the measured height to zero.
     */
    private boolean shouldCollapse() {
        if (!mCollapsible) {
            return false;
        }else {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                if (this.shouldLayout(child) && child.getMeasuredWidth() > 0 && child.getMeasuredHeight() > 0) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Ignores repeated ids. Zero means popups use the toolbar's own context; any other id wraps
     * that context in the given theme. ensureMenu passes this context when registering the
     * expanded-item presenter, and ensureMenuView hands the id to the menu view when it creates
     * it.
     */
    @Override
    public void setPopupTheme(int resId) {
        if (this.mPopupTheme != resId) {
            this.mPopupTheme = resId;
            if (resId == 0) {
                this.mPopupContext = this.getContext();
            } else {
                this.mPopupContext = new ContextThemeWrapper(this.getContext(), resId);
            }
        }

    }

    /**
     * The divider is drawn after the children, so it lies over them at the bottom edge.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mIsShowDivider) {
            mDividerHelper.draw(canvas);
        }
    }

    public int getBottomDividerHeight() {
        // 设置无分割线或者隐藏，分割线高都隐藏计算为0
        return mIsShowDivider ? mDividerHelper.getDividerHeight() : 0;
    }

    /**
     * Creates the menu view and its menu on first use, so calling this adds the menu view as a
     * child.
     */
    @Override
    public Menu getMenu() {
        this.ensureMenu();
        return this.mMenuView.getMenu();
    }

    /**
     * Cached result of getTotalScaleRange; any negative value means it must be computed again.
     */
    private int mTotalScaleRange = -1;
    /**
     * Measured height minus minimum height, minus the divider helper's scale offset when the
     * divider is shown. Example: measured 112, minimum 56 gives 56. Before measuring, 0 - 56 = -56
     * stays negative and is recomputed on the next call.
     */
    public int getTotalScaleRange() {
        if (mTotalScaleRange < 0) {
            mTotalScaleRange = getMeasuredHeight() - ViewCompat.getMinimumHeight(this);
            if (mIsShowDivider) {
                mTotalScaleRange -= mDividerHelper.getScaleRangeOffset();
            }
        }
        return mTotalScaleRange;
    }

    /**
     * Resets the scale-range cache because the divider offset no longer applies.
     */
    public void hideDivider() {
        mIsShowDivider = false;
        mDividerHelper.setShowDivider(false);
        mTotalScaleRange = -1;
        postInvalidate();
    }

    /**
     * Created in the constructor; the divider setters here use it directly.
     */
    private DividerHelper mDividerHelper;

    /**
     * Pushes mIsShowDivider into the helper again on attach, so the helper matches the flag even
     * if it was changed before the view was attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensureDividerView();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.removeCallbacks(this.mShowOverflowMenuRunnable);
    }

    /**
     * Mirrors onTouchEvent for hover: if the superclass does not handle HOVER_ENTER, later hover
     * events of that gesture bypass it until EXIT or CANCEL. It always returns true, so hovering
     * is consumed by the toolbar.
     */
    @Override
    public boolean onHoverEvent(MotionEvent ev) {
        boolean handled = false;
        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_HOVER_ENTER) {
            mEatingHover = false;
        }
        if (!mEatingHover) {
            handled = super.onHoverEvent(ev);
            if (action == MotionEvent.ACTION_HOVER_ENTER && !handled) {
                mEatingHover = true;
            }
        }
        if (action == MotionEvent.ACTION_HOVER_EXIT || action == MotionEvent.ACTION_CANCEL) {
            mEatingHover = false;
        }
        return true;
    }

    /**
     * Places children in a fixed order: navigation and collapse buttons at the leading edge, the
     * menu at the trailing edge, then expanded view, logo, title block, then custom children by
     * LEFT, RIGHT and center passes. left and right shrink toward each other as each child is
     * placed.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        boolean isRtl = ViewCompat.getLayoutDirection(this) == 1;
        int width = this.getWidth();
        // The divider's height is removed from the usable height, so vertical centering ignores
        // the divider strip.
        int height = this.getHeight() - (mIsShowDivider ? mDividerHelper.getDividerHeight() : 0);
        int paddingLeft = this.getPaddingLeft();
        int paddingRight = this.getPaddingRight();
        int paddingTop = this.getPaddingTop();
        int paddingBottom = this.getPaddingBottom();
        int left = paddingLeft;
        int rightEdge = width - paddingRight;
        int right = rightEdge;
        int[] collapsingMargins = this.mTempMargins;
        collapsingMargins[1] = 0;
        collapsingMargins[0] = 0;
        // The minimum height is the alignment height for getChildTop, so the buttons line up as if
        // the toolbar had its minimum height.
        int alignmentHeight = this.getMinimumHeightCompat();
        if (this.shouldLayout(this.mNavButtonView)) {
            if (isRtl) {
                right = this.layoutChildRight(this.mNavButtonView, right, collapsingMargins, alignmentHeight);
            } else {
                left = this.layoutChildLeft(this.mNavButtonView, left, collapsingMargins, alignmentHeight);
            }
        }

        if (this.shouldLayout(this.mCollapseButtonView)) {
            if (isRtl) {
                right = this.layoutChildRight(this.mCollapseButtonView, right, collapsingMargins, alignmentHeight);
            } else {
                left = this.layoutChildLeft(this.mCollapseButtonView, left, collapsingMargins, alignmentHeight);
            }
        }

        if (this.shouldLayout(this.mMenuView)) {
            if (isRtl) {
                left = this.layoutChildLeft(this.mMenuView, left, collapsingMargins, alignmentHeight);
            } else {
                right = this.layoutChildRight(this.mMenuView, right, collapsingMargins, alignmentHeight);
            }
        }

        // The content insets are enforced here: with an inset of 16 and nothing placed at the
        // leading edge, left becomes 16 and 16 is carried, so the next child's left margin
        // overlaps the inset up to 16; after a 56-pixel nav button nothing is carried.
        collapsingMargins[0] = Math.max(0, this.getContentInsetLeft() - left);
        collapsingMargins[1] = Math.max(0, this.getContentInsetRight() - (rightEdge - right));
        left = Math.max(left, this.getContentInsetLeft());
        right = Math.min(right, rightEdge - this.getContentInsetRight());
        if (this.shouldLayout(this.mExpandedActionView)) {
            if (isRtl) {
                right = this.layoutChildRight(this.mExpandedActionView, right, collapsingMargins, alignmentHeight);
            } else {
                left = this.layoutChildLeft(this.mExpandedActionView, left, collapsingMargins, alignmentHeight);
            }
        }

        if (this.shouldLayout(this.mLogoView)) {
            if (isRtl) {
                right = this.layoutChildRight(this.mLogoView, right, collapsingMargins, alignmentHeight);
            } else {
                left = this.layoutChildLeft(this.mLogoView, left, collapsingMargins, alignmentHeight);
            }
        }

        // titleHeight sums the visible text views and their vertical margins, giving the height of
        // the stacked title block.
        boolean layoutTitle = this.shouldLayout(this.mTitleTextView);
        boolean layoutSubtitle = this.shouldLayout(this.mSubtitleTextView);
        int titleHeight = 0;
        if (layoutTitle) {
            Toolbar.LayoutParams titleLp = (Toolbar.LayoutParams) this.mTitleTextView.getLayoutParams();
            titleHeight += titleLp.topMargin + this.mTitleTextView.getMeasuredHeight() + titleLp.bottomMargin;
        }

        if (layoutSubtitle) {
            Toolbar.LayoutParams subtitleLp = (Toolbar.LayoutParams) this.mSubtitleTextView.getLayoutParams();
            titleHeight += subtitleLp.topMargin + this.mSubtitleTextView.getMeasuredHeight() + subtitleLp.bottomMargin;
        }

        if (layoutTitle || layoutSubtitle) {
            // The first and last visible text views; their top and bottom margins bound the block
            // when it is placed at the top, bottom or center.
            View vTextBlock = layoutTitle ? this.mTitleTextView : this.mSubtitleTextView;
            View vTextBlock1 = layoutSubtitle ? this.mSubtitleTextView : this.mTitleTextView;
            Toolbar.LayoutParams layoutparams = (Toolbar.LayoutParams) vTextBlock.getLayoutParams();
            Toolbar.LayoutParams layoutparams1 = (Toolbar.LayoutParams) vTextBlock1.getLayoutParams();
            boolean titleHasWidth = layoutTitle && this.mTitleTextView.getMeasuredWidth() > 0 || layoutSubtitle && this.mSubtitleTextView.getMeasuredWidth() > 0;
            int childTop;
            switch(this.mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
                case Gravity.TOP:
                    childTop = this.getPaddingTop() + layoutparams.topMargin + this.mTitleMarginTop;
                    break;
                case Gravity.BOTTOM:
                    childTop = height - paddingBottom - layoutparams1.bottomMargin - this.mTitleMarginBottom - titleHeight;
                    break;
                case Gravity.CENTER_VERTICAL:
                default:
                    // Same clamping as getChildTop, with the title margins added: height 56, no
                    // padding, block 40 gives 8 above; a top margin plus title margin of 12 raises
                    // that to 12.
                    int spaceAbove = (height - paddingTop - paddingBottom - titleHeight) / 2;
                    if (spaceAbove < layoutparams.topMargin + this.mTitleMarginTop) {
                        spaceAbove = layoutparams.topMargin + this.mTitleMarginTop;
                    } else {
                        int spaceBelow = height - paddingBottom - titleHeight - spaceAbove - paddingTop;
                        if (spaceBelow < layoutparams.bottomMargin + this.mTitleMarginBottom) {
                            spaceAbove = Math.max(0, spaceAbove - (layoutparams1.bottomMargin + this.mTitleMarginBottom - spaceBelow));
                        }
                    }

                    childTop = paddingTop + spaceAbove;
            }
            // In the centered style both text views are placed horizontally from mTitlePosition
            // and the toolbar width, ignoring left and right.
            if(mIsTitleCenterStyle){
                int titleWidth1 = 0;
                int subTitleWidth = 0;
                int maxTitleWidth = 0;
                if (layoutTitle) {
                    titleWidth1 = this.mTitleTextView.getMeasuredWidth();
                }
                if (layoutSubtitle) {
                    subTitleWidth = this.mSubtitleTextView.getMeasuredWidth();
                }

                maxTitleWidth = Math.max(titleWidth1, subTitleWidth);
                // menuSpace is the width of a band centered on the toolbar that stays clear of
                // both free-band edges; titleSpace is the free band itself. Example: width 360,
                // band 56 to 260 gives menuSpace 360 - 2 * 100 = 160 and titleSpace 204.
                int menuSpace = getWidth() - Math.max(mTitlePosition[0] ,getWidth() - mTitlePosition[1]) * 2;
                int titleSpace = mTitlePosition[1] - mTitlePosition[0];

                if (layoutTitle) {
                    Toolbar.LayoutParams titleLp = (Toolbar.LayoutParams)
                            this.mTitleTextView.getLayoutParams();
                    int titleWidth = this.mTitleTextView.getMeasuredWidth();
                    int titleHeight1 = this.mTitleTextView.getMeasuredHeight();
                    int titleLeft = (getWidth() - titleWidth) / 2;
                    int titleRight = titleLeft + titleWidth;
                    int titleBottom = childTop + titleHeight1;
                    // Not enough room to center over the whole toolbar: fit into the space between the menu items
                    if ((menuSpace < maxTitleWidth) &&(titleWidth >= titleSpace)) {
                        titleRight = mTitlePosition[1];
                        titleLeft = mTitlePosition[0];
                    } else if(menuSpace < maxTitleWidth){
                        int dis = (titleSpace - titleWidth) / 2;
                        titleLeft = mTitlePosition[0] + dis;
                        titleRight = titleLeft + titleWidth;
                    }
                    this.mTitleTextView.layout(titleLeft, childTop, titleRight, titleBottom);
                    // The next top is the title's bottom plus its bottom margin, so the subtitle
                    // stacks directly under it.
                    childTop = titleBottom + titleLp.bottomMargin;
                }

                if (layoutSubtitle) {
                    Toolbar.LayoutParams subTitleLp = (Toolbar.LayoutParams)
                            this.mSubtitleTextView.getLayoutParams();
                    childTop += subTitleLp.topMargin;
                    int subHeight = this.mSubtitleTextView.getMeasuredHeight();
                    int subWidth = this.mSubtitleTextView.getMeasuredWidth();
                    int subLeft = (getWidth() - subWidth) / 2;
                    int subRight = subLeft + subWidth;
                    int subBottom = childTop + subHeight;
                    // The test uses maxTitleWidth, so a wide title also moves the subtitle into
                    // the band and the other way round, keeping both centered on the same axis.
                    if ((menuSpace < maxTitleWidth) && (subWidth >= titleSpace)) {
                        subRight = mTitlePosition[1];
                        subLeft = mTitlePosition[0];
                    } else if(menuSpace < maxTitleWidth){
                        int dis = (titleSpace - subWidth) / 2;
                        subLeft = mTitlePosition[0] + dis;
                        subRight = subLeft + subWidth;
                    }
                    this.mSubtitleTextView.layout(subLeft, childTop, subRight, subBottom);
                }
            }else{
                // Right-to-left: the title block starts at right after the title start margin,
                // which a carried collapse can swallow, and both text views share the same right
                // edge.
                if (isRtl) {
                    int titleMargin = (titleHasWidth ? mTitleMarginStart : 0) - collapsingMargins[1];
                    right -= Math.max(0, titleMargin);
                    collapsingMargins[1] = Math.max(0, -titleMargin);
                    int titleRight = right;
                    int subtitleRight = right;
                    if (layoutTitle) {
                        Toolbar.LayoutParams titleLp = (Toolbar.LayoutParams) this.mTitleTextView.getLayoutParams();
                        int titleLeft = right - this.mTitleTextView.getMeasuredWidth();
                        int titleBottom = childTop + this.mTitleTextView.getMeasuredHeight();
                        this.mTitleTextView.layout(titleLeft, childTop, right, titleBottom);
                        titleRight = titleLeft - this.mTitleMarginEnd;
                        childTop = titleBottom + titleLp.bottomMargin;
                    }

                    if (layoutSubtitle) {
                        int subtitleTop = childTop + ((Toolbar.LayoutParams) this.mSubtitleTextView.getLayoutParams()).topMargin;
                        int subtitleLeft = right - this.mSubtitleTextView.getMeasuredWidth();
                        int subtitleBottom = subtitleTop + this.mSubtitleTextView.getMeasuredHeight();
                        this.mSubtitleTextView.layout(subtitleLeft, subtitleTop, right, subtitleBottom);
                        subtitleRight = subtitleLeft - this.mTitleMarginEnd;
                    }

                    // right only moves past the block when some text has width, so empty text
                    // views leave room for the custom children.
                    if (titleHasWidth) {
                        right = Math.min(titleRight, subtitleRight);
                    }
                } else {
                    // Example: left 56, start margin 16, no collapse gives left 72; a 100-pixel
                    // title ends at 172 and the next free x is 172 plus the title end margin.
                    int titleMargin = (titleHasWidth ? mTitleMarginStart : 0) - collapsingMargins[0];
                    left += Math.max(0, titleMargin);
                    collapsingMargins[0] = Math.max(0, -titleMargin);
                    int titleLeft = left;
                    int subtitleLeft = left;
                    if (layoutTitle) {
                        Toolbar.LayoutParams titleLp = (Toolbar.LayoutParams) this.mTitleTextView.getLayoutParams();
                        int titleRight = left + this.mTitleTextView.getMeasuredWidth();
                        int titleBottom = childTop + this.mTitleTextView.getMeasuredHeight();
                        this.mTitleTextView.layout(left, childTop, titleRight, titleBottom);
                        titleLeft = titleRight + this.mTitleMarginEnd;
                        childTop = titleBottom + titleLp.bottomMargin;
                    }

                    if (layoutSubtitle) {
                        int subtitleTop = childTop + ((Toolbar.LayoutParams) this.mSubtitleTextView.getLayoutParams()).topMargin;
                        int subtitleRight = left + this.mSubtitleTextView.getMeasuredWidth();
                        int subtitleBottom = subtitleTop + this.mSubtitleTextView.getMeasuredHeight();
                        this.mSubtitleTextView.layout(left, subtitleTop, subtitleRight, subtitleBottom);
                        subtitleLeft = subtitleRight + this.mTitleMarginEnd;
                    }

                    if (titleHasWidth) {
                        left = Math.max(titleLeft, subtitleLeft);
                    }
                }
            }
        }

        // Custom children with LEFT gravity follow the title block from left.
        addCustomViewsWithGravity(this.mTempViews, Gravity.LEFT);
        int viewCount = this.mTempViews.size();
        // A search view starts at the content inset and ignores the space taken by other children
        if (mHasSearchViewFlag){
            for (int i = 0; i < viewCount; i++){
                ViewGroup.LayoutParams lpp = mTempViews.get(i).getLayoutParams();
                // The search view starts at the left content inset with its own collapse array and
                // no alignment height, independent of where earlier children ended; the returned x
                // still moves left, so later LEFT children follow it.
                if (lpp != null && lpp instanceof Toolbar.LayoutParams && ((Toolbar.LayoutParams)lpp).mTypeSearch) {
                    left = this.layoutChildLeft(this.mTempViews.get(i), this.getContentInsetLeft(),
                            mSearchCollapsingMargins, 0);
                }else {
                    left = this.layoutChildLeft(this.mTempViews.get(i), left, collapsingMargins, alignmentHeight);
                }
            }
        }else {
            for (int i = 0; i < viewCount; ++i) {
                left = this.layoutChildLeft(this.mTempViews.get(i), left, collapsingMargins, alignmentHeight);
            }
        }

        addCustomViewsWithGravity(this.mTempViews, Gravity.RIGHT);
        viewCount = this.mTempViews.size();
        if (mHasSearchViewFlag){
            for (int i = 0; i < viewCount; i++){
                ViewGroup.LayoutParams lpp = mTempViews.get(i).getLayoutParams();
                if (lpp != null && lpp instanceof Toolbar.LayoutParams && ((Toolbar.LayoutParams)lpp).mTypeSearch) {
                    // Right-side search view is placed from the toolbar width minus the right
                    // content inset, likewise ignoring right.
                    right = this.layoutChildRight(this.mTempViews.get(i), width
                            - this.getContentInsetRight(), mSearchCollapsingMargins, 0);
                }else {
                    right = this.layoutChildRight(this.mTempViews.get(i), right, collapsingMargins, alignmentHeight);
                }
            }
        }else {
            for (int i = 0; i < viewCount; ++i) {
                right = this.layoutChildRight(this.mTempViews.get(i), right, collapsingMargins, alignmentHeight);
            }
        }

        // The center row is centered in the padded width and then pushed inward: width 360, no
        // padding, row 100 gives 130; if left is 150 it starts at 150, and if right is 200 it
        // shifts to 130 - (230 - 200) = 100.
        addCustomViewsWithGravity(this.mTempViews, Gravity.CENTER_HORIZONTAL);
        int centerViewsWidth = this.getViewListMeasuredWidth(this.mTempViews, collapsingMargins);
        int centerLeft = paddingLeft + (width - paddingLeft - paddingRight) / 2 - centerViewsWidth / 2;
        int centerRight = centerLeft + centerViewsWidth;
        if (centerLeft < left) {
            centerLeft = left;
        } else if (centerRight > right) {
            centerLeft -= centerRight - right;
        }

        viewCount = this.mTempViews.size();

        for (int i = 0; i < viewCount; ++i) {
            centerLeft = this.layoutChildLeft(this.mTempViews.get(i), centerLeft, collapsingMargins, alignmentHeight);
        }

        // Clearing drops references to children, so the scratch list keeps nothing between
        // layouts.
        this.mTempViews.clear();
    }

    /**
     * Holds the content insets in relative and absolute form; the getters below read only this
     * helper, and onRtlPropertiesChanged tells it the direction.
     */
    private final RtlSpacingHelper mContentInsets = new RtlSpacingHelper();
    @Override
    public int getContentInsetStart() {
        return this.mContentInsets.getStart();
    }
    @Override
    public int getContentInsetEnd() {
        return this.mContentInsets.getEnd();
    }
    @Override
    public int getContentInsetLeft() {
        return this.mContentInsets.getLeft();
    }
    @Override
    public int getContentInsetRight() {
        return this.mContentInsets.getRight();
    }

    /**
     * Neither setter requests a layout; new insets take effect on the next measure and layout
     * pass.
     */
    @Override
    public void setContentInsetsRelative(int contentInsetStart, int contentInsetEnd) {
        this.mContentInsets.setRelative(contentInsetStart, contentInsetEnd);
    }
    @Override
    public void setContentInsetsAbsolute(int contentInsetLeft, int contentInsetRight) {
        this.mContentInsets.setAbsolute(contentInsetLeft, contentInsetRight);
    }

    /**
     * Two branches: the centered style measures the menu, expanded view and custom children, then
     * the titles against the full width and re-measures them to fit the free band; the other
     * branch also measures the buttons and logo and gives the titles the remaining width. Both add
     * padding and the divider and may report a height of zero through shouldCollapse.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean layoutRtl = ViewCompat.getLayoutDirection(this) == 1;
        if(mIsTitleCenterStyle){
            int childState = 0;
            int[] collapsingMargins = this.mTempMargins;
            int marginStartIndex = ViewUtils.isLayoutRtl(this) ? 1 : 0;
            int marginEndIndex = 1 - marginStartIndex;
            int height = 0;
            int menuWidth = 0;
            int contentInsetStart = this.getContentInsetStart();
            // The start side only reserves the start inset: with an inset of 16 contentWidth
            // starts at 16 and 16 is carried for the next child's start margin.
            int contentWidth = Math.max(contentInsetStart, 0);
            collapsingMargins[marginStartIndex] = Math.max(0, contentInsetStart);
            if (this.shouldLayout(this.mMenuView)) {
                // Padding is changed before the menu is measured, so the menu's size already
                // reflects it.
                changeToolbarPadding((MenuBuilder)this.mMenuView.getMenu(), layoutRtl);
                this.measureChildConstrained(this.mMenuView, widthMeasureSpec, 0, heightMeasureSpec, 0, this.mMaxButtonHeight);
                menuWidth = this.mMenuView.getMeasuredWidth() + this.getHorizontalMargins(this.mMenuView);
                height = Math.max(0, this.mMenuView.getMeasuredHeight() + this.getVerticalMargins(this.mMenuView));
                childState = View.combineMeasuredStates(0, ViewCompat.getMeasuredState(this.mMenuView));
            }
            int contentInsetEnd = this.getContentInsetEnd();
            // The end side reserves the larger of the end inset and the menu width; with an inset
            // of 16 and a 96-pixel menu, 96 is added and nothing is carried.
            contentWidth += Math.max(contentInsetEnd, menuWidth);
            collapsingMargins[marginEndIndex] = Math.max(0, contentInsetEnd - menuWidth);
            if (this.shouldLayout(this.mExpandedActionView)) {
                contentWidth += this.measureChildCollapseMargins(this.mExpandedActionView, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, collapsingMargins);
                height = Math.max(height, this.mExpandedActionView.getMeasuredHeight() + this.getVerticalMargins(this.mExpandedActionView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mExpandedActionView));
            }

            int childCount = this.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                color.support.v7.widget.Toolbar.LayoutParams childLp = (color.support.v7.widget.Toolbar.LayoutParams)child.getLayoutParams();
                if (childLp.mViewType == 0 && this.shouldLayout(child)) {
                    contentWidth += this.measureChildCollapseMargins(child, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, collapsingMargins);
                    height = Math.max(height, child.getMeasuredHeight() + this.getVerticalMargins(child));
                    childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(child));
                }
            }

            int verticalMargin = this.mTitleMarginTop + this.mTitleMarginBottom;
            int titleWidth = 0;
            int titleHeight = 0;
            if (this.shouldLayout(this.mTitleTextView)) {
                // Titles are wrap-content here so their measured width is their text width, and
                // the stored title size is applied again, replacing any size set directly on the
                // text view.
                this.mTitleTextView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                this.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
                // widthUsed 0 lets the title measure against the whole toolbar width; titleWidth
                // is read back from the view afterwards.
                this.measureChildCollapseMargins(this.mTitleTextView, widthMeasureSpec, 0, heightMeasureSpec, verticalMargin, collapsingMargins);
                titleWidth = this.mTitleTextView.getMeasuredWidth() + this.getHorizontalMargins(this.mTitleTextView);
                titleHeight = this.mTitleTextView.getMeasuredHeight() + this.getVerticalMargins(this.mTitleTextView);
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mTitleTextView));
            }

            if (this.shouldLayout(this.mSubtitleTextView)) {
                this.mSubtitleTextView.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                titleWidth = Math.max(titleWidth, this.measureChildCollapseMargins(this.mSubtitleTextView, widthMeasureSpec, 0, heightMeasureSpec, titleHeight + verticalMargin, collapsingMargins));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mSubtitleTextView));
            }

            int measuredWidth = contentWidth + titleWidth;
            int measuredHeight = Math.max(height, titleHeight);
            measuredWidth = measuredWidth + (this.getPaddingLeft() + this.getPaddingRight());
            measuredHeight = measuredHeight + (this.getPaddingTop() + this.getPaddingBottom());
            // -16777216 is 0xFF000000, so only the top byte of childState goes to the width, while
            // the shift by 16 moves the height bits up to that byte.
            measuredWidth = ViewCompat.resolveSizeAndState(Math.max(measuredWidth, this.getSuggestedMinimumWidth()), widthMeasureSpec, -16777216 & childState);
            measuredHeight = ViewCompat.resolveSizeAndState(Math.max(measuredHeight, this.getSuggestedMinimumHeight()), heightMeasureSpec, childState << 16);
            // The divider is added after resolving, so it can make the measured height exceed the
            // spec size.
            if (mIsShowDivider) {
                measuredHeight += mDividerHelper.getDividerHeight();
            }
            setMeasuredDimension(measuredWidth, this.shouldCollapse() ? 0 : measuredHeight);
            // Runs after setMeasuredDimension because it reads getMeasuredWidth, and after the
            // menu is measured because it sums the widths of the menu's children.
            calculateTitlePosition(this.mTitlePosition);
            // Re-measure titles that do not fit between the menu items
            int titleSpace = this.mTitlePosition[1] - this.mTitlePosition[0];
            if (this.shouldLayout(this.mTitleTextView) && this.mTitleTextView.getMeasuredWidth() > this.mTitlePosition[1] - this.mTitlePosition[0]) {
                // A title wider than the free band is measured again with AT_MOST of the band
                // width; a 250-pixel title with a band of 204 is limited to 204 and ellipsized by
                // its single-line setting.
                this.measureChildCollapseMargins(this.mTitleTextView, MeasureSpec.makeMeasureSpec(titleSpace, MeasureSpec.AT_MOST), 0, heightMeasureSpec, verticalMargin, collapsingMargins);
            }

            if (this.shouldLayout(this.mSubtitleTextView) && this.mSubtitleTextView.getMeasuredWidth() > this.mTitlePosition[1] - this.mTitlePosition[0]) {
                this.measureChildCollapseMargins(this.mSubtitleTextView, MeasureSpec.makeMeasureSpec(titleSpace, MeasureSpec.AT_MOST), 0, heightMeasureSpec, titleHeight + verticalMargin, collapsingMargins);
            }
        }else{
            // The navigation and collapse buttons are measured first, each capped at
            // mMaxButtonHeight.
            int childState = 0;
            int[] collapsingMargins = this.mTempMargins;
            int marginStartIndex = ViewUtils.isLayoutRtl(this) ? 1 : 0;
            int marginEndIndex = 1 - marginStartIndex;
            int navWidth = 0;
            int height = 0;
            if (this.shouldLayout(this.mNavButtonView)) {
                this.measureChildConstrained(this.mNavButtonView, widthMeasureSpec, 0, heightMeasureSpec, 0, this.mMaxButtonHeight);
                navWidth = this.mNavButtonView.getMeasuredWidth() + this.getHorizontalMargins(this.mNavButtonView);
                height = Math.max(0, this.mNavButtonView.getMeasuredHeight() + this.getVerticalMargins(this.mNavButtonView));
                childState = View.combineMeasuredStates(0, ViewCompat.getMeasuredState(this.mNavButtonView));
            }

            if (this.shouldLayout(this.mCollapseButtonView)) {
                this.measureChildConstrained(this.mCollapseButtonView, widthMeasureSpec, 0, heightMeasureSpec, 0, this.mMaxButtonHeight);
                // navWidth is replaced, not added to, so when both buttons are laid out only the
                // collapse button's width is reserved.
                navWidth = this.mCollapseButtonView.getMeasuredWidth() + this.getHorizontalMargins(this.mCollapseButtonView);
                height = Math.max(height, this.mCollapseButtonView.getMeasuredHeight() + this.getVerticalMargins(this.mCollapseButtonView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mCollapseButtonView));
            }

            int contentInsetStart = this.getContentInsetStart();
            // Start room is the larger of the start inset and the button width: inset 16 with a
            // 56-pixel nav button gives 56 and no carry; without a button it gives 16 with 16
            // carried.
            int contentWidth = Math.max(contentInsetStart, navWidth);
            collapsingMargins[marginStartIndex] = Math.max(0, contentInsetStart - navWidth);
            int menuWidth = 0;
            if (this.shouldLayout(this.mMenuView)) {
                changeToolbarPadding((MenuBuilder)this.mMenuView.getMenu(), layoutRtl);
                // The menu is measured with contentWidth already used, so it cannot take the space
                // reserved at the start.
                this.measureChildConstrained(this.mMenuView, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, this.mMaxButtonHeight);
                menuWidth = this.mMenuView.getMeasuredWidth() + this.getHorizontalMargins(this.mMenuView);
                height = Math.max(height, this.mMenuView.getMeasuredHeight() + this.getVerticalMargins(this.mMenuView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mMenuView));
            }

            int contentInsetEnd = this.getContentInsetEnd();
            contentWidth += Math.max(contentInsetEnd, menuWidth);
            collapsingMargins[marginEndIndex] = Math.max(0, contentInsetEnd - menuWidth);
            if (this.shouldLayout(this.mExpandedActionView)) {
                contentWidth += this.measureChildCollapseMargins(this.mExpandedActionView, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, collapsingMargins);
                height = Math.max(height, this.mExpandedActionView.getMeasuredHeight() + this.getVerticalMargins(this.mExpandedActionView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mExpandedActionView));
            }

            if (this.shouldLayout(this.mLogoView)) {
                contentWidth += this.measureChildCollapseMargins(this.mLogoView, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, collapsingMargins);
                height = Math.max(height, this.mLogoView.getMeasuredHeight() + this.getVerticalMargins(this.mLogoView));
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mLogoView));
            }

            int childCount = this.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = this.getChildAt(i);
                color.support.v7.widget.Toolbar.LayoutParams childLp = (color.support.v7.widget.Toolbar.LayoutParams)child.getLayoutParams();
                if (childLp.mViewType == 0 && this.shouldLayout(child)) {
                    contentWidth += this.measureChildCollapseMargins(child, widthMeasureSpec, contentWidth, heightMeasureSpec, 0, collapsingMargins);
                    height = Math.max(height, child.getMeasuredHeight() + this.getVerticalMargins(child));
                    childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(child));
                }
            }

            int verticalMargin = this.mTitleMarginTop + this.mTitleMarginBottom;
            // The title start and end margins are reserved too, so the title and subtitle fill
            // exactly the width left after all other children.
            int horizontalMargin = this.mTitleMarginStart + this.mTitleMarginEnd;
            int titleWidth = 0;
            int titleHeight = 0;
            if (this.shouldLayout(this.mTitleTextView)) {
                // Match-parent width makes the title take all remaining width rather than its text
                // width.
                this.mTitleTextView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                this.mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
                this.measureChildCollapseMargins(this.mTitleTextView, widthMeasureSpec, contentWidth + horizontalMargin, heightMeasureSpec, verticalMargin, collapsingMargins);
                titleWidth = this.mTitleTextView.getMeasuredWidth() + this.getHorizontalMargins(this.mTitleTextView);
                titleHeight = this.mTitleTextView.getMeasuredHeight() + this.getVerticalMargins(this.mTitleTextView);
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mTitleTextView));
            }

            if (this.shouldLayout(this.mSubtitleTextView)) {
                this.mSubtitleTextView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                titleWidth = Math.max(titleWidth, this.measureChildCollapseMargins(this.mSubtitleTextView, widthMeasureSpec, contentWidth + horizontalMargin, heightMeasureSpec, titleHeight + verticalMargin, collapsingMargins));
                // The subtitle's height is added to titleHeight, so the toolbar is tall enough for
                // both stacked lines.
                titleHeight += this.mSubtitleTextView.getMeasuredHeight() + this.getVerticalMargins(this.mSubtitleTextView);
                childState = View.combineMeasuredStates(childState, ViewCompat.getMeasuredState(this.mSubtitleTextView));
            }

            int measuredWidth = contentWidth + titleWidth;
            int measuredHeight = Math.max(height, titleHeight);
            measuredWidth = measuredWidth + (this.getPaddingLeft() + this.getPaddingRight());
            measuredHeight = measuredHeight + (this.getPaddingTop() + this.getPaddingBottom());
            measuredWidth = ViewCompat.resolveSizeAndState(Math.max(measuredWidth, this.getSuggestedMinimumWidth()), widthMeasureSpec, -16777216 & childState);
            measuredHeight = ViewCompat.resolveSizeAndState(Math.max(measuredHeight, this.getSuggestedMinimumHeight()), heightMeasureSpec, childState << 16);
            if (mIsShowDivider) {
                measuredHeight += mDividerHelper.getDividerHeight();
            }
            setMeasuredDimension(measuredWidth, this.shouldCollapse() ? 0 : measuredHeight);
        }
    }

    /**
     * True only for children whose params are of the CUSTOM type.
     */
    private static boolean isCustomView(View child) {
        return ((Toolbar.LayoutParams) child.getLayoutParams()).mViewType == 0;
    }

    /**
     * Only a non-null view that is a direct child of this toolbar and not GONE (visibility 8) is
     * measured or placed.
     */
    private boolean shouldLayout(View view) {
        return view != null && view.getParent() == this && view.getVisibility() != 8;
    }

    /**
     * Requiring this class's params makes addView convert appcompat or plain params through
     * generateLayoutParams.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof Toolbar.LayoutParams;
    }

    /**
     * These divider setters delegate to the helper and only request a redraw; a change that alters
     * the divider height reaches the measured size on the next measure pass.
     */
    public void setBottomDividerHeight(int height) {
        mDividerHelper.setDividerHeight(height);
        postInvalidate();
    }

    public void setBottomDividerBackground(int color) {
        mDividerHelper.setBackgroundColor(color);
        postInvalidate();
    }

    /**
     * The minimum is clamped to the current maximum: a size of 80 with a maximum of 72 stores 72.
     */
    public void setMinTitleTextSize(float size) {
        if (size > mTextMaxSize) size = mTextMaxSize;
        mTextMinSize = size;
    }

    /**
     * Skipped while the helper does not exist; once it exists the helper's visibility is set from
     * mIsShowDivider.
     */
    private void ensureDividerView() {
        if (mDividerHelper != null) {
            mDividerHelper.setShowDivider(mIsShowDivider);
        }
    }
    public void setDividerColor(int color) {
        mDividerHelper.setDividerColor(color);
        postInvalidate();
    }

    public void setDividerMinHeight(int minHeight) {
        mDividerHelper.setDividerMinHeight(minHeight);
        postInvalidate();
    }

    public void setDividerMaxHeight(int maxHeight) {
        mDividerHelper.setDividerMaxHeight(maxHeight);
        postInvalidate();
    }

    /**
     * 设置分割线边距
     *
     * @param dividerMargin int 分割线边距
     */
    public void setDividerMargin(int dividerMargin) {
        mDividerHelper.setDividerMargin(dividerMargin);
        postInvalidate();
    }

    /**
     * 根据参数更新分割线的高度
     *
     * @param percent float 0 到 1 之间 用来设置分割线的高度
     */
    public void updateDividerByRange(float percent) {
        mDividerHelper.updateByRange(percent);
        postInvalidate();
    }

    /**
     * Resets the scale-range cache because the divider offset now applies again.
     */
    public void showDivider() {
        mIsShowDivider = true;
        mDividerHelper.setShowDivider(true);
        mTotalScaleRange = -1;
        postInvalidate();
    }

    public boolean hasShowDivider() {
        return mIsShowDivider;
    }

    /**
     * Set from the titleType attribute in the constructor; only TITLE_TYPE_SECONDARY changes
     * behaviour.
     */
    private int mTitleType = 0;
    /**
     * Writes into titlePos the left and right x of the band free for a centered title: the padded
     * or inset edges, narrowed by menu child widths plus item spacing. Example LTR: three 48-pixel
     * children and spacing 8 move the left edge in by 56 and the right edge in by 112.
     */
    private void calculateTitlePosition(int[] titlePos) {
        final boolean isRtl = ViewCompat.getLayoutDirection(this) == 1;
        int  paddingSpacing = getResources().getDimensionPixelSize(DimenRes.color_actionbar_menuitemview_item_spacing);

        titlePos[0] = Math.max(mContentInsets.getLeft(), getPaddingLeft());
        titlePos[1] = getMeasuredWidth() - Math.max(mContentInsets.getRight(), getPaddingRight());

        // Without a laid-out menu that has children, the band is just the inner edges.
        if (shouldLayout(mMenuView) && mMenuView.getChildCount() != 0) {
            int menuWidth = 0;
            int navWidth = 0;
            // The first menu child sits on the navigation side, the rest on the menu side
            if (mMenuView.getChildCount() == 1) {
                menuWidth = menuWidth + mMenuView.getChildAt(0).getMeasuredWidth()
                        + paddingSpacing;
                navWidth = 0;
            } else {
                navWidth = navWidth + mMenuView.getChildAt(0).getMeasuredWidth() + paddingSpacing;
                for (int index = 1; index < mMenuView.getChildCount(); index++) {
                    menuWidth = menuWidth + mMenuView.getChildAt(index).getMeasuredWidth()
                            + paddingSpacing;
                }
            }
            // In right-to-left the sides swap: the trailing items narrow the left edge and the
            // first item narrows the right edge.
            titlePos[0] += isRtl ? menuWidth : navWidth;
            titlePos[1] -= isRtl ? navWidth : menuWidth;
        }
    }

    /**
     * Title size in pixels captured by setTitle and setTitleTextAppearance; onMeasure applies it
     * to the title on every measure.
     */
    private float mTitleTextSize = 0.0F;
    private boolean mIsShowDivider = false;
    private boolean mIsTitleCenterStyle = false;
    /**
     * Free band for the centered title as [left, right], filled by calculateTitlePosition in
     * onMeasure and read in onLayout.
     */
    private int[] mTitlePosition = new int[2];
    /**
     * End paddings read from resources in the constructor and applied by changeToolbarPadding.
     */
    private int mToolbarNormalPadding;
    private int mToolbarOverFlowPadding;
    /**
     * Creates the title view on the first non-empty title, adds it as a system view if detached,
     * and removes it for empty text while keeping the instance. The text is always stored, and set
     * on any existing view even while detached.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            if (mTitleTextView == null) {
                final android.content.Context context = getContext();
                mTitleTextView = new TextView(context);
                LayoutParams layoutParams = generateDefaultLayoutParams();
                layoutParams.bottomMargin = mTitleMarginBottom;
                // The title starts with END gravity and the button gravity's vertical part.
                layoutParams.gravity = Gravity.END | (mButtonGravity & Gravity.VERTICAL_GRAVITY_MASK);
                mTitleTextView.setLayoutParams(layoutParams);

                mTitleTextView.setSingleLine();
                mTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (mTitleTextAppearance != 0) {
                    mTitleTextView.setTextAppearance(context, mTitleTextAppearance);
                }
                // A color of 0 is treated as unset, so the view keeps its appearance's color.
                if (mTitleTextColor != 0) {
                    mTitleTextView.setTextColor(mTitleTextColor);
                }
                //设置文字大小随系统字体调整
                if (mTitleType == TITLE_TYPE_SECONDARY){
                    float textSize = mTitleTextView.getTextSize();
                    float result = ColorChangeTextUtil.getSuitableFontSize(textSize, getContext().getResources().getConfiguration().fontScale, 2);
                    mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
                }
            }
            // The view is added only when it has no parent, so repeated calls do not add it twice;
            // when an action view is expanded it is added GONE.
            if (mTitleTextView.getParent() == null) {
                addSystemView(mTitleTextView);
                updateChildVisibilityForExpandedActionView(mTitleTextView);
            }
        } else if (mTitleTextView != null && mTitleTextView.getParent() != null) {
            removeView(mTitleTextView);
        }

        if (mTitleTextView != null) {
            mTitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            mTitleTextView.setText(title);
            // Captured after the text is set, so it also reflects any font-scale adjustment made
            // when the view was created.
            mTitleTextSize = mTitleTextView.getTextSize();
        }
        mTitleText = title;
    }

    /**
     * Same pattern as setTitle; the subtitle gets no explicit params, so addSystemView gives it
     * defaults.
     */
    @Override
    public void setSubtitle(CharSequence subtitle) {
        if (!TextUtils.isEmpty(subtitle)) {
            if (mSubtitleTextView == null) {
                final android.content.Context context = getContext();
                mSubtitleTextView = new TextView(context);
                mSubtitleTextView.setSingleLine();
                mSubtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
                if (mSubtitleTextAppearance != 0) {
                    mSubtitleTextView.setTextAppearance(context, mSubtitleTextAppearance);
                }
                if (mSubtitleTextColor != 0) {
                    mSubtitleTextView.setTextColor(mSubtitleTextColor);
                }
            }
            if (mSubtitleTextView.getParent() == null) {
                addSystemView(mSubtitleTextView);
                updateChildVisibilityForExpandedActionView(mSubtitleTextView);
            }
        } else if (mSubtitleTextView != null && mSubtitleTextView.getParent() != null) {
            removeView(mSubtitleTextView);
        }

        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
            mSubtitleTextView.setText(subtitle);
        }
        mSubtitleText = subtitle;
    }

    /**
     * Stores the appearance for a title view created later and applies it now to an existing one.
     * For TITLE_TYPE_SECONDARY it passes the size, the font scale and 2 to
     * ColorChangeTextUtil.getSuitableFontSize and applies the result in pixels.
     */
    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        mTitleTextAppearance = resId;
        if (mTitleTextView != null) {
            mTitleTextView.setTextAppearance(context, resId);
            if(mTitleType == TITLE_TYPE_SECONDARY){
                 float textSize = mTitleTextView.getTextSize();
                float result = ColorChangeTextUtil.getSuitableFontSize(textSize, getContext().getResources().getConfiguration().fontScale, 2);
                mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, result);
            }
            // The appearance's resulting size becomes both the maximum title size and the size
            // onMeasure applies.
            mTextMaxSize = mTitleTextView.getTextSize();
            mTitleTextSize = mTitleTextView.getTextSize();
        }
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        mSubtitleTextAppearance = resId;
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextAppearance(context, resId);
        }
    }

    /**
     * Creates the menu view if needed, so calling this adds the menu view as a child; the style
     * also sets the menu width, match-parent when centered and wrap-content otherwise, and
     * requests a layout.
     */
    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        ensureMenuView();
        mIsTitleCenterStyle = isTitleCenterStyle;

        // The menu view fills the toolbar in the centered title style
        LayoutParams menuViewlayoutParams = (LayoutParams) mMenuView.getLayoutParams();

        if (mIsTitleCenterStyle) {
            menuViewlayoutParams.width = LayoutParams.MATCH_PARENT;
        } else {
            menuViewlayoutParams.width = LayoutParams.WRAP_CONTENT;
        }

        mMenuView.setLayoutParams(menuViewlayoutParams);
        requestLayout();
    }

    public boolean getIsTitleCenterStyle() {
        return mIsTitleCenterStyle;
    }

    /**
     * Stored so a title view created later gets the color; an existing view is updated at once.
     */
    @Override
    public void setTitleTextColor(int color) {
        mTitleTextColor = color;
        if (mTitleTextView != null) {
            mTitleTextView.setTextColor(color);
        }
    }

    @Override
    public void setSubtitleTextColor(int color) {
        mSubtitleTextColor = color;
        if (mSubtitleTextView != null) {
            mSubtitleTextView.setTextColor(color);
        }
    }

    /**
     * Returns the last text passed to setTitle, even when it was empty and the view was removed.
     */
    @Override
    public CharSequence getTitle() {
        return mTitleText;
    }

    @Override
    public CharSequence getSubtitle() {
        return mSubtitleText;
    }

    private float mTextMinSize;
    private float mTextMaxSize;

    /**
     * With overflow items (non-action items present) the trailing padding becomes the overflow
     * padding; otherwise both horizontal paddings become the normal padding. A null menu leaves
     * padding unchanged.
     */
    private void changeToolbarPadding(MenuBuilder builder, boolean isRtl) {
        if (builder == null) return;
        if (!builder.getNonActionItems().isEmpty()) {
            if (isRtl) {
                setPadding(mToolbarOverFlowPadding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
            } else {
                setPadding(getPaddingLeft(), getPaddingTop(), mToolbarOverFlowPadding, getPaddingBottom());
            }
        } else {
            if (isRtl) {
                setPadding(mToolbarNormalPadding, getPaddingTop(), mToolbarNormalPadding, getPaddingBottom());
            } else {
                setPadding(mToolbarNormalPadding, getPaddingTop(), mToolbarNormalPadding, getPaddingBottom());
            }
        }
    }

    /**
     * Keeps a copy of the minimum height before delegating to the superclass.
     */
    @Override
    public void setMinimumHeight(int minHeight) {
        mMinHeight = minHeight;
        super.setMinimumHeight(minHeight);
    }

    /**
     * Uses the toolbarStyle theme attribute as the default style.
     */
    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, AttrRes.toolbarStyle);
    }

    /**
     * Reads the toolbar attributes, creates the title and subtitle only for non-empty attribute
     * text, sets the popup theme and navigation icon, computes title size limits and builds the
     * divider helper.
     */
    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(this.getContext(), attrs, StyleableAttrs.Toolbar, defStyleAttr, 0);
        if (a.hasValue(StyleableAttrs.Toolbar_titleType)) {
            mTitleType = a.getInt(StyleableAttrs.Toolbar_titleType, 0);
        }
        this.mTitleTextAppearance = a.getResourceId(StyleableAttrs.Toolbar_supportTitleTextAppearance, 0);
        this.mSubtitleTextAppearance = a.getResourceId(StyleableAttrs.Toolbar_supportSubtitleTextAppearance, 0);
        this.mGravity = a.getInteger(StyleableAttrs.Toolbar_android_gravity, this.mGravity);
        this.mButtonGravity = a.getInteger(StyleableAttrs.Toolbar_supportButtonGravity, 48);
        // One title margin is applied to all four sides, then each side-specific attribute
        // replaces it only if set; -1 marks an attribute as unset.
        int titleMargin = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportTitleMargins, 0);
        this.mTitleMarginBottom = titleMargin;
        this.mTitleMarginTop = titleMargin;
        this.mTitleMarginEnd = titleMargin;
        this.mTitleMarginStart = titleMargin;
        int marginStart = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportTitleMarginStart, -1);
        if (marginStart >= 0) {
            this.mTitleMarginStart = marginStart;
        }

        int marginEnd = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportTitleMarginEnd, -1);
        if (marginEnd >= 0) {
            this.mTitleMarginEnd = marginEnd;
        }

        int marginTop = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportTitleMarginTop, -1);
        if (marginTop >= 0) {
            this.mTitleMarginTop = marginTop;
        }

        int marginBottom = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportTitleMarginBottom, -1);
        if (marginBottom >= 0) {
            this.mTitleMarginBottom = marginBottom;
        }

        this.mMaxButtonHeight = a.getDimensionPixelSize(StyleableAttrs.Toolbar_supportMaxButtonHeight, -1);
        // Integer.MIN_VALUE marks relative insets as unset: absolute insets are always applied,
        // and relative ones only when at least one of start or end is given.
        int contentInsetStart = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportContentInsetStart, Integer.MIN_VALUE);
        int contentInsetEnd = a.getDimensionPixelOffset(StyleableAttrs.Toolbar_supportContentInsetEnd, Integer.MIN_VALUE);
        int contentInsetLeft = a.getDimensionPixelSize(StyleableAttrs.Toolbar_supportContentInsetLeft, 0);
        int contentInsetRight = a.getDimensionPixelSize(StyleableAttrs.Toolbar_supportContentInsetRight, 0);
        this.mContentInsets.setAbsolute(contentInsetLeft, contentInsetRight);
        if (contentInsetStart != Integer.MIN_VALUE || contentInsetEnd != Integer.MIN_VALUE) {
            this.mContentInsets.setRelative(contentInsetStart, contentInsetEnd);
        }

        this.mCollapseIcon = a.getDrawable(StyleableAttrs.Toolbar_supportCollapseIcon);
        this.mCollapseDescription = a.getText(StyleableAttrs.Toolbar_supportCollapseContentDescription);
        CharSequence title = a.getText(StyleableAttrs.Toolbar_supportTitle);
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }

        CharSequence subtitle = a.getText(StyleableAttrs.Toolbar_supportSubtitle);
        if (!TextUtils.isEmpty(subtitle)) {
            this.setSubtitle(subtitle);
        }

        // Set before setPopupTheme because a theme id of 0 equals the current value and would
        // leave mPopupContext unset.
        this.mPopupContext = this.getContext();
        this.setPopupTheme(a.getResourceId(StyleableAttrs.Toolbar_supportPopupTheme, 0));
        Drawable navIcon = a.getDrawable(StyleableAttrs.Toolbar_supportNavigationIcon);
        if (navIcon != null) {
            this.setNavigationIcon(navIcon);
        }

        CharSequence navDesc = a.getText(StyleableAttrs.Toolbar_supportNavigationContentDescription);
        if (!TextUtils.isEmpty(navDesc)) {
            this.setNavigationContentDescription(navDesc);
        }

        this.mMinHeight = a.getDimensionPixelSize(StyleableAttrs.Toolbar_android_minHeight, 0);

        /* actionbar divider */
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mIsShowDivider = a.getBoolean(StyleableAttrs.Toolbar_showBottomDivider, false);

        //允许设置标题最小字号
        if (a.hasValue(StyleableAttrs.Toolbar_minTitleTextSize)) {
            // Without the attribute the minimum is 16 scaled pixels, which is 48 pixels at a
            // scaledDensity of 3.
            mTextMinSize = a.getDimensionPixelSize(StyleableAttrs.Toolbar_minTitleTextSize, (int) (DEFAULT_TEXT_MIN * dm.scaledDensity));
        } else {
            mTextMinSize = DEFAULT_TEXT_MIN * dm.scaledDensity;
        }
        int[] titleAppearance = new int[]{android.R.attr.textSize};
        // Read the text size of the title text appearance as the maximum title size
        TypedArray array = context.obtainStyledAttributes(mTitleTextAppearance, titleAppearance);

        if (array != null) {
            mTextMaxSize = array.getDimensionPixelSize(0, (int) (DEFAULT_TEXT_MAX * dm.scaledDensity));
        }
        if (array != null) {
            array.recycle();
        }
        //小号标题时字号随系统变化
        if (mTitleType == TITLE_TYPE_SECONDARY){
            mTextMaxSize = ColorChangeTextUtil.getSuitableFontSize(mTextMaxSize, getResources().getConfiguration().fontScale, 2);
            mTextMinSize = ColorChangeTextUtil.getSuitableFontSize(mTextMinSize, getResources().getConfiguration().fontScale, 2);
        }

        // Both paddings are read here, so changeToolbarPadding never reads resources while
        // measuring.
        mToolbarNormalPadding = getContext().getResources().getDimensionPixelOffset(DimenRes.toolbar_normal_menu_padding);
        mToolbarOverFlowPadding = getContext().getResources().getDimensionPixelOffset(DimenRes.toolbar_overflow_menu_padding);

        // Divider colors are applied only when the attributes are present; otherwise the helper's
        // own defaults remain.
        mDividerHelper = new DividerHelper(this);
        if (a.hasValue(StyleableAttrs.Toolbar_dividerBackgroundColor)) {
            mDividerHelper.setBackgroundColor(a.getColor(StyleableAttrs.Toolbar_dividerBackgroundColor, DividerHelper.DEFAULT_BACKGROUND_COLOR));
        }
        if (a.hasValue(StyleableAttrs.Toolbar_dividerColor)) {
            mDividerHelper.setDividerColor(a.getColor(StyleableAttrs.Toolbar_dividerColor, DividerHelper.DEFAULT_COLOR));
        }
        if (a.hasValue(StyleableAttrs.Toolbar_titleCenter)) {
            mIsTitleCenterStyle = a.getBoolean(StyleableAttrs.Toolbar_titleCenter, false);
        }
        setWillNotDraw(false); // 打开 draw()

        // Recycled last because every attribute read above uses this array.
        a.recycle();
    }

    /**
     * Applied to each newly added system view: it starts GONE while an action view is expanded,
     * except the menu view and EXPANDED views.
     */
    private void updateChildVisibilityForExpandedActionView(View child) {
        // Be sure to only toggle actual views from the Toolbar. mExpandedActionView is not managed.
        final LayoutParams lp = (LayoutParams) child.getLayoutParams();
        if (lp.mViewType != LayoutParams.EXPANDED && child != mMenuView) {
            child.setVisibility(mExpandedActionView != null ? GONE : VISIBLE);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);

        if (mContentInsets != null) {
            mContentInsets.setDirection(layoutDirection == LAYOUT_DIRECTION_RTL);
        }
    }

    /**
     * If the superclass does not handle DOWN, the rest of that gesture bypasses it until UP or
     * CANCEL. It always returns true, so touches on the toolbar never reach views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        int action = MotionEventCompat.getActionMasked(ev);
        if (action == MotionEvent.ACTION_DOWN) {
            mEatingTouch = false;
        }
        if (!mEatingTouch) {
            handled = super.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_DOWN && !handled) {
                mEatingTouch = true;
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mEatingTouch = false;
        }
        return true;
    }

    /**
     * Adds the view type that separates custom, system and expanded children and the search flag
     * used by measuring and layout.
     */
    public static class LayoutParams extends androidx.appcompat.widget.Toolbar.LayoutParams {

        /**
         * CUSTOM children go through the gravity passes; SYSTEM children are placed by their own
         * fields; EXPANDED marks the expanded action view and the collapse button.
         */
        static final int CUSTOM = 0;

        static final int SYSTEM = 1;

        static final int EXPANDED = 2;

        int mViewType = CUSTOM;
        /**
         * Marks the search view; it is set only by setSearchView and counts only while the
         * toolbar's search flag is on.
         */
        boolean mTypeSearch = false;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Copies all four margins from source into these params.
         */
        void copyMarginsFromCompat(MarginLayoutParams source) {
            this.leftMargin = source.leftMargin;
            this.topMargin = source.topMargin;
            this.rightMargin = source.rightMargin;
            this.bottomMargin = source.bottomMargin;
        }

        /**
         * Children given only a size default to START and vertical centering.
         */
        public LayoutParams(int width, int height) {
            super(width, height);
            this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        public LayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        /**
         * Wrap-content width and match-parent height with the given gravity.
         */
        public LayoutParams(int gravity) {
            this(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity);
        }

        /**
         * Copies the view type along with the inherited fields; mTypeSearch starts false.
         */
        public LayoutParams(Toolbar.LayoutParams source) {
            super(source);
            mViewType = source.mViewType;
        }

        public LayoutParams(ActionBar.LayoutParams source) {
            super(source);
        }

        /**
         * Copies the margins explicitly after the superclass copy.
         */
        public LayoutParams(MarginLayoutParams source) {
            super(source);
            copyMarginsFromCompat(source);
        }

        public LayoutParams(android.view.ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /**
     * Minimal presenter registered on the menu that only handles expanding and collapsing item
     * action views; it has no menu view, no saved state and an id of 0.
     */
    private class ExpandedMenuPresenter implements MenuPresenter {
        MenuBuilder menu;
        MenuItemImpl expandedItem;

        @Override
        public int getId() {
            return 0;
        }

        @Override
        public void onRestoreInstanceState(Parcelable state) {

        }

        @Override
        public void setCallback(Callback cb) {
        }

        @Override
        public androidx.appcompat.view.menu.MenuView getMenuView(ViewGroup root) {
            return null;
        }

        @Override
        public Parcelable onSaveInstanceState() {
            return null;
        }

        /**
         * Collapses the previously expanded item on the old menu before switching to the new one.
         */
        @Override
        public void initForMenu(Context context, MenuBuilder menu) {
            // Clear the expanded action view when menus change.
            if (this.menu != null && expandedItem != null) {
                this.menu.collapseItemActionView(expandedItem);
            }
            this.menu = menu;
        }

        /**
         * Scans the menu for the expanded item after each update; if it is gone or the menu is
         * null, the item is collapsed.
         */
        @Override
        public void updateMenuView(boolean cleared) {
            if (expandedItem != null) {
                // Need to check to see if we've still got it...
                boolean found = false;
                if (this.menu != null) {
                    final int count = this.menu.size();
                    for (int i = 0; i < count; i++) {
                        final MenuItem item = menu.getItem(i);
                        if (item == expandedItem) {
                            found = true;
                            break;
                        }
                    }
                }

                if (!found) {
                    // The item we had expanded disappeared. Collapse.
                    collapseItemActionView(this.menu, expandedItem);
                }
            }
        }

        @Override
        public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
            return false;
        }

        @Override
        public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

        }

        @Override
        public boolean flagActionItems() {
            return false;
        }

        /**
         * Adds the collapse button and the item's action view as children when not already
         * attached, marks the view EXPANDED with START gravity, hides the other non-menu children
         * and notifies the view if it is a CollapsibleActionView. Always returns true.
         */
        @Override
        public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
            ensureCollapseButtonView();
            if (mCollapseButtonView.getParent() != Toolbar.this) {
                addView(mCollapseButtonView);
            }
            mExpandedActionView = item.getActionView();
            expandedItem = item;
            if (mExpandedActionView.getParent() != Toolbar.this) {
                LayoutParams lp = generateDefaultLayoutParams();
                lp.gravity = Gravity.START | (mButtonGravity & Gravity.VERTICAL_GRAVITY_MASK);
                lp.mViewType = LayoutParams.EXPANDED;
                mExpandedActionView.setLayoutParams(lp);
                addView(mExpandedActionView);
            }

            setChildVisibilityForExpandedActionView(true);
            requestLayout();
            item.setActionViewExpanded(true);
            if (mExpandedActionView instanceof CollapsibleActionView) {
                ((CollapsibleActionView) mExpandedActionView).onActionViewExpanded();
            }
            return true;
        }

        /**
         * Removes the expanded view and the collapse button, shows the other children again and
         * marks the item collapsed. Always returns true.
         */
        @Override
        public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
            // Do this before detaching the actionview from the hierarchy, in case it needs to dismiss the soft keyboard, etc.
            if (mExpandedActionView instanceof CollapsibleActionView) {
                ((CollapsibleActionView) mExpandedActionView).onActionViewCollapsed();
            }

            removeView(mExpandedActionView);
            removeView(mCollapseButtonView);
            mExpandedActionView = null;

            setChildVisibilityForExpandedActionView(false);
            expandedItem = null;
            requestLayout();
            item.setActionViewExpanded(false);
            return true;
        }
    }
    /**
     * New toolbar params default to wrap-content in both directions with the START and center
     * gravity of that constructor.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
    /**
     * Collapse a currently expanded menu item to its collapsed state.
     */
    @Override
    public void collapseActionView() {
        // Nothing happens when no presenter exists or no item is expanded.
        final MenuItemImpl item = mExpandedMenuPresenter == null ? null : mExpandedMenuPresenter.expandedItem;
        if (item != null) {
            item.collapseActionView();
        }
    }

    /**
     * Created once with the collapse icon and description from the constructor and EXPANDED
     * params; clicking it collapses the expanded item.
     */
    private void ensureCollapseButtonView() {
        if (mCollapseButtonView == null) {
            mCollapseButtonView = new ImageButton(getContext(), null, AttrRes.toolbarNavigationButtonStyle);
            mCollapseButtonView.setImageDrawable(mCollapseIcon);
            mCollapseButtonView.setContentDescription(mCollapseDescription);
            LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.START | (mButtonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            lp.mViewType = LayoutParams.EXPANDED;
            mCollapseButtonView.setLayoutParams(lp);
            mCollapseButtonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    collapseActionView();
                }
            });
        }
    }

    /**
     * Resolves the drawable through AppCompatResources and follows the Drawable path.
     */
    @Override
    public void setLogo(int resId) {
        setLogo(AppCompatResources.getDrawable(getContext(), resId));
    }

    /**
     * A non-null drawable creates and attaches the logo view; null detaches it but keeps the
     * instance. The drawable is set on any existing view either way.
     */
    @Override
    public void setLogo(Drawable drawable) {
        if (drawable != null) {
            ensureLogoView();
            if (mLogoView.getParent() == null) {
                addSystemView(mLogoView);
                updateChildVisibilityForExpandedActionView(mLogoView);
            }
        } else if (mLogoView != null && mLogoView.getParent() != null) {
            removeView(mLogoView);
        }
        if (mLogoView != null) {
            mLogoView.setImageDrawable(drawable);
        }
    }
    @Override
    public Drawable getLogo() {
        return mLogoView != null ? mLogoView.getDrawable() : null;
    }

    @Override
    public void setLogoDescription(int resId) {
        setLogoDescription(getContext().getText(resId));
    }

    /**
     * Empty text only updates an existing view and never creates one.
     */
    @Override
    public void setLogoDescription(CharSequence description) {
        if (!TextUtils.isEmpty(description)) {
            ensureLogoView();
        }
        if (mLogoView != null) {
            mLogoView.setContentDescription(description);
        }
    }
    @Override
    public CharSequence getLogoDescription() {
        // Do not create the ImageView to query the content description
        return mLogoView != null ? mLogoView.getContentDescription() : null;
    }
    /**
     * The logo gets no params here; addSystemView gives it defaults when it is attached.
     */
    private void ensureLogoView() {
        if (mLogoView == null) {
            mLogoView = new ImageView(getContext());
        }
    }

    /**
     * Empty text only updates an existing button and never creates one.
     */
    @Override
    public void setNavigationContentDescription(CharSequence navDesc) {
        if (!TextUtils.isEmpty(navDesc)) {
            ensureNavButtonView();
        }
        if (mNavButtonView != null) {
            mNavButtonView.setContentDescription(navDesc);
        }
    }
    @Override
    public CharSequence getNavigationContentDescription() {
        // Do not create the ImageButton to query its content description
        return mNavButtonView != null ? mNavButtonView.getContentDescription() : null;
    }
    /**
     * A resource id of 0 clears the description.
     */
    @Override
    public void setNavigationContentDescription(int resId) {
        setNavigationContentDescription(resId != 0 ? getContext().getText(resId) : null);
    }
    @Override
    public void setNavigationIcon(int resId) {
        setNavigationIcon(AppCompatResources.getDrawable(getContext(), resId));
    }
    /**
     * A non-null icon creates and attaches the button; null detaches it but keeps the instance,
     * and the icon is set on any existing button.
     */
    @Override
    public void setNavigationIcon(Drawable icon) {
        if (icon != null) {
            ensureNavButtonView();
            if (mNavButtonView.getParent() == null) {
                addSystemView(mNavButtonView);
                updateChildVisibilityForExpandedActionView(mNavButtonView);
            }
        } else if (mNavButtonView != null && mNavButtonView.getParent() != null) {
            removeView(mNavButtonView);
        }
        if (mNavButtonView != null) {
            mNavButtonView.setImageDrawable(icon);
        }
    }

    @Override
    public Drawable getNavigationIcon() {
        return mNavButtonView != null ? mNavButtonView.getDrawable() : null;
    }

    /**
     * Creates the button if needed but does not attach it; it appears only once a navigation icon
     * is set.
     */
    @Override
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        ensureNavButtonView();
        mNavButtonView.setOnClickListener(listener);
    }

    /**
     * Called through mMenuViewItemClickListener, which the menu view receives when ensureMenuView
     * creates it.
     */
    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    private OnMenuItemClickListener mOnMenuItemClickListener;

    @Override
    public int getPopupTheme() {
        return mPopupTheme;
    }

    /**
     * Created once with the navigation button style, START gravity plus the button gravity's
     * vertical part, and the toolbar menu background.
     */
    private void ensureNavButtonView() {
        if (mNavButtonView == null) {
            mNavButtonView = new ImageButton(getContext(), null, AttrRes.toolbarNavigationButtonStyle);
            final LayoutParams lp = generateDefaultLayoutParams();
            lp.gravity = Gravity.START | (mButtonGravity & Gravity.VERTICAL_GRAVITY_MASK);
            mNavButtonView.setLayoutParams(lp);
            mNavButtonView.setBackgroundResource(DrawableRes.color_toolbar_menu_bg);
        }
    }

    /**
     * On the first call, the menu view gets a menu and the expanded-item presenter is registered
     * with the popup context; later calls find the menu and do nothing more.
     */
    private void ensureMenu() {
        ensureMenuView();
        if (mMenuView.peekMenu() == null) {
            // Initialize a new menu for the first time.
            final MenuBuilder menu = (MenuBuilder) mMenuView.getMenu();
            if (mExpandedMenuPresenter == null) {
                mExpandedMenuPresenter = new ExpandedMenuPresenter();
            }
            mMenuView.setExpandedActionViewsExclusive(true);
            menu.addMenuPresenter(mExpandedMenuPresenter, mPopupContext);
        }
    }

    /**
     * Creates the menu view once with the current popup theme, click forwarding and menu
     * callbacks, END gravity, and a width that follows the centered style, then attaches it as a
     * system view.
     */
    private void ensureMenuView() {
        if (mMenuView == null) {
            mMenuView = new ColorActionMenuViewV6(getContext());
            mMenuView.setPopupTheme(mPopupTheme);
            mMenuView.setOnMenuItemClickListener(mMenuViewItemClickListener);
            mMenuView.setMenuCallbacks(mActionMenuPresenterCallback, mMenuBuilderCallback);
            final LayoutParams lp = generateDefaultLayoutParams();
            if (mIsTitleCenterStyle) {
                lp.width = LayoutParams.MATCH_PARENT;
            } else {
                lp.width = LayoutParams.WRAP_CONTENT;
            }
            lp.gravity = (Gravity.END | (mButtonGravity & Gravity.VERTICAL_GRAVITY_MASK));
            mMenuView.setLayoutParams(lp);
            addSystemView(mMenuView);
        }
    }

    /**
     * Forwards clicks to the listener given to setOnMenuItemClickListener, or returns false when
     * none is set.
     */
    private final ActionMenuView.OnMenuItemClickListener mMenuViewItemClickListener = new ActionMenuView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (mOnMenuItemClickListener != null) {
                return mOnMenuItemClickListener.onMenuItemClick(item);
            }
            return false;
        }
    };

    /**
     * Params inflated from XML get the CUSTOM view type and no search flag.
     */
    @Override
    public color.support.v7.widget.Toolbar.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new Toolbar.LayoutParams(getContext(), attrs);
    }

    /**
     * Checked from the most specific type, so toolbar params keep their view type and plain margin
     * params keep their margins.
     */
    @Override
    protected color.support.v7.widget.Toolbar.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof Toolbar.LayoutParams) {
            return new Toolbar.LayoutParams((Toolbar.LayoutParams) p);
        } else if (p instanceof ActionBar.LayoutParams) {
            return new Toolbar.LayoutParams((ActionBar.LayoutParams) p);
        } else if (p instanceof MarginLayoutParams) {
            return new Toolbar.LayoutParams((MarginLayoutParams) p);
        } else {
            return new Toolbar.LayoutParams(p);
        }
    }
    /**
     * Wraps the view's own params in new toolbar params, or uses defaults when it has none; a null
     * view only clears the search flag.
     */
    public void setSearchView(View view){
        LayoutParams layoutParams = view !=null ? (view.getLayoutParams() != null
                ? new LayoutParams(view.getLayoutParams()) : generateDefaultLayoutParams()) : null;
        setSearchView(view , layoutParams);
    }
    /**
     * A null view clears the flag and adds nothing; an earlier search view remains a child.
     */
    public void setSearchView(View view, LayoutParams layoutParams) {
        if(view == null) {
            mHasSearchViewFlag = false;
            return;
        }
        mHasSearchViewFlag = true;
        // The params are copied and marked as search and CUSTOM, so the search view takes part in
        // the custom measure and layout passes.
        Toolbar.LayoutParams Layoutparams2 = new Toolbar.LayoutParams(layoutParams);
        Layoutparams2.mTypeSearch = true;
        Layoutparams2.mViewType = 0;
        // Index 0 makes it the first custom child, so in left-to-right it is the first one placed
        // in its gravity pass.
        addView(view, 0, Layoutparams2);
    }
    /**
     * Turns on the search handling in measureChildCollapseMargins and the LEFT and RIGHT passes of
     * onLayout.
     */
    boolean mHasSearchViewFlag = false;
    /**
     * Separate from mTempMargins so placing the search view neither uses nor changes the collapse
     * carried between the other children.
     */
    private final int[] mSearchCollapsingMargins = new int[2];

    /**
     * Posted by postShowOverflowMenu and removed on detach.
     */
    private final Runnable mShowOverflowMenuRunnable = new Runnable() {
        @Override
        public void run() {
            showOverflowMenu();
        }
    };
}
