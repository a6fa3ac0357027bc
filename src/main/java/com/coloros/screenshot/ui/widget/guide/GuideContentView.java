/*
 * Concrete guide page that supplies the page_guide_content layout to BaseGuideContentView and
 * keeps its default repeat delay and immediate first start.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmenix.talnoren.R;

public class GuideContentView extends BaseGuideContentView {

    public GuideContentView(Context context) {
        this(context, null);
    }

    public GuideContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuideContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public GuideContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getWidgetLayout() {
        // Called from the base constructor, so it returns a constant without touching instance
        // state.
        return R.layout.page_guide_content;
    }

    @Override
    public String getClassName() {
        // This literal becomes part of the log tag.
        return "GuideContentView";
    }
}
