/*
 * Frame layout that takes every touch gesture for itself and keeps a screen-shaped size. It
 * intercepts from the first event, so its children receive no touches, and it reports every event
 * as handled. After normal measuring, it replaces the height with the measured width times the
 * real screen's height-to-width ratio.
 */
package com.coloros.screenshot.ui.drag;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;

public class CustomFrameLayout extends FrameLayout {
    public CustomFrameLayout(Context context) {
        super(context);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from ACTION_DOWN onward routes each event here instead of to any child.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        super.onTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming here even when the base class did
        // not handle it.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Point point = CaptureFloatUtils.getRealScreenSize(mContext);
        int measuredWidth = getMeasuredWidth();
        // Example: width 540 on a 1080x2400 screen gives scale 0.5 and height 1200, whatever the
        // height spec asked for.
        float scale = (float) measuredWidth / point.x;
        int height = (int) (point.y * scale);
        setMeasuredDimension(measuredWidth, height);
    }
}
