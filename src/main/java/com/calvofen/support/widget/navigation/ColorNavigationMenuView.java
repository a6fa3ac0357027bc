/*
 * Turns a MenuBuilder into a horizontal row of ColorNavigationItemView buttons, building at most
 * one button for each visible item among the first five menu positions and splitting the row width
 * evenly between them. initialize must supply the menu before buildMenuView or updateMenuView
 * runs, and setPresenter must be called before clicks or updateMenuView reach the presenter. Style
 * values passed to the setters are stored and pushed to existing buttons, then reused for buttons
 * made by later rebuilds. Tip badges are kept per menu item id in mTipList, so they survive
 * rebuilds. The selected and previous positions drive the text enter and exit animations on click.
 */
package com.calvofen.support.widget.navigation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.transition.Fade;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import resources.AttrRes;
import resources.DimenRes;

import com.calvofen.support.util.ColorOrientationUtil;

public class ColorNavigationMenuView extends ViewGroup implements MenuView {
    protected static final long ACTIVE_ANIMATION_DURATION_MS = 100;
    private final float END_ALPHA = 1.0f;
    private final float START_ALPHA = 0.3f;
    /**
     * Scratch widths for onMeasure. Its five slots match the five-button limit in buildMenuView.
     */
    private int[] mTempChildWidths;
    /**
     * Last orientation seen, so onConfigurationChanged rebuilds only when it really changes.
     */
    private int mPreOrientation;
    /**
     * Indexed by menu position and sized to the whole menu. Slots for hidden items or positions
     * from five upward stay null.
     */
    private ColorNavigationItemView[] mButtons;
    private int mDefaultPadding;
    private Animator mEnterAnim;
    private View.OnClickListener mOnClickListener;
    private int mItemBackgroundRes;
    private int mItemHeight;
    private ColorStateList mItemIconTint;
    private ColorStateList mItemTextColor;
    private int mItemTextSize;
    private MenuBuilder mMenu;
    private ColorNavigationPresenter mPresenter;
    private int mSelectedItemId = 0;
    private int mSelectedItemPosition = 0;
    /**
     * Set by updateSelectPosition just before the new position is found. startTextAnimation plays
     * the exit animation on this button.
     */
    private int mPreviousSelectedPostion = 0;
    private boolean mNeedTextAnim = false;
    /**
     * Tip and tip type keyed by menu item id, so buildMenuView can reapply them to freshly created
     * buttons.
     */
    private SparseArray<ItemTipBean> mTipList = new SparseArray<>();
    private TransitionSet mSet;

    public ColorNavigationMenuView(Context context) {
        this(context, null);
    }

    public ColorNavigationMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mDefaultPadding = getResources().getDimensionPixelSize(DimenRes.color_navigation_item_padding);
        mSet = new TransitionSet();
        mSet.addTransition(new Fade());
        mSet.setOrdering(TransitionSet.ORDERING_TOGETHER);
        mSet.setDuration(100);
        TimeInterpolator interpolator = new FastOutSlowInInterpolator();
        mSet.setInterpolator(interpolator);
        mSet.addTransition(new ColorTextScale());

        mOnClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorNavigationItemView itemView = (ColorNavigationItemView) v;
                MenuItem item = itemView.getItemData();
                // Only when the menu does not handle the action itself is the item marked checked
                // here.
                if (!mMenu.performItemAction(item, mPresenter, 0)) {
                    item.setChecked(true);
                }
                // Compares against the stored selected id. mSelectedItemId changes only in
                // updateMenuView and tryRestoreSelectedItemId, not in this listener.
                if (mNeedTextAnim && item != null && getSelectedItemId() != item.getItemId()) {
                    startTextAnimation();
                }
            }
        };
        // Fixed at five because buildMenuView never adds more than five children.
        mTempChildWidths = new int[5];
        mPreOrientation = ColorOrientationUtil.getRealOrientation(context);
    }

    // Uses the navigation view style attribute regardless of defStyleAttr and runs the same
    // padding, transition, click listener and orientation setup as the two-argument constructor.
    public ColorNavigationMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, AttrRes.ColorNavigationViewStyle);
        init(context);
    }

    private void startTextAnimation() {
        // When the positions are equal, for example after updateSelectPosition found no match, no
        // animation runs. Both positions must index non-null buttons.
        if (mSelectedItemPosition == mPreviousSelectedPostion) {
            return;
        }
        mButtons[mSelectedItemPosition].startTextEnterAnimation();
        mButtons[mPreviousSelectedPostion].startTextExitAnimation();
    }

    private ColorNavigationItemView getNewItem() {
        return new ColorNavigationItemView(getContext());
    }

    private boolean isRtlMode() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    public ColorStateList getIconTintList() {
        return mItemIconTint;
    }

    public int getItemBackgroundRes() {
        return mItemBackgroundRes;
    }

    public ColorStateList getItemTextColor() {
        return mItemTextColor;
    }

    public int getSelectedItemId() {
        return mSelectedItemId;
    }

    public int getWindowAnimations() {
        return 0;
    }

    @Override
    public void initialize(MenuBuilder menu) {
        this.mMenu = menu;
    }

    public void buildMenuView() {
        int menuSize = mMenu.size();

        // An empty menu clears the selection, the buttons and the existing child views.
        if (menuSize != 0) {
            removeAllViews();
        }

        // Clears the selection and the buttons array, so the setters only store values until the
        // next build.
        if (menuSize == 0) {
            removeAllViews();
            mSelectedItemId = 0;
            mSelectedItemPosition = 0;
            mButtons = null;
            return;
        }

        mButtons = new ColorNavigationItemView[menuSize];

        for (int i = 0; i < menuSize; i++) {
            MenuItemImpl item = (MenuItemImpl) mMenu.getItem(i);
            // Hidden items get no button, which leaves a null slot in mButtons at their index.
            if (!item.isVisible()) {
                continue;
            }

            // Counts menu positions, not visible items. A hidden item among the first five
            // therefore reduces the row below five buttons.
            if (i >= 5) {
                break;
            }

            final ColorNavigationItemView child = getNewItem();
            mButtons[i] = child;
            child.setIconTintList(mItemIconTint);
            child.setTextColor(mItemTextColor);
            child.setTextSize(mItemTextSize);
            child.setItemBackground(mItemBackgroundRes);
            child.initialize(item, 0);
            // The position is the menu index, which matches this button's slot in mButtons.
            child.setItemPosition(i);
            child.setOnClickListener(mOnClickListener);
            // Reapplies any tip recorded earlier for this item id, such as one set before an
            // orientation rebuild.
            ItemTipBean itemData = mTipList.get(item.getItemId());
            if (itemData != null) {
                child.setTipsView(itemData.getTip(), itemData.getTipType());
            }
            addView(child);
        }
        // Clamps a stale selection into range. With position 4 and a menu that shrank to three
        // items, position 2 is checked.
        mSelectedItemPosition = Math.min(menuSize - 1, mSelectedItemPosition);
        mMenu.getItem(mSelectedItemPosition).setChecked(true);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int realOrientation = ColorOrientationUtil.getRealOrientation(this.getContext());
        // Buttons are rebuilt for the new orientation, and the stored value is then updated so an
        // unchanged orientation later causes no rebuild.
        if (realOrientation != mPreOrientation) {
            buildMenuView();
            mPreOrientation = realOrientation;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        int width = r - l;
        int height = b - t;
        int used = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children sit side by side at full height. In RTL the offset is measured from the
            // right edge: with width 300 and 100-wide children, the first child spans 200 to 300.
            if (isRtlMode()) {
                final int start = width - used;
                child.layout(start - child.getMeasuredWidth(), 0, start, height);
            } else {
                child.layout(used, 0, child.getMeasuredWidth() + used, height);
            }
            used += child.getMeasuredWidth();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The two outer paddings are taken out before splitting, then added back to the edge
        // children below.
        int width = MeasureSpec.getSize(widthMeasureSpec) - mDefaultPadding * 2;
        // Counts all children, GONE ones included, so a GONE child still takes a share of the
        // width.
        int visibleCount = getChildCount();
        final int heightSpec = MeasureSpec.makeMeasureSpec(mItemHeight, MeasureSpec.EXACTLY);
        int maxItemWidth = width / (visibleCount == 0 ? 1 : visibleCount);
        // The remainder goes one pixel at a time to the leading children. With 961 left for three
        // children, the widths are 321, 320 and 320.
        int extra = width - maxItemWidth * visibleCount;
        for (int i = 0; i < visibleCount; i++) {
            mTempChildWidths[i] = maxItemWidth;
            if (extra > 0) {
                mTempChildWidths[i]++;
                extra--;
            }
        }

        int totalWidth = 0;
        for (int i = 0; i < visibleCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // A single child gets padding on both sides. The first and last children get it only
            // on their outer side, mirrored in RTL. The total therefore equals the original spec
            // width.
            if (visibleCount == 1) {
                child.setPadding(mDefaultPadding, 0, mDefaultPadding, 0);
                child.measure(
                        MeasureSpec.makeMeasureSpec(mTempChildWidths[i] + mDefaultPadding * 2, MeasureSpec.EXACTLY),
                        heightSpec);
            } else if (i == 0) {
                child.setPadding(isRtlMode() ? 0 : mDefaultPadding, 0, isRtlMode() ? mDefaultPadding : 0, 0);
                child.measure(
                        MeasureSpec.makeMeasureSpec(mTempChildWidths[i] + mDefaultPadding, MeasureSpec.EXACTLY),
                        heightSpec);
            } else if (i == visibleCount - 1) {
                child.setPadding(isRtlMode() ? mDefaultPadding : 0, 0, isRtlMode() ? 0 : mDefaultPadding, 0);
                child.measure(
                        MeasureSpec.makeMeasureSpec(mTempChildWidths[i] + mDefaultPadding, MeasureSpec.EXACTLY),
                        heightSpec);
            } else {
                child.setPadding(0, 0, 0, 0);
                child.measure(
                        MeasureSpec.makeMeasureSpec(mTempChildWidths[i], MeasureSpec.EXACTLY),
                        heightSpec);
            }
            // Keeps the layout params in step with the exact width just measured.
            child.getLayoutParams().width = child.getMeasuredWidth();
            totalWidth += child.getMeasuredWidth();
        }
        // The measured width is the sum of the child widths, forced exact, so it ignores the
        // parent's width mode.
        setMeasuredDimension(resolveSizeAndState(totalWidth,
                        MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), 0),
                resolveSizeAndState(mItemHeight, heightSpec, 0));
    }

    @Deprecated
    public void setIconTintList(ColorStateList tint) {
        mItemIconTint = tint;
        if (mButtons == null) {
            return;
        }
        // Null slots are left by hidden or out-of-range items and are skipped here and in the
        // other setters.
        for (ColorNavigationItemView item : mButtons) {
            if (item != null) item.setIconTintList(tint);
        }
    }

    public void setItemBackgroundRes(int itemBackgroundRes) {
        mItemBackgroundRes = itemBackgroundRes;
        if (mButtons == null) {
            return;
        }
        for (ColorNavigationItemView item : mButtons) {
            if (item != null) item.setItemBackground(itemBackgroundRes);
        }
    }

    /**
     * Affects one button only and is not stored, so a rebuild drops it. The position must index a
     * built, non-null button.
     */
    public void setItemBackgroundRes(int itemBackgroundRes, int position) {
        mButtons[position].setItemBackground(itemBackgroundRes);
    }

    public void setItemTextColor(ColorStateList textColor) {
        mItemTextColor = textColor;
        if (mButtons == null) {
            return;
        }
        for (ColorNavigationItemView item : mButtons) {
            if (item != null) item.setTextColor(textColor);
        }
    }

    public void setItemTextSize(int textSize) {
        mItemTextSize = textSize;
        if (mButtons == null) {
            return;
        }
        for (ColorNavigationItemView item : mButtons) {
            if (item != null) item.setTextSize(textSize);
        }
    }

    protected void setNeedTextAnim(boolean needAnim) {
        mNeedTextAnim = needAnim;
    }

    protected void setTipsView(int tip, int tipType) {
        // Applies the tip to the selected position and records it by item id. Any exception, for
        // example from a null slot in mButtons, ends the call with no further effect.
        try {
            int itemSize = mMenu.size();
            for (int i = 0; i < itemSize; i++) {
                if (i == mSelectedItemPosition) {
                    MenuItem menuItem = mMenu.getItem(i);
                    if (menuItem == null) {
                        return;
                    }
                    addTipBean(menuItem, tip, tipType);
                    mButtons[i].setTipsView(tip, tipType);
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    protected void setTipsView(int position, int tip, int tipType) {
        try {
            // Rejects positions outside the array and slots with no button before anything is
            // recorded.
            if (position < 0 || position >= mButtons.length || mButtons[position] == null) {
                return;
            }
            MenuItemImpl itemData = mButtons[position].getItemData();
            if (itemData == null) {
                return;
            }
            int itemSize = mMenu.size();
            for (int i = 0; i < itemSize; i++) {
                MenuItem menuItem = mMenu.getItem(i);
                if (menuItem == null) {
                    continue;
                }
                // Finds the menu index of this button's item by id. Because slots are filled by
                // menu index, mButtons[i] is the same button.
                if (itemData.getItemId() == menuItem.getItemId()) {
                    addTipBean(menuItem, tip, tipType);
                    mButtons[i].setTipsView(tip, tipType);
                    return;
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    private void addTipBean(MenuItem item, int tip, int tipType) {
        if (item == null) {
            return;
        }
        ItemTipBean bean = mTipList.get(item.getItemId());
        // An existing bean is updated in place, so each item id keeps one entry and the latest tip
        // wins.
        if (bean == null) {
            bean = new ItemTipBean(tip, tipType);
        } else {
            bean.setTip(tip);
            bean.setTipType(tipType);
        }
        mTipList.put(item.getItemId(), bean);
    }

    public void setItemHeight(int itemHeight) {
        mItemHeight = itemHeight;
    }

    protected void startEnterAnimation() {
        // The alpha animator from START_ALPHA to END_ALPHA is created once, then reused on every
        // later call.
        if (mEnterAnim == null) {
            mEnterAnim = ObjectAnimator.ofFloat(this, ALPHA, START_ALPHA, END_ALPHA);
            mEnterAnim.setInterpolator(new LinearInterpolator());
            mEnterAnim.setDuration(ACTIVE_ANIMATION_DURATION_MS);
        }
        mEnterAnim.start();
    }

    public void setPresenter(ColorNavigationPresenter presenter) {
        mPresenter = presenter;
    }

    void tryRestoreSelectedItemId(int itemId) {
        int size = mMenu.size();
        MenuItem item;
        // Only the first item with a matching id is used. An unknown id leaves the selection and
        // the checked state unchanged.
        for (int i = 0; i < size; i++) {
            item = mMenu.getItem(i);
            if (itemId == item.getItemId()) {
                mSelectedItemId = itemId;
                mSelectedItemPosition = i;
                item.setChecked(true);
                break;
            }
        }
    }

    public void updateMenuView() {
        final int menuSize = mMenu.size();
        // A null array or a changed menu size means the slots no longer line up with menu indices.
        if (mButtons == null || menuSize != mButtons.length) {
            // The size has changed. Rebuild menu view from scratch.
            buildMenuView();
            return;
        }
        MenuItem item;
        // The loop has no break, so if several items are checked, the last one becomes the
        // selection.
        for (int i = 0; i < menuSize; i++) {
            item = mMenu.getItem(i);
            if (item.isChecked()) {
                mSelectedItemId = item.getItemId();
                mSelectedItemPosition = i;
            }
        }
        for (int i = 0; i < menuSize; i++) {
            if (mButtons[i] != null) {
                // Suspension is turned on just for each rebinding call and turned off right after,
                // so it is never left on between buttons.
                mPresenter.setUpdateSuspended(true);
                mButtons[i].initialize((MenuItemImpl) mMenu.getItem(i), 0);
                mPresenter.setUpdateSuspended(false);
            }
        }
    }

    public void updateSelectPosition(MenuItem menuItem) {
        if (menuItem == null) {
            return;
        }
        // The previous position is saved before the search, so it is overwritten even when no item
        // matches.
        mPreviousSelectedPostion = mSelectedItemPosition;
        for (int i = 0; i < mMenu.size(); i++) {
            MenuItem item = mMenu.getItem(i);
            if (item.getItemId() == menuItem.getItemId()) {
                mSelectedItemPosition = i;
                return;
            }
        }
    }

    /**
     * Mutable pair of tip value and tip type stored per menu item id in mTipList.
     */
    private static class ItemTipBean {
        private int tip;
        private int tipType;

        public ItemTipBean(int tip, int tipType) {
            this.tip = tip;
            this.tipType = tipType;
        }

        public int getTip() {
            return tip;
        }

        public int getTipType() {
            return tipType;
        }

        public void setTip(int tip) {
            this.tip = tip;
        }

        public void setTipType(int tipType) {
            this.tipType = tipType;
        }
    }

}
