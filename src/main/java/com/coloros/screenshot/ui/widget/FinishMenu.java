package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Menu of the finish actions (done, cancel). Disabled items are really disabled here. In auto
 * view mode (auto longshot page) the items are packed at the end edge instead of spread.
 */
public class FinishMenu extends OptionsMenu {
    private boolean mAutoViewMode = false;

    public FinishMenu(Context context) {
        this(context, null);
    }

    public FinishMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAutoViewMode(boolean autoViewMode) {
        mAutoViewMode = autoViewMode;
        requestLayout();
    }

    @Override
    protected boolean hasClickableDisabledItem() {
        return false;
    }

    @Override
    public String getClassName() {
        return "FinishMenu";
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!mAutoViewMode) {
            super.onLayout(changed, l, t, r, b);
            return;
        }
        final int contentHeight = b - t - getPaddingTop() - getPaddingBottom();
        final boolean rtl = isRtlLayout();
        int edge = rtl ? getPaddingLeft() : (r - l - getPaddingRight());
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            final int w = child.getMeasuredWidth();
            final int h = child.getMeasuredHeight();
            final int left = rtl ? edge : edge - w;
            final int top = getPaddingTop() + (contentHeight - h) / 2;
            child.layout(left, top, left + w, top + h);
            edge = rtl ? edge + w : edge - w;
        }
    }
}
