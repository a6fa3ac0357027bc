package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Animator listener with empty callbacks; it also serves as an update listener, so one object can
 * be passed to both addListener and addUpdateListener.
 */
public class BaseAnimListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
    }
}
