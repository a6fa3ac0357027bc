package com.oppo.cobox.render;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Reports hover movements and hover exits to a listener. Other events are not consumed.
 */
public class HoverDetector {
    private OnHoverListener mOnHoverListener = null;

    public HoverDetector(Context context, OnHoverListener onHoverListener) {
        mOnHoverListener = onHoverListener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (mOnHoverListener == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_MOVE) {
            return mOnHoverListener.onHover(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_HOVER_EXIT) {
            return mOnHoverListener.onHoverLeave(event.getX(), event.getY());
        }
        return false;
    }

    public interface OnHoverListener {
        public boolean onHover(float x, float y);

        public boolean onHoverLeave(float x, float y);
    }
}
