/*
 * Passes each touch event to three detectors that share one OperationListener: a
 * ScaleGestureDetector, a GestureDetector and a ReleaseDetector. The listener must therefore
 * implement all three listener interfaces.
 */
package com.coloros.screenshot.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * all gesture pretreatment
 */
public class GestureDispatcher {
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final ReleaseDetector releaseDetector;

    /**
     * all gesture dispatcher
     * @param context Context
     * @param listener OperationListener
     */
    public GestureDispatcher(Context context, OperationListener listener) {
        scaleDetector = new ScaleGestureDetector(context, listener);
        gestureDetector = new GestureDetector(context, listener);
        releaseDetector = new ReleaseDetector(context, listener);
    }

    /**
     * onTouchEvent
     * @param event MotionEvent
     * @return whether handled
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        // The non-short-circuit | makes every detector see every event even after an earlier one
        // reports it handled; with || the later detectors would miss events and lose track of the
        // gesture.
        handled = scaleDetector.onTouchEvent(event) | handled;
        handled = gestureDetector.onTouchEvent(event) | handled;
        handled = releaseDetector.handleTouch(event) | handled;

        return handled;
    }
}
