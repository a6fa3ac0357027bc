/*
 * Plays the tap transition from the floating screenshot preview into the editor or the long-shot
 * UI. startClick wraps playClickAnimation, which ends any earlier run and then builds one
 * AnimatorSet. That set scales and moves the preview image, moves the border, fades in the menu
 * and a blurred backdrop, and fades out the preview's foreground. For a non-long-shot tap, fades
 * for the icon, its container and the corner line are chained after the scale. When the backdrop
 * fade ends, BaseAnimatorListener destroys the long-shot or edit UI; the caller's end listener is
 * attached to the scale animator.
 */
package com.coloros.screenshot.ui.drag.anim;

import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_ENTER_EDIT;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_MENU;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import com.coloros.screenshot.screenshot.anim.BaseAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CornerLineView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.lanmenix.talnoren.R;

import app.cache.ScreenshotCache;
import app.log.Logger2;
import app.log.ShotUtils;

/**
 * 点击动画.
 */
public class AnimFloatClick extends BaseAnim {
    private final int blurForegroundColor;
    private final int previewPaddingTop;
    private final int previewPaddingBottom;
    private final int previewBorderWidth;
    private final int previewPaddingOffset;
    private final Resources resources;
    /**
     * Enter-edit duration, already passed through the animation scale once.
     */
    private final long animDuration;

    /**
     * Latest click sequence, replaced on each click and ended by cancelAnimation.
     */
    private AnimatorSet clickAnimatorSet = null;

    private Interpolator menuInterpolator = new PathInterpolator(0.33F, 0F, 0.67F, 1F);
    private Interpolator scaleInterpolator = new PathInterpolator(0.2F, 0.0F, 0.1F, 1.0F);
    private Interpolator foregroundInterpolator = new PathInterpolator(0.33F, 0.0F, 0.33F, 1.0F);
    private Interpolator iconInterpolator = new PathInterpolator(0.0F, 0.0F, 0.33F, 1.0F);
    private ScreenshotContext screenshotContext;

