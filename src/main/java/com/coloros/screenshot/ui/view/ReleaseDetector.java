package com.coloros.screenshot.ui.view;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Release gesture detector
 */
public class ReleaseDetector {
    private final ReleaseListener listener;

    /**
     * ReleaseDetector
     * @param context Context
     * @param listener ReleaseListener
     */
    public ReleaseDetector(Context context, ReleaseListener listener) {
        this.listener = listener;
    }

    /**
     * handle touch event
     * @param event MotionEvent
     * @return whether handled
     */
    public boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        // Both UP and CANCEL count as a release, and the event is reported as handled even with no
        // listener. The listener's return value is ignored.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            if (listener != null) {
                listener.onRelease(event);
            }
            return true;
        }

        return false;
    }


    /**
     * ReleaseListener
     */
    public interface ReleaseListener {
        /**
         * release event happend.
         * @param event MotionEvent
         * @return whether handled
         */
        boolean onRelease(MotionEvent event);
    }
}
