package com.coloros.screenshot.ui.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * One listener for the three detectors of GestureDispatcher (scale, gesture, release). The
 * defaults follow the platform's simple listeners; subclasses override the gestures they handle.
 */
public abstract class OperationListener extends GestureDetector.SimpleOnGestureListener
        implements ScaleGestureDetector.OnScaleGestureListener, ReleaseDetector.ReleaseListener {
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onRelease(MotionEvent event) {
        return false;
    }
}
