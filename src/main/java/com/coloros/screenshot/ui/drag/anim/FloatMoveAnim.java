/*
 * Drives the float thumbnail's horizontal moves, mostly by handing animated values to
 * caller-supplied listeners. playOvershoot runs one overshooting slide, and playMove runs a slide,
 * an icon shrink and a fade together. Both methods share one animSet and end the previous set
 * before building a new one, so only one move runs at a time. Every duration comes from the same
 * rebound timing parameter, scaled by ShotUtils.scaleByAnimation.
 */
package com.coloros.screenshot.ui.drag.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;

public class FloatMoveAnim extends BaseAnim {
    private AnimatorSet animSet = null;
    private Interpolator moveInterpolator;
    private Interpolator fadeInterpolator;

    public FloatMoveAnim(ScreenshotContext context) {
        super(context);
        // The move curve is shared by the slide and the shrink; the alpha fade uses its own curve.
        moveInterpolator = new PathInterpolator(0.08f, 0.0f, 0.08f, 1.0f);
        fadeInterpolator = new PathInterpolator(0.05f, 0f, 0.1f, 1f);
    }

    /**
     * Writes the same scale to X and Y; null animated values are skipped.
     */
    private void updateScale(View iconView, ValueAnimator animation) {
        Object animatedValue = animation.getAnimatedValue();
        if (animatedValue != null) {
            float animPercent = (float) animatedValue;
            iconView.setScaleX(animPercent);
            iconView.setScaleY(animPercent);
            AppLog.logVerbose(
                    AppLog.LogCategory.ANIM_VERBOSE, tag, "animPercent:" + animPercent);
        }
    }

    public void playOvershoot(final Dialog2 dialog,
                              Animator.AnimatorListener animListener,
                              ValueAnimator.AnimatorUpdateListener animUpdateListener,
                              int translationStartX, int translationEndX) {
        if (dialog == null) {
            return;
        }

        // Ending the previous set lets its listeners see the end callback before the new move
        // starts.
        if (animSet != null) {
            animSet.end();
            animSet = null;
        }
        animSet = new AnimatorSet();
        CustomRoundImage screenshotPhotoView =
                (CustomRoundImage) dialog.onFindViewById(R.id.float_capture_photo);
        // If the thumbnail view is missing, nothing starts and animListener is never called.
        // Otherwise the view itself is not touched: integer x values reach the caller only through
        // animUpdateListener.
        if (screenshotPhotoView != null) {
            AppLog.logVerbose(AppLog.LogCategory.ANIM, tag,
                    "START:" + translationStartX + ";;end:" + translationEndX);
            ValueAnimator xAnim =
                    ValueAnimator.ofInt(translationStartX, translationEndX);
            xAnim.setDuration(ShotUtils.scaleByAnimation(
                    LongShotConfig.TimingParams.CAPTURE_FLOAT_REBOUND.getValue()));
            // A tension of 2 makes the value pass translationEndX and then settle back onto it.
            xAnim.setInterpolator(new OvershootInterpolator(2));
            xAnim.addUpdateListener(animUpdateListener);
            xAnim.addListener(animListener);
            animSet.play(xAnim);
            animSet.start();
        }
    }

    public void playMove(final Dialog2 dialog,
                         Animator.AnimatorListener animListener,
                         ValueAnimator.AnimatorUpdateListener moveUpdateListener,
                         ValueAnimator.AnimatorUpdateListener alphaUpdateListener,
                         int translationStartX, int translationEndX,
                         int translationStartY, int translationEndY, View iconView) {
        if (dialog == null) return;

        if (animSet != null) {
            animSet.end();
        }

        animSet = new AnimatorSet();
        // Integer x positions go only to moveUpdateListener; applying them is the caller's job.
        ValueAnimator xAnim = ValueAnimator.ofInt(translationStartX, translationEndX);
        xAnim.setInterpolator(moveInterpolator);
        xAnim.setDuration(ShotUtils.scaleByAnimation(
                LongShotConfig.TimingParams.CAPTURE_FLOAT_REBOUND.getValue()));
        xAnim.addUpdateListener(moveUpdateListener);

        ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0);
        scaleAnim.setDuration(ShotUtils.scaleByAnimation(
                LongShotConfig.TimingParams.CAPTURE_FLOAT_REBOUND.getValue()));
        scaleAnim.setInterpolator(moveInterpolator);
        // The end listener sits on the scale animator. All three animators share one duration, so
        // its end marks the end of the whole move.
        scaleAnim.addListener(animListener);
        scaleAnim.addUpdateListener(animation -> updateScale(iconView, animation));

        // Alpha runs from 1 to 0 but reaches the screen only through alphaUpdateListener; with
        // null, the fade runs without visible effect.
        ValueAnimator alphaAnim = ValueAnimator.ofFloat(1, 0);
        alphaAnim.setDuration(ShotUtils.scaleByAnimation(
                LongShotConfig.TimingParams.CAPTURE_FLOAT_REBOUND.getValue()));
        alphaAnim.setInterpolator(fadeInterpolator);
        if (alphaUpdateListener != null) {
            alphaAnim.addUpdateListener(alphaUpdateListener);
        }
        animSet.playTogether(xAnim, scaleAnim, alphaAnim);
        animSet.start();
    }

    /**
     * Ending the set snaps the caller's values to their final positions and fires the end
     * callback.
     */
    public void cancelAnimations() {
        CaptureFloatUtils.endAnimatorSet(animSet);
    }

    @Override
    public String getClassName() {
        return "AnimFloatMove";
    }
}
