package com.oppo.cobox.animation;

/**
 * Exponential easing of one value: each smooth() step moves the current value by a fixed share of
 * the remaining distance and snaps to the destination once the distance is within the error.
 */
public class Smoother {
    private static final float DEFAULT_FACTOR = 0.3f;
    private static final float DEFAULT_ERROR = 0.001f;

    private final float mFactor;
    private final float mError;
    private float mCurrentValue = 0f;
    private float mDestinationValue = 0f;
    private boolean mBypassed = false;

    public Smoother() {
        this(DEFAULT_FACTOR, DEFAULT_ERROR);
    }

    public Smoother(float factor, float error) {
        mFactor = factor;
        mError = error;
    }

    /**
     * @return true while the value is still moving, so the caller draws another frame
     */
    public boolean smooth() {
        if (mBypassed || Math.abs(mDestinationValue - mCurrentValue) <= mError) {
            mCurrentValue = mDestinationValue;
            return false;
        }
        mCurrentValue += (mDestinationValue - mCurrentValue) * mFactor;
        if (Math.abs(mDestinationValue - mCurrentValue) <= mError) {
            mCurrentValue = mDestinationValue;
        }
        return true;
    }

    public void forceFinish() {
        mCurrentValue = mDestinationValue;
    }

    public float getCurrentValue() {
        return mCurrentValue;
    }

    public void setCurrentValue(float value) {
        mCurrentValue = value;
    }

    public float getDestinationValue() {
        return mDestinationValue;
    }

    public void setDestinationValue(float value) {
        mDestinationValue = value;
    }

    /**
     * A bypassed smoother jumps straight to its destination on the next step.
     */
    public void setBypassed(boolean bypassed) {
        mBypassed = bypassed;
    }
}
