/*
 * Slides the floating screenshot thumbnail and its border off the nearest screen edge, and moves a
 * visible guide tip to the inner edge on the same side. The edge comes from the stored left or
 * right position, mirrored for right-to-left locales. All the animators share one scaled duration
 * and run together in one AnimatorSet. The caller's listener is attached to the thumbnail
 * animator, so it learns when the exit ends, and cancelAnimator ends the set early.
 */
package com.coloros.screenshot.ui.drag.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.View;
import android.widget.FrameLayout;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.widget.guide.GuideFloatingTextView;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;

public class FloatExitAnim extends BaseAnim {
    /**
     * Holds the current exit set; while it runs, further playExit calls are ignored.
     */
    private AnimatorSet animSet = null;

    public FloatExitAnim(ScreenshotContext context) {
        super(context);
    }

    /**
     * Float Capture Exit Anim
     *
     * @param dialog the float dialog
     * @param listener AnimationListener
     */
    @SuppressLint("ClickableViewAccessibility")
    public void playExit(Dialog2 dialog, Animator.AnimatorListener listener) {
        if (dialog == null) {
            return;
        }

        // A second call during a running exit returns at once, so its listener is never attached
        // or notified.
        if (animSet != null && animSet.isRunning()) {
            return;
        }

        // A new set replaces the old one before the views are checked, so if any required view is
        // missing, animSet holds an empty set that never starts.
        animSet = new AnimatorSet();
        CustomRoundImage screenshotPhotoView =
                (CustomRoundImage) dialog.onFindViewById(R.id.float_capture_photo);
        View effectView = dialog.onFindViewById(R.id.effect_float);
        BorderView borderView = (BorderView) dialog.onFindViewById(R.id.float_border);
        GuideFloatingTextView guideView =
                (GuideFloatingTextView) dialog.onFindViewById(R.id.guide_tips);
        // The thumbnail, border and effect view must all be present; if any is missing, nothing
        // animates and the listener never fires.
        if (screenshotPhotoView != null && borderView != null && effectView != null) {
            // Clearing the click and touch handlers stops taps or drags from acting on the
            // thumbnail while it leaves.
            screenshotPhotoView.setOnClickListener(null);
            screenshotPhotoView.setOnTouchListener(null);
            effectView.setOnClickListener(null);

            Point point = CaptureFloatUtils.getRealScreenSize(context.getContext());
            int screenWidth = point.x;
            boolean isLeftPosition = CaptureFloatUtils.isLeftPosition(context.getContext());
            boolean isRtl = CaptureFloatUtils.isRtl();
            float startX = screenshotPhotoView.getX();
            float endX = 0;
            // In left-to-right, the left position exits past the left edge (-width) and the right
            // position exits past screenWidth; right-to-left swaps the sides. Example: width 1080,
            // thumbnail 200 wide at x 40 on the left, so endX is -200.
            if (!isRtl) {
                if (isLeftPosition) {
                    endX = -screenshotPhotoView.getWidth();
                } else {
                    endX = screenWidth;
                }
            } else {
                if (!isLeftPosition) {
                    endX = -screenshotPhotoView.getWidth();
                } else {
                    endX = screenWidth;
                }
            }

            float startX2 = borderView.getX();
            float endX2 = 0;
            // move the border out of the screen on the same side as the picture
            if (!isRtl) {
                if (isLeftPosition) {
                    endX2 = -borderView.getWidth();
                } else {
                    endX2 = screenWidth;
                }
            } else {
                if (!isLeftPosition) {
                    endX2 = -borderView.getWidth();
                } else {
                    endX2 = screenWidth;
                }
            }
            // The timing parameter is scaled by ShotUtils.scaleByAnimation, and the same duration
            // is used for every animator in the set.
            final long duration = ShotUtils.
                    scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_EXIT.getValue());

            AppLog.logVerbose(AppLog.LogCategory.ANIM, tag,
                    "startX:" + startX + ";endX:" + endX);
            // The translation runs from 0 to the gap between the target and the current x. In the
            // example, translationX goes from 0 to -240.
            Animator borderViewAnim =
                    ObjectAnimator.ofFloat(borderView, View.TRANSLATION_X, 0, endX2 - startX2);
            borderViewAnim.setDuration(duration);
            Animator screenshotPhotoViewAnim =
                    ObjectAnimator.ofFloat(screenshotPhotoView, View.TRANSLATION_X, 0, endX - startX);
            screenshotPhotoViewAnim.setDuration(duration);
            // Only the thumbnail animator carries the listener; it shares its duration with the
            // others, so its end marks the end of the whole exit.
            if (listener != null) {
                screenshotPhotoViewAnim.addListener(listener);
            }

            ValueAnimator guideTipsAnim = null;
            // The guide tip is moved only when it is visible. Its cancel action is cleared so it
            // can't be triggered mid-exit.
            if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
                guideView.setCancelAction(null);
                float guideStartX = guideView.getX();
                float guideEndX = 0;
                // The guide tip stays on screen and is pinned inside the same edge: leftMargin 0,
                // or screenWidth minus its width (1080 - 300 = 780).
                if (!isRtl) {
                    if (isLeftPosition) {
                        guideEndX = 0;
                    } else {
                        guideEndX = screenWidth - guideView.getWidth();
                    }
                } else {
                    if (isLeftPosition) {
                        guideEndX = screenWidth - guideView.getWidth();
                    } else {
                        guideEndX = 0;
                    }
                }
                // The guide tip is moved by its layout leftMargin through applyLeftMargin, not by
                // translation, from its current x to the target.
                guideTipsAnim = ValueAnimator.ofFloat(guideStartX, guideEndX);
                FrameLayout.LayoutParams params =
                        (FrameLayout.LayoutParams) guideView.getLayoutParams();
                guideTipsAnim.addUpdateListener(valueAnimator ->
                        applyLeftMargin(params, guideView, valueAnimator));
            }

            if (guideTipsAnim == null) {
                animSet.playTogether(screenshotPhotoViewAnim, borderViewAnim);
            } else {
                animSet.playTogether(screenshotPhotoViewAnim, borderViewAnim, guideTipsAnim);
            }
            animSet.start();
        }
    }

    /**
     * A fresh copy of the captured layout params is made each frame with only leftMargin changed,
     * and the float is truncated (780.6 becomes 780). Setting the new params triggers a relayout
     * of the tip.
     */
    private static void applyLeftMargin(
            FrameLayout.LayoutParams originalLayoutParams,
            GuideFloatingTextView guideView,
            ValueAnimator valueAnimator) {
        float offset = (float) valueAnimator.getAnimatedValue();
        int intValue = (int) offset;
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(originalLayoutParams);
        param.leftMargin = intValue;
        guideView.setLayoutParams(param);
    }

    /**
     * Ending the set snaps the views to their off-screen targets and still delivers the listener's
     * end callback.
     */
    public void cancelAnimator() {
        CaptureFloatUtils.endAnimatorSet(animSet);
    }

    @Override
    public String getClassName() {
        return "AnimFloatExit";
    }
}
