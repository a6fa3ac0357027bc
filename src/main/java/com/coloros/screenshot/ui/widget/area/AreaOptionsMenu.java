/*
 * Adapts the shared OptionsMenu for area capture. Each item view gets its own horizontally
 * centered row, and every item takes one of two text color lists chosen by its enabled state. Both
 * lists are loaded once in the constructor from the given context.
 */
package com.coloros.screenshot.ui.widget.area;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.lanmenix.talnoren.R;

/**
 * Options menu for Area capture.
 */
public class AreaOptionsMenu extends OptionsMenu {

    private final ColorStateList mNormalTextColors;
    private final ColorStateList mDisabledTextColors;

    public AreaOptionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        mNormalTextColors = context.getColorStateList(R.color.area_preview_options_text_color);
        mDisabledTextColors =
                context.getColorStateList(R.color.area_preview_options_disabled_text_color);
    }

    /**
     * Returns a new wrapper in place of the item view. The item is the wrapper's only child,
     * centered horizontally, and the wrapper uses the item's own context.
     */
    @Override
    protected View addNestingLayoutForItem(View view) {
        LinearLayout nestingLayout = new LinearLayout(view.getContext());
        nestingLayout.setOrientation(LinearLayout.HORIZONTAL);
        nestingLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        nestingLayout.addView(view);

        return nestingLayout;
    }

    @Override
    protected ColorStateList getTextColor(boolean isItemEnabled) {
        // Disabled items get the separate disabled color list rather than the normal list's
        // disabled state.
        return isItemEnabled ? mNormalTextColors : mDisabledTextColors;
    }
}
