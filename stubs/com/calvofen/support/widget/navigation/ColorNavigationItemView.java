// Stand-in for the vendor UI-library view ColorNavigationItemView: one item (icon, title and an
// optional tip badge) of ColorNavigationMenuView. Written from the menu view's calls; tip type 0
// hides the badge, 1 shows a dot, any other type shows the tip number.
package com.calvofen.support.widget.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

public class ColorNavigationItemView extends FrameLayout implements MenuView.ItemView {
    private static final int TIP_HIDDEN = 0;
    private static final int TIP_DOT = 1;
    private static final long TEXT_ANIM_DURATION = 100;
    private static final float TEXT_UNSELECTED_SCALE = 0.9f;

    private final ImageView mIcon;
    private final TextView mLabel;
    private final TextView mTips;
    private ColorStateList mIconTint;
    private MenuItemImpl mItemData;
    private int mItemPosition = -1;

    public ColorNavigationItemView(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setSingleLine(true);
        content.addView(mIcon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        content.addView(mLabel, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mTips = new TextView(context);
        mTips.setTextColor(0xFFFFFFFF);
        mTips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        mTips.setGravity(Gravity.CENTER);
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(0xFFFF3B30);
        badge.setCornerRadius(1000);
        mTips.setBackground(badge);
        mTips.setVisibility(View.GONE);
        addView(mTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    @Override
    public void initialize(MenuItemImpl itemData, int menuType) {
        mItemData = itemData;
        setCheckable(itemData.isCheckable());
        setChecked(itemData.isChecked());
        setEnabled(itemData.isEnabled());
        setIcon(itemData.getIcon());
        setTitle(itemData.getTitle());
        setId(itemData.getItemId());
        setVisibility(itemData.isVisible() ? View.VISIBLE : View.GONE);
    }

    @Override
    public MenuItemImpl getItemData() {
        return mItemData;
    }

    @Override
    public void setTitle(CharSequence title) {
        mLabel.setText(title);
        setContentDescription(title);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mIcon.setEnabled(enabled);
        mLabel.setEnabled(enabled);
    }

    @Override
    public void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        setSelected(checked);
        mIcon.setSelected(checked);
        mLabel.setSelected(checked);
        mLabel.setScaleX(checked ? 1f : TEXT_UNSELECTED_SCALE);
        mLabel.setScaleY(checked ? 1f : TEXT_UNSELECTED_SCALE);
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public void setIcon(Drawable icon) {
        if (icon != null) {
            icon = icon.mutate();
            icon.setTintList(mIconTint);
        }
        mIcon.setImageDrawable(icon);
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    public void setIconTintList(ColorStateList tint) {
        mIconTint = tint;
        if (mItemData != null) {
            setIcon(mItemData.getIcon());
        }
    }

    public void setTextColor(ColorStateList color) {
        if (color != null) {
            mLabel.setTextColor(color);
        }
    }

    /** Size in pixels; 0 keeps the default. */
    public void setTextSize(int size) {
        if (size > 0) {
            mLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public void setItemBackground(int backgroundRes) {
        setBackground(backgroundRes == 0 ? null : getContext().getDrawable(backgroundRes));
    }

    public void setItemPosition(int position) {
        mItemPosition = position;
    }

    public int getItemPosition() {
        return mItemPosition;
    }

    public void setTipsView(int tip, int tipType) {
        if (tipType == TIP_HIDDEN) {
            mTips.setVisibility(View.GONE);
            return;
        }
        int dot = Math.round(6 * getResources().getDisplayMetrics().density);
        if (tipType == TIP_DOT) {
            mTips.setText(null);
            mTips.setMinWidth(dot);
            mTips.setMinHeight(dot);
        } else {
            mTips.setText(String.valueOf(tip));
            mTips.setPadding(dot / 2, 0, dot / 2, 0);
        }
        mTips.setVisibility(View.VISIBLE);
    }

    public void startTextEnterAnimation() {
        mLabel.animate().scaleX(1f).scaleY(1f).setDuration(TEXT_ANIM_DURATION).start();
    }

    public void startTextExitAnimation() {
        mLabel.animate().scaleX(TEXT_UNSELECTED_SCALE).scaleY(TEXT_UNSELECTED_SCALE)
                .setDuration(TEXT_ANIM_DURATION).start();
    }
}
