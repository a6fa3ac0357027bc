/*
 * Drives the display transform and fade of a picture. Translate, scale, rotation and pivot either
 * take assigned values directly or, when their bypass flag is off, follow a smoother, while alpha
 * always fades through a LinearSmoother between 0 and 255. compute steps every animator and
 * reports whether any still has frames; getTransformMatrix then reads the current values and
 * composes them on top of a saved base matrix. endScaleAndRotate marks a gesture end, which is
 * folded into that base on the next matrix read.
 */
package com.oppo.cobox.animation;

import android.content.Context;
import android.graphics.Matrix;

/**
 * The MaskedPictureAnimator animates the view's Matrix.
 */
public class MaskedPictureAnimator extends Animator {
	private static final String TAG = "MaskedPictureAnimator";

	private static final int HIDE_ALPHA = 0;
	private static final int SHOW_ALPHA = 255;

	/**
	 * The translate x of the matrix.
	 */
	private float mTranslateX = 0.f;

	/**
	 * The translate y of the matrix.
	 */
	private float mTranslateY = 0.f;

	/**
	 * The pivot x of the matrix.
	 */
	private float mPivotX = 0.f;

	/**
	 * The pivot y of the matrix.
	 */
	private float mPivotY = 0.f;

	/**
	 * The scale of the matrix.
	 */
	private float mScale = 1.f;

	/**
	 * The rotation of matrix.
	 */
	private float mRotate = 0.f;

	/**
	 * The action matrix.
	 */
	private Matrix mMatrix = null;

	/**
	 * Save last action matrix.
	 */
	private Matrix mSavedMatrix = null;
	/**
	 * Set by endScaleAndRotate, cleared by scaleAndRotate, and consumed by the next
	 * getTransformMatrix, which bakes the composed matrix into mSavedMatrix.
	 */
	private boolean mNeedSaveMatrix = false;

	private OverScroller2 mTranslateScroller = null;
	private OverScroller2 mPivotScroller = null;
	private OverScroller mRatoteScroller = null;
	private OverScroller mScaleScroller = null;

	private Smoother2 mTranslateSmoother = null;
	private Smoother2 mPivotSmoother = null;
	private Smoother mRatoteSmoother = null;
	private Smoother mScaleSmoother = null;

	// for alpha animation
	private LinearSmoother mAlphaAnimator = null;

	/**
	 * When a flag is true the gesture methods write the matching field directly; when false the
	 * value goes to its smoother and is picked up in getTransformMatrix. The constructor bypasses
	 * translate, scale, rotate and pivot, so by default only alpha animates.
	 */
	private boolean mBypassedTranslateAnimation = false;
	private boolean mBypassedScaleAnimation = false;
	private boolean mBypassedRatoteAnimation = false;
	private boolean mBypassedAlphaAnimation = false;
	private boolean mBypassedPivotAnimation = false;
	private boolean mBypassedSnapbackAnimation = false;
	private boolean mBypassedDebutAnimation = false;

	/**
	 * Guards debut so only its first call starts the fade-in.
	 */
	private boolean mIsDebuted = false;

	/**
	 * Instantiates a new masked picture animator.
	 */
	public MaskedPictureAnimator(Context ctx) {
		this.mMatrix = new Matrix();
		this.mSavedMatrix = new Matrix();
		this.mAlphaAnimator = new LinearSmoother();

		this.mBypassedTranslateAnimation = true;
		this.mBypassedScaleAnimation = true;
		this.mBypassedRatoteAnimation = true;
		this.mBypassedAlphaAnimation = false;
		this.mBypassedPivotAnimation = true;
		this.mBypassedSnapbackAnimation = false;
		this.mBypassedDebutAnimation = true;

		this.mAlphaAnimator.setBypassed(false);
		this.mAlphaAnimator.setDuration(100);
		this.mAlphaAnimator.setSourceValue(0f);
		// With debut bypassed the target is SHOW_ALPHA and forceFinish jumps there, so the picture
		// starts fully visible instead of fading in from 0.
		this.mAlphaAnimator.setDestinationValue(this.mBypassedDebutAnimation ? SHOW_ALPHA
				: HIDE_ALPHA);
		this.mAlphaAnimator.forceFinish();

		// init all smoothers
		this.mTranslateSmoother = new Smoother2(0.3f, 0.01f);
		this.mTranslateSmoother.setBypassed(this.mBypassedTranslateAnimation);

		this.mScaleSmoother = new Smoother(0.3f, 0.001f);
		this.mScaleSmoother.setBypassed(this.mBypassedScaleAnimation);
		// 1 is the identity scale; reset() only touches this smoother when scale animation is not
		// bypassed, so its start value is set here.
		this.mScaleSmoother.setDestinationValue(1);
		this.mScaleSmoother.forceFinish();
		this.mRatoteSmoother = new Smoother(0.3f, 0.001f);
		this.mRatoteSmoother.setBypassed(this.mBypassedRatoteAnimation);

		this.mPivotSmoother = new Smoother2(0.5f, 0.001f);
		this.mPivotSmoother.setBypassed(this.mBypassedPivotAnimation);

		this.mMatrix.reset();
		this.mSavedMatrix.reset();
		this.reset();
	}

