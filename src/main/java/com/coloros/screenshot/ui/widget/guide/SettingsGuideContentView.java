/*
 * A settings guide content view that gives the base guide view its layout, a class-name string, a
 * delay before playing, and the integer resource for the repeat delay. The shorter constructors
 * fill in null attributes and zero styles, and end in the four-argument one.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.util.AttributeSet;

import com.lanmenix.talnoren.R;

public class SettingsGuideContentView extends BaseGuideContentView {
    public SettingsGuideContentView(Context context) {
        this(context, null);
    }

    public SettingsGuideContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SettingsGuideContentView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    public SettingsGuideContentView(
            Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected int getWidgetLayout() {
        return R.layout.setting_guide_content;
    }

    @Override
    public String getClassName() {
        return "SettingsGuideContentView";
    }

    @Override
    protected boolean delayBeforeStartPlay() {
        return true;
    }

    @Override
    protected int getAnimRepeatDelayConfig() {
        // This returns the resource id, not the delay value; the caller reads the value.
        return R.integer.setting_anim_repeat_delay;
    }

}
