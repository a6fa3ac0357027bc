/*
 * Button whose getResources() passes the framework Resources through
 * FontScaleLimiter.handleFontScale, so any lookup this view makes through getResources() gets
 * whatever that default method returns.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.coloros.screenshot.screenshot.guide.FontScaleLimiter;

public class GuideTextButton extends AppCompatButton implements FontScaleLimiter {
    public GuideTextButton(Context context) {
        super(context);
    }

    public GuideTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Resources getResources() {
        return handleFontScale(super.getResources());
    }
}
