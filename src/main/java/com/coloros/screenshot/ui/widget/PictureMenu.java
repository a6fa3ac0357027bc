package com.coloros.screenshot.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Tool menu of an editor page (the crop page's revert, the mark page's undo and redo), shown
 * above the finish menu while the page is being edited.
 */
public class PictureMenu extends OptionsMenu {

    public PictureMenu(Context context) {
        this(context, null);
    }

    public PictureMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getClassName() {
        return "PictureMenu";
    }
}