	@Override
	public boolean compute() {
		boolean hasNextFrame = false;

		// The non-short-circuit |= steps every animator on each call, where || would skip the rest
		// once one reported more frames.
		hasNextFrame |= this.mAlphaAnimator.compute();

		hasNextFrame |= this.mScaleSmoother.smooth();
		hasNextFrame |= this.mRatoteSmoother.smooth();
		hasNextFrame |= this.mTranslateSmoother.smooth();
		hasNextFrame |= this.mPivotSmoother.smooth();

		// whether any animation still has frames to run
		return hasNextFrame;
	}

	public final void debut() {
		if (!this.mIsDebuted) {
			this.mAlphaAnimator.setDestinationValue(SHOW_ALPHA);
			this.mAlphaAnimator.start();
			this.mIsDebuted = true;
		}
	}

	/**
	 * forceHidePhoto and forceShowPhoto jump alpha to its target at once, while hidePhoto and
	 * showPhoto fade over the duration set in the constructor.
	 */
	public void forceHidePhoto() {
		this.mAlphaAnimator.setDestinationValue(HIDE_ALPHA);
		this.mAlphaAnimator.forceFinish();
	}

	public void forceShowPhoto() {
		this.mAlphaAnimator.setDestinationValue(SHOW_ALPHA);
		this.mAlphaAnimator.forceFinish();
	}

	/**
	 * Gets the matrix.
	 * 
	 * @return the matrix
	 */
	public Matrix getTransformMatrix() {
		this.mMatrix.reset();
		// Rebuilt on each call: the saved base first, then translate, then scale and rotate about
		// the pivot, each post-applied after the previous step. E.g. with an identity base,
		// translate (10, 0), scale 2 and pivot (0, 0), the point (1, 0) goes to (11, 0) then (22,
		// 0).
		this.mMatrix.postConcat(this.mSavedMatrix);
		if (!mBypassedTranslateAnimation) {
			this.mTranslateX = this.mTranslateSmoother.getCurrentValueX();
			this.mTranslateY = this.mTranslateSmoother.getCurrentValueY();
		}
		if (!this.mBypassedRatoteAnimation) {
			this.mRotate = this.mRatoteSmoother.getCurrentValue();
		}

		if (!this.mBypassedScaleAnimation) {
			this.mScale = this.mScaleSmoother.getCurrentValue();
		}

		if (!this.mBypassedPivotAnimation) {
			this.mPivotX = this.mPivotSmoother.getCurrentValueX();
			this.mPivotY = this.mPivotSmoother.getCurrentValueY();
		}

		mMatrix.postTranslate(this.mTranslateX, this.mTranslateY);
		mMatrix.postScale(this.mScale, this.mScale, this.mPivotX, this.mPivotY);
		mMatrix.postRotate(this.mRotate, this.mPivotX, this.mPivotY);

		if (this.mNeedSaveMatrix) {
			// Folding the result into the base and resetting the live values keeps the next
			// gesture from applying the finished transform twice.
			mSavedMatrix.set(mMatrix);
			this.reset();
			this.mNeedSaveMatrix = false;
		}

		return this.mMatrix;
	}

	public void hidePhoto() {
		this.mAlphaAnimator.setDestinationValue(HIDE_ALPHA);
		this.mAlphaAnimator.start();
	}

	@Override
	public void identity() {
		// Clears both matrices and the live parameters, returning the transform to identity.
		if (this.mMatrix != null) {
			this.mMatrix.reset();
		}
		if (this.mSavedMatrix != null) {
			this.mSavedMatrix.reset();
		}
		this.reset();
	}

	/**
	 * Moves the translation by a delta. With smoothing on, the target is measured from the
	 * translation last read by getTransformMatrix and force-finished so it lands at once, unlike
	 * scroll, which leaves the smoother to glide there.
	 */
	public void offset(float translateX, float translateY) {
		if (mBypassedTranslateAnimation) {
			this.mTranslateX += translateX;
			this.mTranslateY += translateY;
		} else {
			this.mTranslateSmoother.setDestinationValue(
					this.mTranslateX + translateX, this.mTranslateY
							+ translateY);
			this.mTranslateSmoother.forceFinish();
		}
	}

