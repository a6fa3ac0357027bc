/*
 * Linearly interpolates a float from a source value to a destination value across the frame count
 * kept by StepAnimator. Each compute call samples progress at the current frame and then steps one
 * frame forward. setDestinationValue starts a new leg from wherever the value currently stands, so
 * retargeting mid-run does not jump.
 */
package com.oppo.cobox.animation;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public class LinearSmoother extends StepAnimator {
	private float mCurrentValue = 0.f;

	private float mSourceValue = 0.f;

	private float mDestinationValue = 0.f;

	private Interpolator mInterpolator = null;

	public LinearSmoother() {
		mInterpolator = new LinearInterpolator();
	}

	@Override
	public boolean compute() {
		long frameCount = this.getFrames();
		long currentFrame = this.getCurrentFrames();
		// Progress is the current frame over total frames, clamped to 0..1; e.g. frame 3 of 6 with
		// source 0 and destination 255 gives 0.5 and a value of 127.5.
		float elapsedFrameRate = (float) currentFrame / frameCount;
		if (elapsedFrameRate > 1f) {
			elapsedFrameRate = 1f;
		} else if (elapsedFrameRate < 0) {
			elapsedFrameRate = 0;
		}
		float r = mInterpolator.getInterpolation(elapsedFrameRate);
		mCurrentValue = mSourceValue + (mDestinationValue - mSourceValue) * r;
		boolean haveFrame = this.hasNextFrames();
		if (haveFrame) {
			this.nextFrames();
		}
		return haveFrame;
	}

	@Override
	public void forceFinish() {
		super.forceFinish();
		mCurrentValue = mDestinationValue;
	}

	public void setDestinationValue(float value) {
		mSourceValue = mCurrentValue;
		mDestinationValue = value;
	}

	public void setSourceValue(float value) {
		mSourceValue = value;
		mCurrentValue = value;
	}

	/**
	 * @return the CurrentValue
	 */
	public float getCurrentValue() {
		return mCurrentValue;
	}

	public float getDestinationValue() {
		return mDestinationValue;
	}

	public float getSourceValue() {
		return mSourceValue;
	}

	/**
	 * @param currentValue
	 *            the currentValue to set
	 */
	public void setCurrentValue(float currentValue) {
		mCurrentValue = currentValue;
	}

}
