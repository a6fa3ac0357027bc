package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;
import com.android.internal.view.menu.MenuView;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu View base ui Base class
 */
public abstract class BaseMenu extends ViewGroup implements MenuView, NameProvider {

    /**
     * TAG
     */
    protected final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private int mPointerId = -1;
    private ItemClickListener mOnItemClickListener = null;
    private OnPrepareMenuListener mOnPrepareMenuListener = null;
    private MenuBuilder mMenu;
    private MenuInflater mMenuInflater;
    private int mTextPadding;
    private int mDrawablePadding;
    private boolean mIsGroupEnabled = true;
    private volatile VisibilityListener mVisibilityListener = null;

    /**
     * Position
     */
    protected enum Position {

        /**
         * POSITION_LEFT
         */
        POSITION_LEFT,

        /**
         * POSITION_RIGHT
         */
        POSITION_RIGHT,

        /**
         * POSITION_NONE
         */
        POSITION_NONE
    }

    /**
     * ItemClickListener
     */
    public interface ItemClickListener {
        /**
         * onItemClick happend
         * @param item MenuItem
         */
        void onItemClick(MenuItem item);
    }

    /**
     * OnPrepareMenuListener
     */
    public interface OnPrepareMenuListener {
        /**
         * onPrepareMenu happend
         * @param menu Menu
         */
        void onPrepareMenu(Menu menu);
    }

    /**
     * VisibilityListener
     */
    public interface VisibilityListener {
        /**
         * onVisibilityChanged happend
         * @param visibility the new visibility, one of [View.VISIBLE]
         * , [View.INVISIBLE] or [View.GONE].
         */
        void onVisibilityChanged(int visibility);
    }

    /**
     * OnMenuItemClickListener
     */
    private class OnMenuItemClickListener implements View.OnClickListener {
        private final MenuItem mItem;

