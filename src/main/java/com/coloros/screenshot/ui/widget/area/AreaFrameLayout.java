/*
 * Fades the view's background between an idle color and a touching color, both resolved from a
 * theme-wrapped context. The constructor builds two fixed-direction color animators that share one
 * update listener, which writes each interpolated value through setBackgroundColor. Attaching to a
 * window sets the touching color directly, with no animation. After that, onUpdateBackground picks
 * one animator and cancels the other first, so only one of them writes the background at a time.
 */
package com.coloros.screenshot.ui.widget.area;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;
import app.log.ShotUtils;

import app.talnoren.ui.InsetsListener;

/**
 * A custom layout for ScreenShot's Capture.
 */
public class AreaFrameLayout extends FrameLayout implements NameProvider, InsetsListener {
    /**
     * Per-instance tag made from a fixed prefix plus getClassName() passed through AppLog.padTag;
     * getClassName returns a constant, so calling it during field setup is fine.
     */
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());

    private final int mIdleBackgroundColor;
    private final int mTouchingBackgroundColor;

    private ValueAnimator mOnTouchingAnimate;
    private ValueAnimator mOnIdleAnimate;

    public AreaFrameLayout(Context context) {
        this(context, null);
    }

    public AreaFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AreaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AreaFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Both colors and the animation duration are read from this wrapped context rather than
        // the one passed in.
        Context wrappedContext = ShotUtils.wrapWithTheme(context);

        mIdleBackgroundColor = ShotUtils.getColorDefault(wrappedContext, R.color.area_idle_background_color);
        mTouchingBackgroundColor = ShotUtils.getColorDefault(wrappedContext, R.color.area_touching_background_color);


        // One listener serves both animators: each frame casts the ArgbEvaluator's blended value
        // to an int and applies it as the background.
        ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animator -> {
            int color = (int) animator.getAnimatedValue();
            AreaFrameLayout.this.setBackgroundColor(color);
        };

        // Touching-to-idle fade. Its mirror below runs idle-to-touching, and both use the same
        // integer duration resource.
        mOnIdleAnimate = ValueAnimator.ofObject(new ArgbEvaluator()
                , mTouchingBackgroundColor,mIdleBackgroundColor);
        mOnIdleAnimate.setDuration(wrappedContext.getResources()
                .getInteger(R.integer.area_background_anim_duration));
        mOnIdleAnimate.addUpdateListener(animatorUpdateListener);

        mOnTouchingAnimate = ValueAnimator.ofObject(new ArgbEvaluator()
                , mIdleBackgroundColor,mTouchingBackgroundColor);
        mOnTouchingAnimate.setDuration(wrappedContext.getResources()
                .getInteger(R.integer.area_background_anim_duration));
        mOnTouchingAnimate.addUpdateListener(animatorUpdateListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Starting in the touching color means the first onUpdateBackground(false) fades from that
        // same color, so there is no visible jump.
        setBackgroundColor(mTouchingBackgroundColor);
    }

    @Override
    public void applyInsets(Rect window) {
        // do nothing here for default
    }

    public void onUpdateBackground(boolean inTouching) {
        // This clears only a legacy view Animation; the ValueAnimators are stopped by the cancel
        // calls below.
        clearAnimation();
        if (inTouching) {
            mOnIdleAnimate.cancel();
            // start() always begins at the animator's first value. A switch halfway through the
            // idle fade therefore snaps back to the idle color and then fades to the touching
            // color.
            mOnTouchingAnimate.start();
            // The logged value is the target color, not the current frame; for example 0xFF000000
            // prints as #FF000000.
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onUpdateBackground : color=#" + String.format("%08X", mTouchingBackgroundColor));
        } else {
            mOnTouchingAnimate.cancel();
            mOnIdleAnimate.start();
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "onUpdateBackground : color=#" + String.format("%08X", mIdleBackgroundColor));
        }
    }

    @Override
    public String getClassName() {
        return "AreaFrameLayout";
    }
}
