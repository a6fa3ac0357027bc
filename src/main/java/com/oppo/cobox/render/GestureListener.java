/*
 * Defines the callbacks that an object implements to receive gestures routed by GestureRecognizer:
 * taps, presses, scrolls and flings, double taps, scaling, combined scale-rotate steps, finger
 * release and hover. The recognizer offers onDown to registered listeners in descending getDepth
 * order. The first listener that returns true then gets the later callbacks of that gesture, while
 * the hover callbacks go to every registered listener.
 */
package com.oppo.cobox.render;

import android.view.MotionEvent;

public interface GestureListener {

    // Same callbacks as GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent e);
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    public void onLongPress(MotionEvent e);
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
    public void onShowPress(MotionEvent e);
    public boolean onSingleTapUp(MotionEvent e);

    // Same callbacks as GestureDetector.OnDoubleTapListener
    public boolean onDoubleTap(MotionEvent e);
    public boolean onDoubleTapEvent(MotionEvent e);
    public boolean onSingleTapConfirmed(MotionEvent e);

    /**
     * These take this package's ScaleGestureDetector, not the Android framework class of the same
     * name.
     */
    public boolean onScale(ScaleGestureDetector detector);
    public boolean onScaleBegin(ScaleGestureDetector detector);
    public boolean onScaleEnd(ScaleGestureDetector detector);

    /**
     * Each scale-rotate step reports translation, per-axis scale, overall scale and rotation
     * together with the detector that produced them.
     */
    public boolean onScaleRotateBegin(float translateX, float translateY,
                                      float scaleX, float scaleY,
                                      float scale, float rotate, ScaleRotateDetector detector);
    public boolean onScaleRotate(float translateX, float translateY,
                                 float scaleX, float scaleY,
                                 float scale, float rotate, ScaleRotateDetector detector);
    public boolean onScaleRotateEnd(float translateX, float translateY,
                                    float scaleX, float scaleY,
                                    float scale, float rotate, ScaleRotateDetector detector);

    public boolean onUp(MotionEvent event);
    /**
     * Hover callbacks reach every registered listener, whether or not it accepted onDown.
     */
    public boolean onHover(float clientX, float clientY);
    public boolean onHoverLeave(float clientX, float clientY);

    /**
     * GestureListenerSorter orders listeners by this value, and higher depths get the first chance
     * at onDown.
     */
    public float getDepth();
}
