/*
 * Plays the entry sequence of the floating screenshot preview inside a Dialog2. The capture
 * background starts enlarged, shrinks to screen size while fading up to 0.9 alpha, holds for a
 * short pause, then grows back out and fades away. Meanwhile the preview image and its border pop
 * in from zero scale. The cached capture bitmap feeds the preview image, and the caller's end
 * listener fires when that pop-in finishes. enterAnimatorSet holds the running sequence so that a
 * new call or cancelAnimation can end it.
 */
package com.coloros.screenshot.ui.drag.anim;

import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_BOARDER;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.lanmenix.talnoren.R;

import app.cache.ScreenshotCache;
import app.log.AppLog.LogCategory;
import app.log.Logger2;
import app.log.ShotUtils;

/**
 * 进入动画.
 */
public class AnimFloatEnter extends BaseAnim {

    /**
     * Pixel margin the background extends past each screen edge at its largest.
     */
    private int flashBgWidth;
    /**
     * Real screen size, read once in the constructor and used for the background scale factors.
     */
    private int screenWidth;
    private int screenHeight;
    private AnimatorSet enterAnimatorSet = null;
    private final Interpolator mainInterpolator = new PathInterpolator(0.33F, 0F, 0.67F, 1F);
    private final Interpolator scaleUpInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    private final Interpolator fadeOutInterpolator = new PathInterpolator(0.33F, 0.0F, 0.67F, 1.0F);
    private final Interpolator borderInterpolator = new PathInterpolator(0.3F, 0.0F, 0.17F, 1.0F);

    public AnimFloatEnter(ScreenshotContext screenContext) {
        super(screenContext);
        flashBgWidth = screenContext.getResources().getDimensionPixelSize(R.dimen.float_flash_bg_width);
        Point point = CaptureFloatUtils.getRealScreenSize(screenContext.getContext());
        screenWidth = point.x;
        screenHeight = point.y;
    }

    /**
     * 开始进入动画.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public void startEnterAnimation(final Dialog2 screenDialog, Animator.AnimatorListener endListener) {
        // Nothing is animated when there is no dialog or the cached capture is missing or
        // recycled.
        if (screenDialog == null) {
            return;
        }
        Bitmap bitmap = ScreenshotCache.getInstance().getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            Logger2.errorIf(LogCategory.ANIM.isEnabled(), tag, "startEnterAnimation : no capture bitmap");
            return;
        }

        // Ending jumps the previous run to its final values before a new sequence is built.
        if (enterAnimatorSet != null) {
            enterAnimatorSet.end();
        }

        final View captureBg = screenDialog.onFindViewById(R.id.float_capture_bg);
        final CustomRoundImage customRoundImage = (CustomRoundImage) screenDialog.onFindViewById(R.id.float_capture_photo);
        final BorderView borderView = (BorderView) screenDialog.onFindViewById(R.id.float_border);

        // Skipped without logging when any view is missing; enterAnimatorSet then still holds the
        // previous, already ended set.
        if (captureBg == null || customRoundImage == null || borderView == null) {
            return;
        }

        enterAnimatorSet = new AnimatorSet();
        long backgroundAnimTime = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_BOARDER.getValue());
        long photoAnimTime = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ENTER.getValue());

        // The margin is added on both sides; a width of 1080 with a margin of 20 gives 1120 /
        // 1080, about 1.037.
        float scaleX = ((float) (screenWidth + flashBgWidth * 2)) / screenWidth;
        float scaleY = ((float) (screenHeight + flashBgWidth * 2)) / screenHeight;
        captureBg.setScaleX(scaleX);
        captureBg.setScaleY(scaleY);
        captureBg.setAlpha(1);
        captureBg.setVisibility(View.VISIBLE);

        Animator scaleIn = ObjectAnimator.ofPropertyValuesHolder(captureBg,
                PropertyValuesHolder.ofFloat(View.SCALE_X, scaleX, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scaleY, 1f));
        scaleIn.setInterpolator(mainInterpolator);
        scaleIn.setDuration(backgroundAnimTime);
        // The image and border become visible when the scale-in starts, yet show nothing until
        // their pop-in because both are set to zero scale below.
        scaleIn.addListener(new BaseAnimListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                customRoundImage.setVisibility(View.VISIBLE);
                borderView.setVisibility(View.VISIBLE);
            }
        });

        Animator alphaIn = ObjectAnimator.ofPropertyValuesHolder(captureBg,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 0.9f));
        alphaIn.setInterpolator(mainInterpolator);
        alphaIn.setDuration(backgroundAnimTime);

        // A value animator with no target acts only as a 44 ms gap, and this delay is not passed
        // through the animation scale.
        Animator pause = ValueAnimator.ofFloat(1f, 0f);
        pause.setDuration(44L);

        Animator scaleOut = ObjectAnimator.ofPropertyValuesHolder(captureBg,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, scaleX),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, scaleY));
        scaleOut.setInterpolator(scaleUpInterpolator);
        scaleOut.setDuration(backgroundAnimTime);

        Animator alphaOut = ObjectAnimator.ofPropertyValuesHolder(captureBg,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0.9f, 0f));
        alphaOut.setInterpolator(fadeOutInterpolator);
        alphaOut.setDuration(backgroundAnimTime);

        // Starts at zero scale so the border shows nothing before its pop-in.
        borderView.setScaleX(0f);
        borderView.setScaleY(0f);

        Animator borderAnim = ObjectAnimator.ofPropertyValuesHolder(borderView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        borderAnim.setInterpolator(borderInterpolator);
        borderAnim.setDuration(photoAnimTime);

        customRoundImage.setScaleX(0f);
        customRoundImage.setScaleY(0f);
        // Loads the cached capture into the preview before it pops in.
        customRoundImage.setSrc(bitmap);

        Animator photoAnim = ObjectAnimator.ofPropertyValuesHolder(customRoundImage,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        photoAnim.setInterpolator(borderInterpolator);
        photoAnim.setDuration(photoAnimTime);
        if (endListener != null) {
            photoAnim.addListener(endListener);
        }
        // Scale-in and fade-in of the background run together, then the pause follows.
        enterAnimatorSet.play(scaleIn).with(alphaIn).before(pause);
        // After the pause, the background expansion and the photo pop-in start at the same time.
        enterAnimatorSet.play(pause).before(scaleOut).before(photoAnim);
        enterAnimatorSet.play(scaleOut).with(alphaOut);
        enterAnimatorSet.play(alphaOut);
        // The border pops in alongside the photo with the same duration and interpolator.
        enterAnimatorSet.playTogether(photoAnim, borderAnim);
        enterAnimatorSet.start();
    }

    /**
     * 停止动画.
     */
    public void cancelAnimation() {
        CaptureFloatUtils.endAnimatorSet(enterAnimatorSet);
    }

    @Override
    public String getClassName() {
        return "AnimFloatEnter";
    }
}
