/*
 * Drives the animations of the screenshot preview dialog in three phases. startEnterAnimation
 * shrinks the captured bitmap into a preview while a blur layer fades in and a white flash fades
 * out. startClickAnimation slides the menu in and fits the preview above it. startExitAnimation
 * drops the preview below the screen while shrinking it and fading the blur and the capture menu.
 * The enter phase stores enterScale, and both later phases start from the scale it leaves behind.
 * The animator sets live in fields so each new phase can end the previous one and cancelAnimations
 * can end them all.
 */
package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.coloros.screenshot.ui.widget.CaptureLayout;
import com.coloros.screenshot.ui.widget.CaptureMenu;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.lanmenix.talnoren.R;

import app.cache.ScreenshotCache;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.shot.system.WindowCompat;

/**
 * CaptureAnim
 */
public class CaptureAnim extends BaseAnim {
    /**
     * Pixel sizes are read once in the constructor. capturePreviewWidth sets the enter scale, and
     * the padding and border values set where the click animation places the preview.
     */
    private final int capturePreviewWidth;
    private final int capturePreviewOffset;
    private final int previewPaddingTop;
    private final int previewPaddingBottom;
    private final int previewBorderWidth;
    private final int previewPaddingOffset;
    /**
     * enterInterpolator is set on each child animator of the enter phase. The click and exit
     * curves are set on the whole mainSet instead.
     */
    private final Interpolator enterInterpolator
            = new PathInterpolator(0.25f, 0.25f, 0.15f, 1.0f);
    private final Interpolator flashInterpolator
            = new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
    private final Interpolator clickInterpolator
            = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    private final Interpolator exitInterpolator
            = new PathInterpolator(0.85f, 0.0f, 0.65f, 1.0f);
    private final Interpolator spareInterpolator
            = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * flashSet runs apart from enterSet so it keeps its own duration and start delay. mainSet is
     * shared by the click and exit phases, so starting either one ends the other.
     */
    private AnimatorSet flashSet = null;
    private AnimatorSet enterSet = null;
    private AnimatorSet mainSet = null;
    // preview scale set by the enter animation, used as the start scale of the exit animation
    private float enterScale = 1.0f;

    /**
     * Tint passed to EffectView together with the blur bitmap when the enter phase sets up the
     * blur layer.
     */
    private final int blurForegroundColor;

    /**
     * constructor
     *
     * @param context parent context
     */
    public CaptureAnim(ScreenshotContext context) {
        super(context);
        // Colours and dimensions are resolved through a themed wrapper, so they match the values
        // the themed dialog uses.
        Context wrapper = ShotUtils.wrapWithTheme(context.getContext());
        this.blurForegroundColor = ShotUtils.getColorDefault(wrapper, R.color.blur_foreground_color);
        Resources res = wrapper.getResources();
        this.capturePreviewWidth = res.getDimensionPixelSize(R.dimen.capture_preview_width);
        this.capturePreviewOffset = res.getDimensionPixelSize(R.dimen.capture_preview_offset);
        this.previewPaddingTop = res.getDimensionPixelSize(R.dimen.preview_padding_top);
        this.previewPaddingBottom = res.getDimensionPixelSize(R.dimen.preview_padding_bottom);
        this.previewBorderWidth = res.getDimensionPixelSize(R.dimen.preview_border_width);
        this.previewPaddingOffset = res.getDimensionPixelSize(R.dimen.preview_padding_offset);
    }

    /**
     * cancel animation
     */
    public void cancelAnimations() {
        // end() moves each animation to its final values and fires its end callbacks. Nulling the
        // field afterwards makes a repeated call do nothing.
        if (null != flashSet) {
            flashSet.end();
            flashSet = null;
        }
        if (null != enterSet) {
            enterSet.end();
            enterSet = null;
        }
        if (null != mainSet) {
            mainSet.end();
            mainSet = null;
        }
    }

    /**
     * animation for button pressed
     *
     * @param dialog target dialog
     * @param listener animation listener
     */
    public void startClickAnimation(Dialog2 dialog, Animator.AnimatorListener listener) {
        if (null == dialog) {
            return;
        }
        WindowManager.LayoutParams params = dialog.getAttributes();

        // The window flags are changed on the params object and only take effect once
        // setAttributes applies it.
        WindowCompat.applySkipSystemUiVisibility(params, false);
        WindowCompat.applyUseLastStatusBarTint(params, true);
        dialog.setAttributes(params);
        // A running click or exit set is ended first, so two sets never drive the same view
        // properties at once.
        if (null != mainSet) {
            mainSet.end();
        }
        mainSet = new AnimatorSet();
        // The duration is scaled by ShotUtils.scaleByAnimation, but the start delay is used as
        // configured.
        long duration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_DURATION_CLICK.getValue());
        long delay = LongShotConfig.TimingParams.CAPTURE_DELAY_CLICK.getValue();
        Interpolator interpolator = this.clickInterpolator;
        AnimatorSet.Builder builder = null;

