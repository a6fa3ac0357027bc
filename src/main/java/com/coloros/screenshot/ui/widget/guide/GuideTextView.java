/*
 * Text view whose getResources() passes the framework Resources through
 * FontScaleLimiter.handleFontScale, so any lookup this view makes through getResources() gets
 * whatever that default method returns.
 */
package com.coloros.screenshot.ui.widget.guide;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.coloros.screenshot.screenshot.guide.FontScaleLimiter;

public class GuideTextView extends AppCompatTextView implements FontScaleLimiter {

    public GuideTextView(Context context) {
        super(context);
    }

    public GuideTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public Resources getResources() {
        return handleFontScale(super.getResources());
    }
}
