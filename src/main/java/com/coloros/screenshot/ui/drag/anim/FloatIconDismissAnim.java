/*
 * Shrinks an icon after a fling by scaling it from the fling velocity's magnitude down to 0. A
 * PathInterpolator built once in the constructor shapes every run. Each playRebound ends the
 * previous set before starting a new one, and cancelAnimations ends any set that is held.
 */
package com.coloros.screenshot.ui.drag.anim;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;

public class FloatIconDismissAnim extends BaseAnim {
    private AnimatorSet animSet = null;
    private AnimatorSet reboundSet = null;
    private Interpolator interpolator;

    public FloatIconDismissAnim(ScreenshotContext context) {
        super(context);

        // This easing curve is built once and reused by every rebound run.
        interpolator = new PathInterpolator(0.08f, 0.0f, 0.08f, 1.0f);
    }

    /**
     * The same animated value drives both scaleX and scaleY, so the icon keeps its proportions; a
     * null value is skipped.
     */
    private void updateScale(View iconView, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue != null) {
            float animPercent = (float) animatedValue;
            iconView.setScaleX(animPercent);
            iconView.setScaleY(animPercent);
            AppLog.logVerbose(AppLog.LogCategory.ANIM, tag, "animPercent:" + animPercent);
        }
    }

    public void playRebound(final Dialog2 dialog,
                            float velocity, View iconView, int startX, int startY) {
        if (dialog == null) return;

        // Ending the previous set jumps that icon to scale 0 before the new run begins.
        if (animSet != null) {
            animSet.end();
        }

        animSet = new AnimatorSet();
        // Only the velocity's magnitude is used: -1.5 and 1.5 both scale the icon from 1.5 down to
        // 0.
        ValueAnimator scaleAnim = ValueAnimator.ofFloat(Math.abs(velocity), 0);
        scaleAnim.setDuration(ShotUtils.
                scaleByAnimation(LongShotConfig.TimingParams.
                        CAPTURE_FLOAT_REBOUND.getValue()));
        scaleAnim.setInterpolator(interpolator);
        scaleAnim.addUpdateListener(animation -> updateScale(iconView, animation));
        animSet.play(scaleAnim);
        animSet.start();
    }

    /**
     * Both fields are passed to endAnimatorSet, which ignores a null set.
     */
    public void cancelAnimations() {
        CaptureFloatUtils.endAnimatorSet(animSet);
        CaptureFloatUtils.endAnimatorSet(reboundSet);
    }

    @Override
    public String getClassName() {
        return "AnimFloatIconDismiss";
    }
}