        EffectView effect = dialog.onFindViewById(R.id.effect);
        // Clearing the click listeners on the blur and the preview stops taps from starting
        // another phase while this one runs.
        if (null != effect) {
            effect.setOnClickListener(null);
        }

        SharedData data = context.getSharedData();
        if (null != data) {
            CaptureLayout dragLayout = dialog.onFindViewById(R.id.layout);
            // Without a CaptureLayout the insets are an empty Rect, so the preview gets no
            // horizontal shift.
            Rect rect = (null != dragLayout) ? dragLayout.getInsets() : new Rect();
            boolean hideBar = context.isNavigationBarHide();
            boolean noneBar = context.isNavigationBarNone();
            // animation for menu
            MenuLayout menu = dialog.onFindViewById(R.id.menu);
            int menuHeight = 0;
            float dragY = 0;
            if (null != menu) {
                menu.setVisibility(View.VISIBLE);
                menuHeight = menu.getMeasuredHeight();
                // The menu starts below its resting place by its own height plus either its margin
                // offset (bar hidden or absent) or the navigation bar height. Example: a 200 px
                // menu with a visible 100 px bar starts at 300 and slides to 0 while fading in.
                dragY = menu.getMeasuredHeight()
                        + ((hideBar || noneBar) ? menu.getMarginOffset() : data.getNavigationbarHeight());
                menu.setTranslationY(dragY);
                ObjectAnimator in = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, dragY, 0.0f);
                builder = addToSet(builder, mainSet, in);
                menu.setAlpha(0.0f);
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(menu, View.ALPHA, 0.0f, 1.0f);
                builder = addToSet(builder, mainSet, fadeIn);
            }

