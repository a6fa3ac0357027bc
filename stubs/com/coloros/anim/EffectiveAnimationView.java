// Stand-in for the vendor animation library view com.coloros.anim.EffectiveAnimationView (plays a
// JSON vector animation from a raw resource): the playback clock only - progress runs from 0 to 1
// over the animation time and the animator listeners are told of start, end and cancel. The frames
// themselves are not drawn.
package com.coloros.anim;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class EffectiveAnimationView extends ImageView {
    private static final long DURATION = 1000L;
    private final ValueAnimator mAnimator = ValueAnimator.ofFloat(0f, 1f);
    private int mAnimationRes = 0;

    public EffectiveAnimationView(Context context) {
        this(context, null);
    }

    public EffectiveAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAnimator.setDuration(DURATION);
        mAnimator.addUpdateListener(animation -> invalidate());
    }

    public void setAnimation(int rawRes) {
        mAnimationRes = rawRes;
    }

    /**
     * Frames are not drawn, so the image folder is not read.
     */
    public void setImageAssetsFolder(String folder) {
    }

    public void playAnimation() {
        if (mAnimationRes != 0) {
            mAnimator.start();
        }
    }

    public void cancelAnimation() {
        mAnimator.cancel();
    }

    public void setProgress(float progress) {
        mAnimator.setCurrentFraction(Math.max(0f, Math.min(1f, progress)));
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        mAnimator.addListener(listener);
    }

    public void removeAllAnimatorListeners() {
        mAnimator.removeAllListeners();
    }
}
