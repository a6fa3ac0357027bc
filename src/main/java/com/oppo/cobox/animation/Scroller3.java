package com.oppo.cobox.animation;

import android.content.Context;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * Scroller with float coordinates. startScroll eases over a fixed duration; fling decays the
 * velocity exponentially and stops inside the given bounds.
 */
public class Scroller3 {
    private static final int DEFAULT_DURATION = 250;
    // Velocity decay rate per second of a fling, and the speed (px/s) under which it stops.
    private static final float FLING_DECAY = 4.0f;
    private static final float FLING_MIN_VELOCITY = 20f;

    private final Interpolator mInterpolator = new DecelerateInterpolator();
    private boolean mFinished = true;
    private boolean mFling = false;
    private long mStartTime;
    private long mDuration;
    private float mStartX;
    private float mStartY;
    private float mCurrX;
    private float mCurrY;
    private float mFinalX;
    private float mFinalY;
    private float mVelocityX;
    private float mVelocityY;
    private float mMinX;
    private float mMaxX;
    private float mMinY;
    private float mMaxY;

    public Scroller3(Context context) {
    }

    public void startScroll(float startX, float startY, float dx, float dy) {
        startScroll(startX, startY, dx, dy, DEFAULT_DURATION);
    }

    public void startScroll(float startX, float startY, float dx, float dy, int duration) {
        mFling = false;
        mFinished = false;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mDuration = duration;
        mStartX = mCurrX = startX;
        mStartY = mCurrY = startY;
        mFinalX = startX + dx;
        mFinalY = startY + dy;
    }

    public void fling(float startX, float startY, float velocityX, float velocityY,
                      float minX, float maxX, float minY, float maxY) {
        mFling = true;
        mFinished = false;
        mStartTime = AnimationUtils.currentAnimationTimeMillis();
        mStartX = mCurrX = startX;
        mStartY = mCurrY = startY;
        mVelocityX = velocityX;
        mVelocityY = velocityY;
        mMinX = minX;
        mMaxX = maxX;
        mMinY = minY;
        mMaxY = maxY;
        float speed = Math.max(Math.abs(velocityX), Math.abs(velocityY));
        // Time until the decaying speed falls under the stop threshold.
        mDuration = speed > FLING_MIN_VELOCITY
                ? (long) (1000.0 * Math.log(speed / FLING_MIN_VELOCITY) / FLING_DECAY) : 0;
        mFinalX = clamp(startX + velocityX / FLING_DECAY, minX, maxX);
        mFinalY = clamp(startY + velocityY / FLING_DECAY, minY, maxY);
    }

    /**
     * Advances the position to the current time.
     *
     * @return true while the scroll has not finished
     */
    public boolean computeScrollOffset() {
        if (mFinished) {
            return false;
        }
        long elapsed = AnimationUtils.currentAnimationTimeMillis() - mStartTime;
        if (elapsed >= mDuration) {
            mCurrX = mFinalX;
            mCurrY = mFinalY;
            mFinished = true;
            return true;
        }
        if (mFling) {
            float t = elapsed / 1000f;
            float travelled = (float) (1.0 - Math.exp(-FLING_DECAY * t)) / FLING_DECAY;
            mCurrX = clamp(mStartX + mVelocityX * travelled, mMinX, mMaxX);
            mCurrY = clamp(mStartY + mVelocityY * travelled, mMinY, mMaxY);
        } else {
            float ratio = mInterpolator.getInterpolation((float) elapsed / mDuration);
            mCurrX = mStartX + (mFinalX - mStartX) * ratio;
            mCurrY = mStartY + (mFinalY - mStartY) * ratio;
        }
        return true;
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    public void abortAnimation() {
        mCurrX = mFinalX;
        mCurrY = mFinalY;
        mFinished = true;
    }

    public void forceFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public float getCurrX() {
        return mCurrX;
    }

    public float getCurrY() {
        return mCurrY;
    }

    public void setFinalX(float x) {
        mFinalX = x;
    }

    public void setFinalY(float y) {
        mFinalY = y;
    }
}