            // animation for capture
            Display display = data.getDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            PointF scale = new PointF(1.0f, 1.0f);
            ImageView imageView = dialog.onFindViewById(R.id.capture);
            if (null != imageView) {
                imageView.setOnClickListener(null);

                // Half the difference between the left and right insets moves the preview toward
                // the centre of the inset area. Example: insets left 0 and right 120 give dX =
                // -60.
                float dX = (rect.left - rect.right) * 0.5f;
                boolean isLandscape = this.context.isLandscape();
                // Scaling starts from the preview's current scale, which is normally the
                // enterScale left by the enter phase.
                scale.x = imageView.getScaleX();
                scale.y = imageView.getScaleY();
                // The navigation bar height is subtracted only in portrait while the bar is shown.
                int screenHeight = metrics.heightPixels - ((hideBar || noneBar || isLandscape)
                        ? 0 : data.getNavigationbarHeight());
                // On a heteromorphism display in portrait, the status bar height is added to the
                // top clearance.
                int heteroHeight = data.isHeteromorphism() && !isLandscape ? data.getStatusbarHeight() : 0;
                int paddingOffset = (isLandscape) ? this.previewPaddingOffset : 0;
                int capWithTop = this.previewPaddingTop + this.previewBorderWidth + paddingOffset + heteroHeight;
                int capWithBottom = this.previewPaddingBottom + this.previewBorderWidth + paddingOffset;
                float pivotY = metrics.heightPixels * 0.5f;

                // menuPivotY is the vertical space the preview must leave free: the menu height
                // plus the top and bottom clearances.
                float menuPivotY = menuHeight + capWithBottom + capWithTop;
                // scaleFinal fits the preview into the remaining height. Example: heightPixels
                // 2000, screenHeight 1900 and menuPivotY 400 give (1900 - 400) / 2000 = 0.75.
                float scaleFinal = (screenHeight - menuPivotY) / metrics.heightPixels;
                // Scaling about half the screen height moves the top edge down by pivotY * (1 -
                // scaleFinal); this translation moves it back up. Example: pivotY 1000 and scale
                // 0.75 give a top edge at 250. With capWithTop 100 and offset 20, yFinal = 100 -
                // (250 - 20) = -130, which puts the top edge at 120.
                float yFinal = capWithTop - (pivotY * (1 - scaleFinal) - this.capturePreviewOffset);

                ObjectAnimator translationX = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_X, 0.0f, dX);
                builder = addToSet(builder, mainSet, translationX);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, 0.0f, yFinal);
                builder = addToSet(builder, mainSet, translationY);
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(imageView, View.SCALE_X, scale.x, scaleFinal);
                builder = addToSet(builder, mainSet, scaleX);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(imageView, View.SCALE_Y, scale.y, scaleFinal);
                builder = addToSet(builder, mainSet, scaleY);
            }

            CaptureMenu cmenu = dialog.onFindViewById(R.id.capmenu);
            if (null != cmenu) {
                // With false, the capture menu supplies its own animator set, which joins mainSet
                // here.
                AnimatorSet subSet = cmenu.getAnimatorSet(false);
                builder = addToSet(builder, mainSet, subSet);
                ObjectAnimator.ofFloat(cmenu, View.ALPHA, 1.0f, 0.0f);
            }
        }

        mainSet.addListener(listener);
        // Setting a duration and an interpolator on the AnimatorSet applies them to every child,
        // including the capture menu's sub-set.
        mainSet.setDuration(duration);
        mainSet.setStartDelay(delay);
        mainSet.setInterpolator(interpolator);
        mainSet.start();
    }

    /**
     * start animation if ui started.
     *
     * @param dialog               target dialog
     * @param listener             animation listener
     */
    public void startEnterAnimation(Dialog2 dialog, Animator.AnimatorListener listener) {
        if (null == dialog) {
            return;
        }

        // The enter phase needs the cached capture. If the bitmap is missing or recycled, an error
        // is logged and nothing starts, so the listener is never called.
        ScreenshotCache cache = ScreenshotCache.getInstance();
        Bitmap capture = cache.getBitmap();
        if (null == capture || capture.isRecycled()) {
            AppLog.logError(AppLog.LogCategory.ANIM, tag, "startEnterAnimation : no capture bitmap");
            return;
        }

        View root = dialog.onFindViewById(R.id.layout);
        if (null == root) {
            return;
        }
        // The root shows the full capture as its background beneath the blur and the preview
        // layers.
        root.setBackground(new SafeBitmapDrawable(capture));

        // The sets from any earlier enter phase are ended before their fields are replaced.
        if (null != flashSet) {
            flashSet.end();
        }
        if (null != enterSet) {
            enterSet.end();
        }
        this.flashSet = new AnimatorSet();
        this.enterSet = new AnimatorSet();
        AnimatorSet.Builder enterBuilder = null;
        long duration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_DURATION_ENTER.getValue());

        /* animation for blur effect */
        EffectView effect = root.findViewById(R.id.effect);
        if (null != effect) {
            Bitmap bitmap = cache.getBlurBitmap();
            // The blur bitmap is optional; the effect view still fades from 0 to 1 when there is
            // none.
            if (null != bitmap && !bitmap.isRecycled()) {
                effect.setEffect(bitmap, this.blurForegroundColor);
            }
            effect.setAlpha(0.0f);
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(effect, View.ALPHA, 0.0f, 1.0f);
            alphaAnimator.setInterpolator(enterInterpolator);
            alphaAnimator.setDuration(duration);
            enterBuilder = addToSet(enterBuilder, this.enterSet, alphaAnimator);
            // The listener is attached to the blur fade alone, not to the set. Without an
            // EffectView it is never notified.
            if (null != listener) {
                alphaAnimator.addListener(listener);
            }
        }

        /* animation for capture preview */
        SharedData data = context.getSharedData();
        if (null != data) {
            Display display = data.getDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getRealMetrics(metrics);
            // The scale is the preview width over the real screen width. Example: a 360 px preview
            // on a 1080 px screen gives 0.333, which is stored as enterScale.
            float scale = (float) this.capturePreviewWidth / (float) metrics.widthPixels;
            ImageView imageView = root.findViewById(R.id.capture);
            if (null != imageView) {
                imageView.setImageBitmap(capture);
                this.enterScale = scale;

                Animator animatorX
                        = ObjectAnimator.ofPropertyValuesHolder(
                        imageView,
                        PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, scale),
                        PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, scale));
                animatorX.setInterpolator(enterInterpolator);
                animatorX.setDuration(duration);
                enterBuilder = addToSet(enterBuilder, this.enterSet, animatorX);

                // A white foreground over the preview fades from alpha 255 to 0, which produces
                // the flash.
                ColorDrawable flashDrawable = new ColorDrawable(Color.WHITE);
                imageView.setForeground(flashDrawable);
                Animator flashAnim
                        = ObjectAnimator.ofInt(flashDrawable, DRAWABLE_ALPHA, 255, 0);
                flashAnim.setInterpolator(flashInterpolator);

                flashAnim.setDuration(ShotUtils.scaleByAnimation(
                        LongShotConfig.TimingParams.CAPTURE_DURATION_FLASH.getValue()));
                // The flash waits for its own configured delay inside flashSet, independent of the
                // enter timing.
                flashAnim.setStartDelay(LongShotConfig.TimingParams.CAPTURE_DELAY_FLASH.getValue());
                // The returned builder is dropped because flashSet only ever holds this one
                // animator.
                addToSet(null, this.flashSet, flashAnim);
            }

            CaptureMenu cmenu = root.findViewById(R.id.capmenu);
            if (null != cmenu) {
                AnimatorSet subSet = cmenu.getAnimatorSet(true);
                enterBuilder = addToSet(enterBuilder, this.enterSet, subSet);
            }

        }

        // Both sets start at the same moment. flashSet is empty when the display data or the
        // preview view is missing.
        this.enterSet.start();
        this.flashSet.start();
    }

    /**
     * animation for exit
     *
     * @param dialog       target dialog
     * @param listener     animation listener
     * @param menulistener menu animation listener
     * @param delay        time after delay
     */
    public void startExitAnimation(Dialog2 dialog, Animator.AnimatorListener listener,
                                   Animator.AnimatorListener menulistener, long delay) {
        if (null == dialog) {
            return;
        }

        // Ends a running click set so the exit animation starts from that set's final values.
        if (null != mainSet) {
            mainSet.end();
        }

        this.mainSet = new AnimatorSet();
        long duration = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_DURATION_EXIT.getValue());
        Interpolator interpolator = this.exitInterpolator;

        AnimatorSet.Builder builder = null;
        View root = dialog.onFindViewById(R.id.layout);
        if (null != root) {
            EffectView effect = dialog.onFindViewById(R.id.effect);
            if (null != effect) {
                effect.setOnClickListener(null);
                ObjectAnimator exitAnim = ObjectAnimator.ofFloat(effect, View.ALPHA, 1.0f, 0.0f);
                builder = addToSet(builder, this.mainSet, exitAnim);
            }

            SharedData data = this.context.getSharedData();
            if (null != data) {
                Display display = data.getDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getRealMetrics(metrics);
                float fromY = 0.0f;
                // Scaled about half the screen height, the preview's top edge sits at heightPixels
                // * (1 - enterScale) / 2, and this translation moves it to heightPixels, just off
                // the bottom. Example: 2000 px and scale 0.333 give toY ≈ 1333, and 667 + 1333 =
                // 2000.
                float toY = metrics.heightPixels * (this.enterScale + 1.0f) * 0.5f;
                // Exit starts from enterScale, not from the scale the click phase may have
                // reached.
                float scaleFrom = this.enterScale;
                float scaleTo = LongShotConfig.FloatParams.ANIM_SCALE_CAPTURE.getValue();

                ImageView image = dialog.onFindViewById(R.id.capture);
                if (null != image) {
                    image.setOnClickListener(null);
                    // fromY is fixed at 0, so any translation left by the click phase is reset
                    // when the exit begins.
                    ObjectAnimator translationY = ObjectAnimator.ofFloat(image, View.TRANSLATION_Y, fromY, toY);
                    builder = addToSet(builder, this.mainSet, translationY);

                    ObjectAnimator scaleX = ObjectAnimator.ofFloat(image, View.SCALE_X, scaleFrom, scaleTo);
                    builder = addToSet(builder, this.mainSet, scaleX);
                    ObjectAnimator scaleY = ObjectAnimator.ofFloat(image, View.SCALE_Y, scaleFrom, scaleTo);
                    builder = addToSet(builder, this.mainSet, scaleY);
                }

                CaptureMenu cmenu = root.findViewById(R.id.capmenu);
                if (null != cmenu) {
                    Animator cmExitAnim = cmenu.getAnimatorSet(false);
                    // menulistener is attached to the menu's sub-set so the caller is told when
                    // the menu part ends, separately from the whole set.
                    cmExitAnim.addListener(menulistener);
                    builder = addToSet(builder, this.mainSet, cmExitAnim);
                    // The capture menu also fades out completely alongside its own exit set.
                    ObjectAnimator cmExitAnimator = ObjectAnimator.ofFloat(cmenu, View.ALPHA, 1.0f, 0.0f);
                    builder = addToSet(builder, this.mainSet, cmExitAnimator);
                }


            }
        }
        this.mainSet.addListener(listener);
        this.mainSet.setInterpolator(interpolator);
        this.mainSet.setDuration(duration);

        // Only a positive delay is applied; zero or a negative value leaves the set's default
        // start delay.
        if (delay > 0) {
            this.mainSet.setStartDelay(delay);
        }

        this.mainSet.start();
    }

    /**
     * Constant name that BaseAnim uses to build this class's log tag.
     */
    @Override
    public String getClassName() {
        return "AnimCapture";
    }
}