        /**
         * OnMenuItemClickListener
         * @param item MenuItem
         */
        public OnMenuItemClickListener(MenuItem item) {
            mItem = item;
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mItem);
            }
        }
    }

    /**
     * LayoutParams
     */
    public static class LayoutParams extends MarginLayoutParams {
        /**
         * LayoutParams
         *
         * @param c     Context
         * @param attrs AttributeSet
         */
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        /**
         * LayoutParams
         *
         * @param width  int
         * @param height int
         */
        public LayoutParams(int width, int height) {
            super(width, height);
        }

        /**
         * LayoutParams
         *
         * @param source LayoutParams
         */
        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        /**
         * LayoutParams
         *
         * @param source MarginLayoutParams
         */
        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }

    /**
     * BaseMenu
     *
     * @param context Context
     */
    public BaseMenu(Context context) {
        super(context);
        init(context);
    }

    /**
     * BaseMenu
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public BaseMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * BaseMenu
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr int
     */
    public BaseMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mMenu = new MenuBuilder(context);
        mMenuInflater = new MenuInflater(context);

        Resources resources = context.getResources();
        mTextPadding = resources.getDimensionPixelSize(R.dimen.options_padding_spacing);
        mDrawablePadding = resources.getDimensionPixelSize(R.dimen.options_padding_drawable);
    }

    /**
     * Tracks the pointer that started the gesture. Any later event whose action pointer differs is
     * treated as multi-touch.
     */
    private boolean isMultiTouchEvent(MotionEvent ev) {
        // Multi-touch is not allowed
        final int index = ev.getActionIndex();
        final int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mPointerId = ev.getPointerId(index);
            return false;
        } else {
            return (mPointerId != ev.getPointerId(index));
        }
    }

    /**
     * get the text enabled mode
     *
     * @param state enabled or disabled
     * @return the ColorStateList
     */
    protected abstract ColorStateList getTextColor(boolean state);

    /**
     * add MenuItem
     *
     * @param item The menuItem to be added
     * @return the View
     */
    protected View addMenuItemView(MenuItemImpl item) {
        return addMenuItemView(item, Position.POSITION_NONE);
    }

    /**
     * add MenuItem
     *
     * @param views The MenuItem list to be added
     */
    protected void addMenuItemViews(List<MenuItemImpl> views) {
        final int size = views.size();
        for (int i = 0; i < size; i++) {
            addMenuItemView(views.get(i));
        }
    }

    /**
     * isRtlLayout
     *
     * @return rtl or not
     */
    protected boolean isRtlLayout() {
        final int layoutDir = getLayoutDirection();
        return (layoutDir == LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void initialize(MenuBuilder menu) {
        // empty body
    }

    /**
     * dispatchTouchEvent if is multitouch, not allow second touch
     *
     * @param ev MotionEvent
     * @return true handled, or false
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Extra-pointer events are consumed and never reach child items.
        if (isMultiTouchEvent(ev)) {
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, getClassName() + " : isMultiTouchEvent");
            return true;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reload the menu text
     */
    public void loadItems() {
        removeAllViews();

        final ArrayList<MenuItemImpl> items = mMenu.getVisibleItems();
        addMenuItemViews(items);
    }

    @Override
    public int getWindowAnimations() {
        return 0;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mVisibilityListener != null) {
            mVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * update
     *
     * @param menuResId the menu resource id
     */
    public void update(int menuResId) {
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, getClassName() + " : update");
        mMenu.clear();
        mMenuInflater.inflate(menuResId, mMenu);
        if (mOnPrepareMenuListener != null) {
            mOnPrepareMenuListener.onPrepareMenu(mMenu);
        }
        loadItems();
    }

    /**
     * setGroupEnabled
     *
     * @param groupEnabled the new groupEnable
     */
    public void setGroupEnabled(boolean groupEnabled) {
        mIsGroupEnabled = groupEnabled;
    }

    /**
     * setOnItemClickListener
     *
     * @param listener ItemClickListener
     */
    public void setOnItemClickListener(ItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * setOnPrepareMenuListener
     *
     * @param listener OnPrepareMenuListener
     */
    public void setOnPrepareMenuListener(OnPrepareMenuListener listener) {
        mOnPrepareMenuListener = listener;
    }

    /**
     * setOnVisibilityChangedListener
     *
     * @param listener VisibilityListener
     */
    public void setOnVisibilityChangedListener(VisibilityListener listener) {
        mVisibilityListener = listener;
    }

    /**
     * getMenu
     *
     * @return Menu
     */
    public Menu getMenu() {
        return mMenu;
    }

    /**
     * getClassName
     *
     * @return class name
     */
    @Override
    public abstract String getClassName();

    /**
     * isLandscape
     *
     * @return is or not
     */
    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * addMenuItemView
     *
     * @param item The menuItem to be added
     * @param textPos return Position
     * @return the View added
     */
    protected View addMenuItemView(MenuItemImpl item, Position textPos) {
        Context context = getContext();
        CharSequence title = item.getTitle();
        final Drawable drawable = item.getIcon();

        View itemView;
        // An item needs a title or an icon; with neither it throws. With no title it becomes an
        // ImageView.
        if (TextUtils.isEmpty(title)) {
            if (drawable == null) {
                throw new IllegalArgumentException("No title or icon in menu item :" + item);
            }
            ImageView imageView = new ImageView(context, null, 0, getMenuItemStyle());
            itemView = imageView;
            imageView.setImageDrawable(drawable);

            // Items are enabled from the menu only when disabled items need not stay clickable or
            // the group is disabled. Otherwise the view stays enabled and only its colour shows
            // the state.
            if (!hasClickableDisabledItem() || !mIsGroupEnabled) {
                imageView.setEnabled(item.isEnabled());
            }
        } else {
            TextView textView = new TextView(context, null, 0, getMenuItemStyle());
            itemView = textView;
            textView.setText(item.getTitle());
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // This start alignment is replaced by every listed position, so it stays only for a
            // value with no case.
            textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
            switch (textPos) {
                case POSITION_NONE:
                    textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    break;
                case POSITION_LEFT:
                    textView.setTextAlignment(isRtlLayout() ? View.TEXT_ALIGNMENT_TEXT_END :
                            View.TEXT_ALIGNMENT_TEXT_START);
                    break;
                case POSITION_RIGHT:
                    textView.setTextAlignment(isRtlLayout() ? View.TEXT_ALIGNMENT_TEXT_START :
                            View.TEXT_ALIGNMENT_TEXT_END);
                    break;
                default:
                    break;
            }

            if (drawable != null) {
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                textView.setCompoundDrawablePadding(mDrawablePadding);
            }

            if (!hasClickableDisabledItem() || !mIsGroupEnabled) {
                textView.setEnabled(item.isEnabled());
            } else {
                ColorStateList textColor = getTextColor(item.isEnabled());
                if (textColor != null) {
                    textView.setTextColor(textColor);
                }
            }
        }

        final int padding = mTextPadding;
        itemView.setPadding(padding, padding, padding, padding);
        // save the MenuItem
        itemView.setOnClickListener(new OnMenuItemClickListener(item));
        // The view id equals the menu item id, so callers can find an item's view by that id.
        itemView.setId(item.getItemId());

        // A subclass may wrap the item in another view, but the returned view is always the bare
        // item.
        addView(addNestingLayoutForItem(itemView), generateDefaultLayoutParams());
        return itemView;
    }

    /**
     * get menu item style
     *
     * @return menu item style
     */
    protected abstract int getMenuItemStyle();

    /**
     * is support disableItem clicked or not
     *
     * @return return true if support disableItem clicked, otherwise return false.
     */
    protected abstract boolean hasClickableDisabledItem();

    /**
     * addNestingLayoutForItem
     *
     * @param view View
     * @return View
     */
    protected View addNestingLayoutForItem(View view) {
        return view;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only this class's LayoutParams are accepted; any others are converted by the usual
        // ViewGroup path.
        return p instanceof LayoutParams;
    }
}
