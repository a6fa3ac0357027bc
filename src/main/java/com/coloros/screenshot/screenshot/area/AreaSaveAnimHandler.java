/*
 * Plays the exit animation after an area screenshot is saved: the target view slides down while it
 * fades and shrinks, then a callback reports the end. Durations, end alpha and end scale come from
 * resources, and the slide distance comes from the screen height; all are read once in the
 * constructor. The slide and the fade-and-shrink are two animators started together. Only the
 * second carries the listener that calls AnimEndCallback, so the callback follows the transform
 * duration. start runs at most once, and only when a target view is present.
 */
package com.coloros.screenshot.screenshot.area;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;

import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;
import app.talnoren.DisplayUtils;

/**
 * Handle save anim.
 */
public class AreaSaveAnimHandler implements NameProvider {
    /**
     * Callback for the end of the exit animation.
     */
    public interface AnimEndCallback {
        /**
         * Called when the exit animation ends or is cancelled.
         */
        void onAnimEnd();
    }

    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());

    private final int movingDuration;
    private final int transformDuration;
    private final float endAlpha;
    private final float endScale;
    private final OplusBezierInterpolator movingInterpolator;
    private final OplusBezierInterpolator transformInterpolator;
    private final int exitTranslationY;

    private View targetView;
    private AnimEndCallback exitCallback;
    private volatile boolean started = false;

    /**
     * Constructor.
     */
    public AreaSaveAnimHandler(Context context, View targetView, AnimEndCallback exitCallback) {
        this.targetView = targetView;
        this.exitCallback = exitCallback;
        Resources res = context.getResources();
        movingDuration = res.getInteger(R.integer.area_save_exit_moving_duration);
        transformDuration = res.getInteger(R.integer.area_save_exit_transform_duration);
        TypedValue value = new TypedValue();
        // With resolveRefs set to true, a reference is followed to its final value. getFloat reads
        // the raw data as a float, so these dimen resources must be plain floats, not dimensions
        // with units.
        res.getValue(R.dimen.area_save_exit_end_alpha, value, true);
        endAlpha = value.getFloat();
        value = new TypedValue();
        res.getValue(R.dimen.area_save_exit_end_scale, value, true);
        endScale = value.getFloat();
        movingInterpolator = new OplusBezierInterpolator(0.53, 0f, 1, 1, true);
        transformInterpolator = new OplusBezierInterpolator(0.25, 0f, 0.33, 1, true);

        // Move the view down by three quarters of the screen height.
        int screenHeight = DisplayUtils.getInstance().getScreenMetrics(context).heightPixels;
        // Multiplying before dividing keeps integer precision: 2400 pixels gives 7200 / 4 = 1800,
        // whereas 3 / 4 alone would truncate to 0.
        this.exitTranslationY = screenHeight * 3 / 4;
    }

    private ObjectAnimator createMovingAnimator() {
        PropertyValuesHolder pvhM = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, exitTranslationY);
        ObjectAnimator movingAnim = ObjectAnimator.ofPropertyValuesHolder(targetView, pvhM);
        movingAnim.setDuration(movingDuration);
        movingAnim.setInterpolator(movingInterpolator);
        return movingAnim;
    }

    private ObjectAnimator createTransformAnimator() {
        PropertyValuesHolder pvhAlpha = PropertyValuesHolder.ofFloat(View.ALPHA, 1, endAlpha);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1, endScale);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, endScale);
        ObjectAnimator transformAnim = ObjectAnimator.ofPropertyValuesHolder(targetView,
                pvhAlpha, pvhScaleX, pvhScaleY);
        transformAnim.setDuration(transformDuration);
        transformAnim.setInterpolator(transformInterpolator);
        transformAnim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // exitCallback is invoked without a null check, so the constructor must receive a
                // non-null callback.
                exitCallback.onAnimEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled animation still reports the end, so the caller's follow-up runs in
                // either case.
                exitCallback.onAnimEnd();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return transformAnim;
    }

    /**
     * start anim.
     */
    public void start() {
        // A second call after a successful start is ignored. started stays false when targetView
        // is null.
        if (started) {
            return;
        }
        if (targetView != null) {
            AppLog.logVerbose(AppLog.LogCategory.ANIM, logTag, "start");
            AnimatorSet combinedAnim = new AnimatorSet();
            combinedAnim.playTogether(createMovingAnimator(), createTransformAnimator());
            combinedAnim.start();
            started = true;
        } else {
            AppLog.logDebug(AppLog.LogCategory.ANIM, logTag, "start ERROR : no decor view");
        }
    }

    @Override
    public String getClassName() {
        return "AreaSaveAnimHandler";
    }
}
