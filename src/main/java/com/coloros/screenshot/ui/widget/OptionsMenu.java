package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;

import com.lanmenix.talnoren.R;

/**
 * Menu bar that spreads its items over equal cells in one row. Disabled items stay clickable
 * (noshot shows its reason) and only their colour tells the state.
 */
public class OptionsMenu extends BaseMenu {
    private final ColorStateList mTextColor;
    private final ColorStateList mDisabledTextColor;

    public OptionsMenu(Context context) {
        this(context, null);
    }

    public OptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextColor = context.getColorStateList(R.color.preview_options_text_color);
        mDisabledTextColor = context.getColorStateList(R.color.preview_options_disabled_text_color);
    }

    @Override
    protected ColorStateList getTextColor(boolean state) {
        return state ? mTextColor : mDisabledTextColor;
    }

    @Override
    protected int getMenuItemStyle() {
        return 0;
    }

    @Override
    protected boolean hasClickableDisabledItem() {
        return true;
    }

    @Override
    public String getClassName() {
        return "OptionsMenu";
    }

    protected int getVisibleCount() {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int count = getVisibleCount();
        final int cell = (count > 0) ? (width - getPaddingLeft() - getPaddingRight()) / count : 0;
        final int childWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(cell, 0), MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec,
                    getPaddingTop() + getPaddingBottom(), LayoutParams.WRAP_CONTENT));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getVisibleCount();
        if (count == 0) {
            return;
        }
        final int cell = (r - l - getPaddingLeft() - getPaddingRight()) / count;
        final int contentHeight = b - t - getPaddingTop() - getPaddingBottom();
        final boolean rtl = isRtlLayout();
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final int slot = rtl ? (count - 1 - index) : index;
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();
            final int left = getPaddingLeft() + slot * cell + (cell - w) / 2;
            final int top = getPaddingTop() + (contentHeight - h) / 2;
            child.layout(left, top, left + w, top + h);
            index++;
        }
    }
}
