/*
 * A guide content view that gives the base guide view its layout resource and a class-name string.
 * All four constructors pass straight to the matching base constructor, so any other behaviour
 * comes from the base class.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmenix.talnoren.R;

public class PanelGuideContentView extends BaseGuideContentView {
    public PanelGuideContentView(Context context) {
        super(context);
    }

    public PanelGuideContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PanelGuideContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PanelGuideContentView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.panel_guide_content;
    }

    @Override
    public String getClassName() {
        return "PanelGuideContentView";
    }

}