	/**
	 * Neutral values are translate 0, rotate 0, scale 1 and pivot 0; each smoothed parameter gets
	 * the same target and is force-finished so getTransformMatrix reads the neutral value rather
	 * than an in-flight one.
	 */
	protected void reset() {
		this.mTranslateX = 0f;
		this.mTranslateY = 0f;
		this.mRotate = 0f;
		this.mScale = 1f;
		this.mPivotX = 0f;
		this.mPivotY = 0f;

		if (!this.mBypassedTranslateAnimation) {
			this.mTranslateSmoother.setDestinationValue(0, 0);
			this.mTranslateSmoother.forceFinish();
		}

		if (!this.mBypassedRatoteAnimation) {
			this.mRatoteSmoother.setDestinationValue(this.mRotate);
			this.mRatoteSmoother.forceFinish();
		}

		if (!this.mBypassedScaleAnimation) {
			this.mScaleSmoother.setDestinationValue(this.mScale);
			this.mScaleSmoother.forceFinish();

		}

		if (!this.mBypassedPivotAnimation) {
			this.mPivotSmoother.setDestinationValue(this.mPivotX, this.mPivotY);
			this.mPivotSmoother.forceFinish();
		}
	}

	/**
	 * Takes absolute pivot, rotation and scale, not deltas.
	 */
	public void scaleAndRotate(float pivotX, float pivotY, float rotate,
			float scale) {
		if (this.mBypassedRatoteAnimation) {
			this.mRotate = rotate;
		} else {
			this.mRatoteSmoother.setDestinationValue(rotate);
		}

		if (this.mBypassedScaleAnimation) {
			this.mScale = scale;
		} else {
			this.mScaleSmoother.setDestinationValue(scale);
		}

		if (this.mBypassedPivotAnimation) {
			this.mPivotX = pivotX;
			this.mPivotY = pivotY;
		} else {
			this.mPivotSmoother.setDestinationValue(pivotX, pivotY);
		}
		// An update arriving after endScaleAndRotate but before the next matrix read cancels the
		// pending bake.
		this.mNeedSaveMatrix = false;
	}

	public void scroll(float translateX, float translateY) {
		if (mBypassedTranslateAnimation) {
			this.mTranslateX += translateX;
			this.mTranslateY += translateY;
		} else {
			this.mTranslateSmoother.setDestinationValue(
					this.mTranslateX + translateX, this.mTranslateY
							+ translateY);
		}
	}

	public void showPhoto() {
		this.mAlphaAnimator.setDestinationValue(SHOW_ALPHA);
		this.mAlphaAnimator.start();
	}

	/**
	 * Net effect: an identity base and neutral live values, so the next getTransformMatrix yields
	 * identity; smoothers are force-finished in reset, so the return is immediate.
	 */
	public void snapback() {
		this.mSavedMatrix.set(this.mMatrix);
		this.reset();
		this.mSavedMatrix.reset();
	}

	/**
	 * @return the pivotScroller
	 */
	private OverScroller2 getPivotScroller() {
		return mPivotScroller;
	}

	/**
	 * @return the rotateScroller
	 */
	private OverScroller getRotateScroller() {
		return mRatoteScroller;
	}

	/**
	 * @return the scaleScroller
	 */
	private OverScroller getScaleScroller() {
		return mScaleScroller;
	}

	/**
	 * @return the translateScroller
	 */
	private OverScroller2 getTranslateScroller() {
		return mTranslateScroller;
	}

	/**
	 * @param pivotScroller
	 *            the pivotScroller to set
	 */
	private void initPivotScroller(OverScroller2 pivotScroller) {
		mPivotScroller = pivotScroller;
	}

	/**
	 * @param rotateScroller
	 *            the rotateScroller to set
	 */
	private void initRotateScroller(OverScroller rotateScroller) {
		mRatoteScroller = rotateScroller;
	}

	/**
	 * @param scaleScroller
	 *            the scaleScroller to set
	 */
	private void initScaleScroller(OverScroller scaleScroller) {
		mScaleScroller = scaleScroller;
	}

	/**
	 * @param translateScroller
	 *            the translateScroller to set
	 */
	private void initTranslateScroller(OverScroller2 translateScroller) {
		mTranslateScroller = translateScroller;

	}

	/**
	 * Only raises mNeedSaveMatrix; the arguments are not read, and the matrix built from the last
	 * scaleAndRotate values becomes the base on the next getTransformMatrix.
	 */
	public void endScaleAndRotate(float pivotX, float pivotY, float rotate,
			float scale) {
		this.mNeedSaveMatrix = true;

	}

	/**
	 * The fade value is truncated, e.g. 127.5 reads as 127.
	 */
	public int getAlpha() {
		return (int) mAlphaAnimator.getCurrentValue();
	}

	public int getDestinationAlpha() {
		return (int) mAlphaAnimator.getDestinationValue();
	}
}
