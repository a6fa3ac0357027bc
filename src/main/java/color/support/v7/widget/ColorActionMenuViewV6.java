/*
 * Lays out action-bar menu items either packed together from the start edge or split across the
 * bar, and shows overflow items in a ColorPopupListWindow. onMeasure picks the mode on each pass:
 * packed unless the parent Toolbar reports a centered-title style, in which case the first child
 * is pinned to the start edge and the rest are packed against the end edge. onLayout places
 * children according to that flag, and uses the base layout when more than five children are
 * visible. The menu reference, set through initialize or getMenu, is shared by measuring, the
 * overflow click handler and setOverflowReserved, which refreshes an open popup.
 */
package color.support.v7.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.ViewUtils;
import androidx.core.view.ViewCompat;

import com.calvofen.support.widget.popupwindow.ColorPopupListWindow;
import com.calvofen.support.widget.popupwindow.PopupListItem;

import java.util.ArrayList;
import java.util.List;

public class ColorActionMenuViewV6 extends ActionMenuView {
    private static final String TAG = "ColorActionMenuView";
    /**
     * Used as the popup label when a menu item's title is null, so PopupListItem is never given
     * null text.
     */
    private static final String EMPTY_TITLE = "";
    /**
     * Compared with child.getClass().getName() in addView; a match is what marks a child as the
     * overflow button and gives it the popup click handler.
     */
    private static final String OVER_FLOW_MENU_CLASS = "androidx.appcompat.widget.ActionMenuPresenter$OverflowMenuButton";
    /**
     * When more visible children than this exist, onLayout skips the custom placement, although
     * onMeasure still reports the custom width.
     */
    private static final int MAX_MENU_ITEM_COUNT = 5;
    /**
     * Scratch reference reused while converting non-action items into popup rows; it holds
     * whichever item was converted last.
     */
    private MenuItemImpl mMenuItem;

    /**
     * Created together with mOverflowPopup, so it is non-null whenever the popup is; after each
     * rebuild, entry i corresponds to non-action item i.
     */
    private ArrayList mOverflowItems;

    /**
     * Created on the first overflow-button click and kept for later clicks and for refreshes in
     * setOverflowReserved.
     */
    public ColorPopupListWindow mOverflowPopup;
    private MenuBuilder mMenu = null;
    private List<Class<?>> mPresenterClasses = new ArrayList<Class<?>>();
    
    /**
     * Recomputed at the start of every onMeasure that has a menu. True packs all children from the
     * start edge; false pins index 0 to the start edge and packs the others against the end edge.
     * onLayout reads the value left by the latest measure.
     */
    private boolean mIsSameSide = true;

    /**
     * Extra inset added to the pinned index-0 child in split mode when it is a TextView with text.
     */
    private int mMenuViewPadding = 0;
    /**
     * Minimum width applied to the overflow button in addView.
     */
    private int mOverFlowMinWidth;
    /**
     * Extra space for a text item at the end of a row: added to the packed width when the last
     * visible child has text, and in split mode used to shift the highest-index visible text item
     * inward.
     */
    private int mTextExtarPadding;
    /**
     * Gap between consecutive visible children in both layout modes, counted once per gap in the
     * packed width.
     */
    private int mItemSpacing;

    public ColorActionMenuViewV6(Context context) {
        this(context, null);
    }

    public ColorActionMenuViewV6(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuViewPadding = getResources().getDimensionPixelSize(resources.DimenRes.color_actionbar_menuview_padding);
        mOverFlowMinWidth = getResources().getDimensionPixelSize(resources.DimenRes.color_action_menu_item_min_width);
        mTextExtarPadding = getResources().getDimensionPixelSize(resources.DimenRes.color_action_menu_text_extra_padding);
        mItemSpacing = getResources()
                .getDimensionPixelSize(resources.DimenRes.color_actionbar_menuitemview_item_spacing);
    }

