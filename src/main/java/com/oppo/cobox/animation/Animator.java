/*
 * Keeps one bundle of rotation, scale and translation values per animator, which subclasses write
 * through the save methods and read back through the restore methods; what compute and identity do
 * is left to subclasses.
 */
package com.oppo.cobox.animation;

/**
 * Time-varying effect define abstraction.
 */
public abstract class Animator {

    /**
     * Every field starts at zero, so a restore before any save returns 0, including a scale of 0
     * rather than 1.
     */
    private StateBundle mStateBundle = new StateBundle();

    public static class StateBundle {
        float mRotate;
        float mScale;
        float mTranslateX;
        float mTranslateY;
    }

    public abstract boolean compute();

    public final float restoreRotate() {
        return mStateBundle.mRotate;
    }

    public final void saveRotate(float rotate) {
        mStateBundle.mRotate = rotate;
    }

    public final float restoreScale() {
        return mStateBundle.mScale;
    }

    public final void saveScale(float scale) {
        mStateBundle.mScale = scale;
    }

    public final float restoreTranslateX() {
        return mStateBundle.mTranslateX;
    }

    public final float restoreTranslateY() {
        return mStateBundle.mTranslateY;
    }

    /**
     * X and Y are written together, since no setter stores either one alone.
     */
    public final void saveTranslate(float x, float y) {
        mStateBundle.mTranslateX = x;
        mStateBundle.mTranslateY = y;
    }

    public abstract void identity();
}
