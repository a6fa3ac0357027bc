package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the bottom menus (options, finish). The menus are kept clear of the user insets (the
 * navigation bar) and raised by the margin offset.
 */
public class MenuLayout extends FrameLayout {
    private final Rect mUserInsets = new Rect();
    private int mMarginOffset = 0;

    public MenuLayout(Context context) {
        this(context, null);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMarginOffset(int offset) {
        mMarginOffset = offset;
        updatePadding();
    }

    public int getMarginOffset() {
        return mMarginOffset;
    }

    /**
     * A null rect clears the insets.
     */
    public void setUserInsets(Rect insets) {
        if (insets == null) {
            mUserInsets.setEmpty();
        } else {
            mUserInsets.set(insets);
        }
        updatePadding();
    }

    private void updatePadding() {
        setPadding(mUserInsets.left, getPaddingTop(), mUserInsets.right, mUserInsets.bottom + mMarginOffset);
    }
}