    /**
     * Measures a child against the parent spec minus this view's horizontal padding, the child's
     * margins and the width already used. It returns the measured width plus both horizontal
     * margins so that callers can add up widths; for example, a child 48 wide with margins of 4
     * and 4 returns 56.
     */
    private int measureChildCollapseMargins(View child, int parentWidthMeasureSpec, int widthUsed,
            int parentHeightMeasureSpec, int heightUsed) {
        final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
        final int horizontalMargin = lp.leftMargin + lp.rightMargin;
        child.measure(getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + horizontalMargin + widthUsed, lp.width),
                getChildMeasureSpec(parentHeightMeasureSpec,
                        getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin + heightUsed, lp.height));
        return child.getMeasuredWidth() + horizontalMargin;
    }
    
    /**
     * Every child has long presses consumed, haptic feedback turned off and a rounded ripple
     * background set before it is added. Only the overflow button also gets full height, a minimum
     * width and the popup click handler.
     */
    @Override
    public void addView(final View child, int index, ViewGroup.LayoutParams params) {

        // Consume long clicks so the default long-press handling does not run.
        child.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        child.setHapticFeedbackEnabled(false);

        int radius = getResources()
                .getDimensionPixelSize(resources.DimenRes.color_toolbar_menu_bg_radius);
        child.setBackground(com.calvofen.support.RippleDrawableUtil.getRippleDrawable(getContext(),
                resources.DrawableRes.color_toolbar_menu_bg, radius));

        if (child.getClass().getName().equals(OVER_FLOW_MENU_CLASS)) {
            // Writes into the passed params before super.addView, so the new height is in place
            // when the child is attached.
            params.height = LayoutParams.MATCH_PARENT;
            child.setMinimumWidth(mOverFlowMinWidth);
            // With the touch listener cleared, touches go to the button's own touch handling,
            // which fires the click listener set below.
            child.setOnTouchListener(null);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup and its row list are created together on the first click and
                    // reused afterwards.
                    if (mOverflowPopup == null) {
                        mOverflowPopup = new ColorPopupListWindow(getContext());
                        mOverflowPopup.setDismissTouchOutside(true);
                        mOverflowItems = new ArrayList();
                    }
                    // Rows are rebuilt from the menu's current non-action items on every click. If
                    // mMenu is null, the cleared list is not refilled and the popup is shown
                    // without a new item list.
                    mOverflowItems.clear();
                    if (null != mMenu) {
                        for (int i = 0; i < mMenu.getNonActionItems().size(); i++) {
                            mMenuItem = (MenuItemImpl) mMenu.getNonActionItems().get(i);
                            // Items with an icon become icon-plus-title rows and the others become
                            // title-only rows; both kinds carry the item's enabled state.
                            if (mMenuItem.getIcon() != null) {
                                mOverflowItems
                                        .add(i, new PopupListItem(mMenuItem.getIcon(),
                                                (mMenuItem.getTitle() != null ? mMenuItem
                                                        .getTitle().toString()
                                                        : EMPTY_TITLE), mMenuItem
                                                        .isEnabled()));
                            } else {
                                mOverflowItems.add(i, new PopupListItem(
                                        (mMenuItem.getTitle() != null ? mMenuItem.getTitle()
                                                .toString() : EMPTY_TITLE), mMenuItem.isEnabled()));
                            }
                        }
                        mOverflowPopup.setItemList(mOverflowItems);
                        mOverflowPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                                // A row position maps straight to a non-action item index because
                                // the rows were added in that order.
                                mMenu.performItemAction(mMenu.getNonActionItems().get(
                                        position), 0);
                                mOverflowPopup.dismiss();
                            }
                        });
                    }
                    // Anchors the popup to the overflow button that was clicked.
                    mOverflowPopup.show(child);
                }
            });
        }

        super.addView(child, index, params);
    }
    
    /**
     * Stores the menu so that onMeasure switches to custom sizing and the overflow handler can
     * read its non-action items.
     */
    @Override
    public void initialize(MenuBuilder menu) {
        mMenu = menu;
        super.initialize(menu);
    }

    /**
     * Places visible children, vertically centered, according to mIsSameSide from the latest
     * measure; GONE children are skipped and add no spacing.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        int visibleCount = 0;
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i).getVisibility() != View.GONE) {
                visibleCount += 1;
            }
        }

        if (visibleCount > MAX_MENU_ITEM_COUNT) {
            super.onLayout(changed, l, t, r, b);
            return;
        }

        boolean isRtl = ViewUtils.isLayoutRtl(this);
        final int menuBottom = b - t;
        int delta = 0;
        if (mIsSameSide) {
            if (isRtl) {
                // Packed RTL mirrors the LTR case from the right edge inward, so index 0 sits
                // rightmost.
                int menuRightPos = getWidth() - getPaddingRight();

                for (int i = 0; i < childCount; i++) {
                    final View view = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) view.getLayoutParams();
                    if (view.getVisibility() != GONE) {
                        int vStartPos = menuRightPos - lp.rightMargin;
                        int vWidth = view.getMeasuredWidth();
                        // Integer halves center the child; for example, a bar height of 56 and a
                        // child height of 41 give a top of 28 - 20 = 8.
                        int vTop = menuBottom / 2 - view.getMeasuredHeight() / 2;
                        view.layout(vStartPos - vWidth, vTop, vStartPos,
                                vTop + view.getMeasuredHeight());

                        menuRightPos = vStartPos - vWidth - lp.leftMargin - mItemSpacing;
                    }
                }
            } else {
                // In packed LTR, children go in index order from the left padding; each starts at
                // the running position plus its left margin, and the position then advances by
                // width, right margin and spacing. With no padding or margins, widths 48 and 60
                // and spacing 8, the children span 0–48 and 56–116.
                int menuLeftPos = getPaddingLeft();
                for (int i = 0; i < childCount; i++) {
                    final View view = getChildAt(i);

                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) view.getLayoutParams();
                    if (view.getVisibility() != GONE) {
                        int vStartPos = menuLeftPos + lp.leftMargin;
                        int vWidth = view.getMeasuredWidth();
                        int vTop = menuBottom / 2 - view.getMeasuredHeight() / 2;
                        view.layout(vStartPos, vTop, vStartPos + vWidth,
                                vTop + view.getMeasuredHeight());

                        menuLeftPos = vStartPos + vWidth + lp.rightMargin + mItemSpacing;
                    }
                }
            }
        } else {
            if (isRtl) {
                // Split RTL walks children from last to first and packs them from the left edge,
                // except index 0, which is pinned to the right edge.
                int menuRightPos = getPaddingLeft();
                boolean isFirstVisibleItem = true;

                for (int i = childCount - 1; i >= 0; i--) {
                    final View view = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) view.getLayoutParams();
                    if (view.getVisibility() != GONE) {
                        int vStartPos = menuRightPos + lp.leftMargin;

                        // Only the first visible child met in this reverse walk, the highest
                        // visible index, gets the text padding, and only when it is a TextView
                        // with non-empty text.
                        if (isFirstVisibleItem) {
                            if (view instanceof TextView) {
                                final TextView child = (TextView) view;
                                if (!TextUtils.isEmpty(child.getText())) {
                                    vStartPos += mTextExtarPadding;
                                }
                            }
                            isFirstVisibleItem = false;
                        }

                        int vWidth = view.getMeasuredWidth();
                        int vTop = menuBottom / 2 - view.getMeasuredHeight() / 2;

                        // Index 0 is pinned only when more than one child is visible; when it is
                        // alone it is packed like the others, and a GONE index 0 means no child is
                        // pinned.
                        if (i == 0 && visibleCount > 1) {
                            // The pinned child's right side sits at the width minus right padding
                            // and margin; for example, width 400, no padding or margin and child
                            // width 60 give a left of 340, moved further left by mMenuViewPadding
                            // for a text child.
                            delta = getWidth() - getPaddingRight() - lp.rightMargin - vWidth;
                            if (view instanceof TextView) {
                                TextView child = (TextView) view;
                                if (!TextUtils.isEmpty(child.getText())) {
                                    delta -= mMenuViewPadding;
                                }
                            }
                            view.layout(delta, vTop, vWidth + delta,
                                    vTop + view.getMeasuredHeight());
                        } else {
                            view.layout(vStartPos, vTop, vStartPos + vWidth,
                                    vTop + view.getMeasuredHeight());

                            menuRightPos = vStartPos + vWidth + lp.rightMargin + mItemSpacing;
                        }
                    }
                }
            } else {
                // Split LTR packs the higher-index children leftward from the right padding and
                // pins index 0 at the left padding plus its margin.
                int menuRightPos = getWidth() - getPaddingRight();
                int vStartPos = 0;
                boolean isFirstVisibleItem = true;

                for (int i = childCount - 1; i >= 0; i--) {
                    final View view = getChildAt(i);
                    final ActionMenuView.LayoutParams lp = (ActionMenuView.LayoutParams) view.getLayoutParams();
                    if (view.getVisibility() != GONE) {
                        vStartPos = menuRightPos - lp.rightMargin;

                        if (isFirstVisibleItem) {
                            if (view instanceof TextView) {
                                final TextView child = (TextView) view;
                                if (!TextUtils.isEmpty(child.getText())) {
                                    vStartPos -= mTextExtarPadding;
                                }
                            }
                            isFirstVisibleItem = false;
                        }

                        int vWidth = view.getMeasuredWidth();
                        int vTop = menuBottom / 2 - view.getMeasuredHeight() / 2;

                        if (i == 0 && visibleCount > 1) {
                            // For example, a left padding of 0, a margin of 4 and mMenuViewPadding
                            // of 12 put a text child's left edge at 16.
                            delta = getPaddingLeft() + lp.leftMargin;
                            if (view instanceof TextView) {
                                TextView child = (TextView) view;
                                if (!TextUtils.isEmpty(child.getText())) {
                                    delta += mMenuViewPadding;
                                }
                            }
                            view.layout(delta, vTop, vWidth + delta, vTop + view.getMeasuredHeight());
                        } else {
                            view.layout(vStartPos - vWidth, vTop, vStartPos,
                                    vTop + view.getMeasuredHeight());

                            menuRightPos = vStartPos - vWidth - lp.leftMargin - mItemSpacing;
                        }
                    }
                }
            }
        }
    }

    /**
     * Without a menu the base measuring is used. With one, horizontal padding is zeroed and every
     * child is measured in index order, and the height always takes the spec size. In packed mode
     * the reported width shrinks to the content, while in split mode it is the full spec width.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (null == mMenu) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            mIsSameSide = true;
            // Split mode is chosen only when the direct parent is this package's Toolbar and it
            // reports the centered-title style; any other parent keeps packed mode.
            if (getParent() instanceof Toolbar) {
                if(((Toolbar)getParent()).getIsTitleCenterStyle()){
                    mIsSameSide = false;
                }
            }
            // Remove the horizontal padding before measuring the children.
            this.setPadding(0, this.getPaddingTop(), 0, this.getPaddingBottom());

            boolean isRtl  = (ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL);
            
            final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int widthPadding = 0;
            final int widthUsed = 0;

            // widthPadding is the running total of child widths with margins and is passed as each
            // child's used width, so later children get only the remaining space; the height used
            // is always 0.
            for (int i = 0; i < getChildCount(); i++) {  
                widthPadding += measureChildCollapseMargins(getChildAt(i), widthMeasureSpec,
                        widthPadding,
                        heightMeasureSpec, widthUsed);
            }
            
            int barWidthSize = widthSize;
            if (mIsSameSide) {
                int count = getChildCount();
                if (count > 0) {
                    int visibleChildNum = 0;
                    int lastIndex = -1;
                    for (int i = 0; i < count; i++) {
                        final View v = getChildAt(i);
                        if (v.getVisibility() != GONE) {
                            visibleChildNum++;
                            lastIndex = i;
                        }
                    }
                    // The packed width adds one spacing per gap between visible children, plus the
                    // text padding when the last visible child shows text. For widths 48 and 60
                    // with margins, spacing 8 and an extra padding of 12, the width is 48 + 60 + 8
                    // + 12 = 128.
                    widthPadding += (visibleChildNum - 1) * mItemSpacing;

                    if (lastIndex != -1) {
                        View childView = getChildAt(lastIndex);
                        if (childView instanceof TextView) {
                            TextView tv = (TextView) childView;
                            if (!TextUtils.isEmpty(tv.getText())) {
                                widthPadding += mTextExtarPadding;
                            }
                        }
                    }
                    barWidthSize = widthPadding;
                } else {
                    // With no children at all, packed mode measures to zero width.
                    barWidthSize = 0;
                }
                if(isRtl){
                    this.setPadding(this.getPaddingLeft(), this.getPaddingTop(), 0,
                            this.getPaddingBottom());
                }
            }
            setMeasuredDimension(barWidthSize, heightSize);
        }
    }

    /**
     * After the base class updates, an overflow popup that is currently showing is refreshed in
     * place. Its rows are rebuilt from the non-action items; the popup is dismissed when none
     * remain, or re-measured and resized when some do.
     */
    @Override
    public void setOverflowReserved(boolean reserved) {
        super.setOverflowReserved(reserved);
        if (null != mOverflowPopup && mOverflowPopup.isShowing()) {
            mOverflowItems.clear();
            if( mMenu.getNonActionItems().size() == 0) {
                ((BaseAdapter) mOverflowPopup.getListView().getAdapter()).notifyDataSetChanged();
                mOverflowPopup.dismiss();
            }else {
                for (int i = 0; i < mMenu.getNonActionItems().size(); i++) {
                    mMenuItem = (MenuItemImpl) mMenu.getNonActionItems().get(i);
                    if (mMenuItem.getIcon() != null) {
                        mOverflowItems.add(i, new PopupListItem(mMenuItem.getIcon(),
                                (mMenuItem.getTitle() != null ? mMenuItem.getTitle().toString() : EMPTY_TITLE), mMenuItem
                                        .isEnabled()));
                    } else {
                        mOverflowItems.add(i, new PopupListItem((mMenuItem.getTitle() != null ? mMenuItem
                                .getTitle().toString() : EMPTY_TITLE), mMenuItem.isEnabled()));
                    }
                }
                ((BaseAdapter) mOverflowPopup.getListView().getAdapter()).notifyDataSetChanged();
                // Re-measuring before update lets the shown popup take the size that fits the new
                // rows.
                mOverflowPopup.measurePopupWindow();
                mOverflowPopup.update(mOverflowPopup.getWidth(), mOverflowPopup.getHeight());
            }
        }
    }

    /**
     * Caches the menu returned by the base class. Besides initialize, this is the way mMenu
     * becomes non-null and the custom measuring in onMeasure starts.
     */
    @Override
    public Menu getMenu() {
        mMenu = (MenuBuilder) super.getMenu();
        return mMenu;
    }

}
