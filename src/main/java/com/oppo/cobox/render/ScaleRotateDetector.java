package com.oppo.cobox.render;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Two-finger scale and rotate detector. Each callback carries the focus point, the previous focus
 * point, the rotation in degrees and the scale, both counted from the start of the gesture.
 */
public class ScaleRotateDetector extends AbsDetecter {

    public interface OnScaleRotateGestureListener {
        boolean onScaleRotateBegin(float focusX, float focusY, float focusPrevX, float focusPrevY,
                                   float rotate, float scale, ScaleRotateDetector detector);

        boolean onScaleRotate(float focusX, float focusY, float focusPrevX, float focusPrevY,
                              float rotate, float scale, ScaleRotateDetector detector);

        boolean onScaleRotateEnd(float focusX, float focusY, float focusPrevX, float focusPrevY,
                                 float rotate, float scale, ScaleRotateDetector detector);
    }

    private static final float SMOOTH_FACTOR = 0.5f;

    private final OnScaleRotateGestureListener mListener;
    private boolean mInProgress = false;
    private boolean mCenterAsRotatePivot = true;
    private boolean mCenterAsScalePivot = true;
    private boolean mRotateSmooth = false;
    private boolean mScaleSmooth = false;

    private float mStartSpan = 0f;
    private float mStartAngle = 0f;
    private float mFocusX = 0f;
    private float mFocusY = 0f;
    private float mPrevFocusX = 0f;
    private float mPrevFocusY = 0f;
    private float mRotate = 0f;
    private float mScale = 1f;

    public ScaleRotateDetector(Context context, OnScaleRotateGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        boolean handled = false;
        switch (action) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2 && !mInProgress) {
                    begin(event);
                    handled = mListener.onScaleRotateBegin(mFocusX, mFocusY, mPrevFocusX, mPrevFocusY,
                            mRotate, mScale, this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mInProgress && event.getPointerCount() >= 2) {
                    update(event);
                    handled = mListener.onScaleRotate(mFocusX, mFocusY, mPrevFocusX, mPrevFocusY,
                            mRotate, mScale, this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mInProgress) {
                    mInProgress = false;
                    handled = mListener.onScaleRotateEnd(mFocusX, mFocusY, mPrevFocusX, mPrevFocusY,
                            mRotate, mScale, this);
                }
                break;
            default:
                break;
        }
        return handled;
    }

    private void begin(MotionEvent event) {
        mInProgress = true;
        mStartSpan = span(event);
        mStartAngle = angle(event);
        mRotate = 0f;
        mScale = 1f;
        mFocusX = pivotX(event, mCenterAsScalePivot || mCenterAsRotatePivot);
        mFocusY = pivotY(event, mCenterAsScalePivot || mCenterAsRotatePivot);
        mPrevFocusX = mFocusX;
        mPrevFocusY = mFocusY;
    }

    private void update(MotionEvent event) {
        mPrevFocusX = mFocusX;
        mPrevFocusY = mFocusY;
        mFocusX = pivotX(event, mCenterAsScalePivot || mCenterAsRotatePivot);
        mFocusY = pivotY(event, mCenterAsScalePivot || mCenterAsRotatePivot);

        float scale = (mStartSpan > 0f) ? span(event) / mStartSpan : 1f;
        float rotate = angle(event) - mStartAngle;
        // Keep the rotation continuous when the angle wraps around +-180 degrees.
        while (rotate - mRotate > 180f) {
            rotate -= 360f;
        }
        while (rotate - mRotate < -180f) {
            rotate += 360f;
        }
        mScale = mScaleSmooth ? mScale + (scale - mScale) * SMOOTH_FACTOR : scale;
        mRotate = mRotateSmooth ? mRotate + (rotate - mRotate) * SMOOTH_FACTOR : rotate;
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.hypot(dx, dy);
    }

    private static float angle(MotionEvent event) {
        float dx = event.getX(1) - event.getX(0);
        float dy = event.getY(1) - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    private static float pivotX(MotionEvent event, boolean center) {
        return center ? (event.getX(0) + event.getX(1)) / 2f : event.getX(0);
    }

    private static float pivotY(MotionEvent event, boolean center) {
        return center ? (event.getY(0) + event.getY(1)) / 2f : event.getY(0);
    }

    public boolean isInProgress() {
        return mInProgress;
    }

    public void setCenterPointAsRotatePivot(boolean enabled) {
        mCenterAsRotatePivot = enabled;
    }

    public void setCenterPointAsScalePivot(boolean enabled) {
        mCenterAsScalePivot = enabled;
    }

    public void setRotateSmoothEnabled(boolean enabled) {
        mRotateSmooth = enabled;
    }

    public void setScaleSmoothEnabled(boolean enabled) {
        mScaleSmooth = enabled;
    }
}
