/*
 * Animates a picture's position, a floating position, and the crossfade between the original and
 * floating styles. compute advances two alpha fades and two 2D position smoothers together and
 * returns true while any of them is still moving; callers read the current values through the
 * getters after each compute.
 */
package com.oppo.cobox.animation;

public class PhotoPictureAnimator extends Animator {

    private static final float ORIGNAL_SHOW_ALPHA = 1.0f;
    private static final float ORIGNAL_HIDE_ALPHA = 0.0f;
    /**
     * The floating style fades in only to 128/255, about half opacity, rather than to full
     * opacity.
     */
    private static final float FLOATING_SHOW_ALPHA = 128f / 255f;
    private static final float FLOATING_HIDE_ALPHA = 0.0f;

    private boolean mIsFloatingStyle = false;
    private LinearSmoother mOrignalAlphaSmoother = null;
    private LinearSmoother mFloatingAlphaSmoother = null;

    private Smoother2 mTranslateSmoother = null;
    private Smoother2 mFloatingSmoother = null;

    public PhotoPictureAnimator() {
        mOrignalAlphaSmoother = new LinearSmoother();
        mFloatingAlphaSmoother = new LinearSmoother();

        mTranslateSmoother = new Smoother2(0.3f, 0.01f);
        mFloatingSmoother = new Smoother2(0.2f, 0.001f);

        mOrignalAlphaSmoother.setDuration(100);
        mFloatingAlphaSmoother.setDuration(100);
        // Starts in the original style, so the original alpha heads toward 1 and the floating
        // alpha toward 0.
        setFloatingStyle(false);
    }

    @Override
    public boolean compute() {
        boolean computed = false;

        // ** for orignal picture style
        computed |= mOrignalAlphaSmoother.compute();

        // ** for floating picture style
        computed |= mFloatingAlphaSmoother.compute();

        // |= does not short-circuit, so every smoother advances each frame even after an earlier
        // one has reported motion.
        computed |= mTranslateSmoother.smooth();

        computed |= mFloatingSmoother.smooth();
        return computed;
    }

    @Override
    public void identity() {
    }

    public void moveTo(float x, float y) {
        mTranslateSmoother.setDestinationValue(x, y);
    }

    /**
     * Sets the same destination as moveTo, then calls forceFinish on the translate smoother
     * instead of leaving it to compute.
     */
    public void jumpTo(float x, float y) {
        mTranslateSmoother.setDestinationValue(x, y);
        mTranslateSmoother.forceFinish();
    }

    public void setFloatingStyle(boolean isFloatingStyle) {
        mIsFloatingStyle = isFloatingStyle;

        if (mIsFloatingStyle) {
            mOrignalAlphaSmoother.setDestinationValue(ORIGNAL_HIDE_ALPHA);
            mFloatingAlphaSmoother.setDestinationValue(FLOATING_SHOW_ALPHA);
        } else {
            mOrignalAlphaSmoother.setDestinationValue(ORIGNAL_SHOW_ALPHA);
            mFloatingAlphaSmoother.setDestinationValue(FLOATING_HIDE_ALPHA);
        }
    }

    public void floatTo(float x, float y) {
        mFloatingSmoother.setDestinationValue(x, y);
    }

    public float getCurrentX() {
        return mTranslateSmoother.getCurrentValueX();
    }

    public float getCurrentY() {
        return mTranslateSmoother.getCurrentValueY();
    }

    public float getFloatingAlpha() {
        return mFloatingAlphaSmoother.getCurrentValue();
    }

    public float getFloatingX() {
        return mFloatingSmoother.getCurrentValueX();
    }

    public float getFloatingY() {
        return mFloatingSmoother.getCurrentValueY();
    }

    public float getOrignalAlpha() {
        return mOrignalAlphaSmoother.getCurrentValue();
    }
}