    public AnimFloatClick(ScreenshotContext screenContext) {
        super(screenContext);
        screenshotContext = screenContext;
        // Resources come from a themed context so that the color and dimensions resolve against
        // that theme.
        Context context = ShotUtils.wrapWithTheme(screenshotContext.getContext());
        resources = context.getResources();
        this.blurForegroundColor = ShotUtils.getColorDefault(context, R.color.blur_foreground_color);
        this.previewPaddingTop = resources.getDimensionPixelSize(R.dimen.preview_padding_top);
        this.previewPaddingBottom = resources.getDimensionPixelSize(R.dimen.preview_padding_bottom);
        this.previewBorderWidth = resources.getDimensionPixelSize(R.dimen.preview_border_width);
        this.previewPaddingOffset = resources.getDimensionPixelSize(R.dimen.preview_padding_offset);
        this.animDuration = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ENTER_EDIT.getValue());
    }

    private void playClickAnimation(MenuLayout menuLayout, CustomRoundImage customRoundImage, BorderView borderView,
            EffectView smearImage, View windowContainer, View fullIcon, CornerLineView cornerLine,
            float scales, int moveX, int moveY, int borderMoveX, int borderMoveY,
            Animator.AnimatorListener endListener, boolean isLongShot) {

        // Ending jumps the earlier run to its final values and fires its end listeners before the
        // new set is built.
        if (clickAnimatorSet != null) {
            clickAnimatorSet.end();
        }

        // Created before the null checks, so after an early return clickAnimatorSet is an empty
        // set that was never started.
        clickAnimatorSet = new AnimatorSet();

        if (menuLayout == null || customRoundImage == null || smearImage == null) {
            return;
        }
        if (borderView == null) {
            return;
        }

        // Removing these listeners keeps a second tap from restarting the transition while it
        // runs.
        customRoundImage.setOnClickListener(null);
        customRoundImage.setOnTouchListener(null);
        smearImage.setOnClickListener(null);
        // The border is hidden at once, even though its translation is still animated below.
        borderView.setVisibility(View.GONE);

        ObjectAnimator menuAlpha = ObjectAnimator.ofFloat(menuLayout, View.ALPHA, 0, 1);
        menuAlpha.setInterpolator(menuInterpolator);
        menuAlpha.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_MENU.getValue()));

        Bitmap bitmap = ScreenshotCache.getInstance().getBlurBitmap();
        // The backdrop effect is applied only when the cached blur bitmap exists and is not
        // recycled; alpha is zeroed first so the backdrop starts hidden and fades in.
        if (bitmap != null && !bitmap.isRecycled()) {
            smearImage.setAlpha(0);
            smearImage.setEffect(bitmap, blurForegroundColor);
        }

        customRoundImage.setBackground(null);

        ObjectAnimator scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(customRoundImage,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, scales),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, scales));
        scaleAnimator.setDuration(animDuration);
        scaleAnimator.setInterpolator(scaleInterpolator);
        // The caller's end listener is tied to the scale animator, not to the whole set, so it
        // fires when the image reaches full scale.
        scaleAnimator.addListener(endListener);

        ObjectAnimator moveActionWindowAnimator = ObjectAnimator.ofPropertyValuesHolder(customRoundImage,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, moveX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, moveY));
        moveActionWindowAnimator.setDuration(animDuration);
        moveActionWindowAnimator.setInterpolator(scaleInterpolator);

        ObjectAnimator moveActionBoderAnimator = ObjectAnimator.ofPropertyValuesHolder(borderView,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, borderMoveX),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, borderMoveY));
        moveActionBoderAnimator.setDuration(animDuration);
        moveActionBoderAnimator.setInterpolator(scaleInterpolator);

        ObjectAnimator smearImageAnimator = ObjectAnimator.ofFloat(smearImage, View.ALPHA, 0, 1);
        smearImageAnimator.setDuration(ShotUtils.scaleByAnimation(animDuration));
        // When this fade ends, the listener tears down the UI chosen by isLongShot.
        smearImageAnimator.addListener(new BaseAnimatorListener(isLongShot));

        Drawable foregroundDrawable = customRoundImage.getForeground();
        ObjectAnimator foregroundAnimator = null;
        if (foregroundDrawable != null) {
            // Fades the foreground drawable's alpha from 255 to 0 through BaseAnim.DRAWABLE_ALPHA;
            // it exists only when there is a foreground, hence the two playTogether branches
            // below.
            foregroundAnimator = ObjectAnimator.ofInt(foregroundDrawable, BaseAnim.DRAWABLE_ALPHA, 255, 0);
            foregroundAnimator.setInterpolator(foregroundInterpolator);
            foregroundAnimator.setDuration(ShotUtils.scaleByAnimation(animDuration));
        }

        // The menu fade starts 130 ms later than the rest, scaled by the animation setting.
        menuAlpha.setStartDelay(ShotUtils.scaleByAnimation(130));
        if (null != foregroundAnimator) {
            clickAnimatorSet.playTogether(menuAlpha, smearImageAnimator, moveActionWindowAnimator, scaleAnimator,
                    moveActionBoderAnimator, foregroundAnimator);
        } else {
            clickAnimatorSet.playTogether(menuAlpha, smearImageAnimator, moveActionWindowAnimator, scaleAnimator,
                    moveActionBoderAnimator);
        }
        // Icon, container and corner-line fades run only for a regular screenshot and only when
        // all three views are present.
        if (fullIcon != null && windowContainer != null && cornerLine != null && (!isLongShot)) {
            ObjectAnimator contentIcon = ObjectAnimator.ofFloat(fullIcon, View.ALPHA, 0, 1);
            contentIcon.setInterpolator(iconInterpolator);
            contentIcon.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ICON.getValue()));

            ObjectAnimator windowContainerAnimator = ObjectAnimator.ofFloat(windowContainer, View.ALPHA, 0, 1);
            windowContainerAnimator.setInterpolator(iconInterpolator);
            windowContainerAnimator.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ICON.getValue()));

            ObjectAnimator cornerLineAnimator = ObjectAnimator.ofFloat(cornerLine, View.ALPHA, 0, 1);
            cornerLineAnimator.setInterpolator(iconInterpolator);
            cornerLineAnimator.setDuration(ShotUtils.scaleByAnimation(CAPTURE_FLOAT_ICON.getValue()));

            // These three fades start only once the scale animator finishes.
            clickAnimatorSet.play(contentIcon).with(windowContainerAnimator).with(cornerLineAnimator).after(scaleAnimator);
        }

        clickAnimatorSet.start();
        // The image's own corner and border animation runs beside the set but is not part of
        // clickAnimatorSet.
        customRoundImage.startAnim(scales);
    }

    /**
     * 点击时开始直接进入编辑的放大动画.
     */
    public void startClick(MenuLayout menuLayout, CustomRoundImage customRoundImage, BorderView borderView, EffectView smearImage,
            View fullViewContainer, View fullIcon, CornerLineView cornerLine, float scales, int moveX, int moveY,
            int borderMoveX, int borderMoveY, Animator.AnimatorListener endListener, boolean isLongShot) {
        // An IllegalArgumentException thrown while building or starting the animators is logged
        // under the tag instead of reaching the caller.
        try {
            playClickAnimation(menuLayout, customRoundImage, borderView, smearImage, fullViewContainer, fullIcon,
                    cornerLine, scales, moveX, moveY, borderMoveX, borderMoveY, endListener, isLongShot);
        } catch (IllegalArgumentException e) {
            Logger2.error(tag, "startClick ERROR:" + e);
        }
    }

    /**
     * 停止动画.
     */
    public void cancelAnimation() {
        CaptureFloatUtils.endAnimatorSet(clickAnimatorSet);
    }

    @Override
    public String getClassName() {
        return "AnimFloatClick";
    }

    /**
     * onAnimationEnd also runs when the set is ended early, for example by a later click, so the
     * UI is destroyed in that case too.
     */
    private class BaseAnimatorListener extends AnimatorListenerAdapter {
        private boolean mIsLongShot;

        BaseAnimatorListener(boolean isLongShot) {
            this.mIsLongShot = isLongShot;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mIsLongShot) {
                ScreenshotUIs.LONGSHOT.destroy();
            } else {
                ScreenshotUIs.EDIT.destroy();
            }
        }
    }
}
