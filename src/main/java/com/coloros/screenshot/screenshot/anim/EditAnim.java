/*
 * Builds and runs the exit animation of the edit window as one AnimatorSet. The window background
 * and the bottom menu fade and slide away, while the photo shrinks and slides down off the screen
 * and the settings and back icons follow it. playEditAnim looks up each view by id, skips any that
 * is absent and passes a single AnimatorSet.Builder through addToSet. The running set is kept in a
 * field, so cancelAnim or a new playEditAnim call ends it first. Unlike the delete animation, only
 * the photo's background alpha drops here, not the screenshot itself.
 */
package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import app.feature.LongShotConfig;
import app.feature.LongShotConfig.TimingParams;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;
import app.talnoren.ui.AnimatableProvider;
import app.talnoren.ui.PhotoAnimatable;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.lanmenix.talnoren.R;

/**
 * Animations of edit window
 */
public class EditAnim extends BaseAnim {
    /**
     * Curve with CSS ease control points, used for the photo and icon scale and translation.
     */
    private final Interpolator standardInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Ease-in-out curve for the background and icon fades.
     */
    private final Interpolator easeInOutInterpolator = new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
    /**
     * Ease-in curve used only for the menu slide and fade.
     */
    private final Interpolator easeInInterpolator = new PathInterpolator(0.42f, 0.0f, 1.0f, 1.0f);
    /**
     * Set of the last playEditAnim call; both cancelAnim and the next play end it.
     */
    private AnimatorSet animatorSet = null;

    /**
     * Constructor
     * @param ctx screen shot context
     */
    public EditAnim(final ScreenshotContext ctx) {
        super(ctx);
    }

    @Override
    public String getClassName() {
        return "AnimEdit";
    }

    /**
     * Ends the running animation, if any
     */
    public void cancelAnim() {
        // end() rather than cancel(): the animators jump to their final values, so the views are
        // left in the exit state and a running set's listeners get their end callback.
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * Edit animation of the given window
     *
     * @param dialog window to animate
     * @param list   listener
     */
    public void playEditAnim(final Dialog2 dialog, final Animator.AnimatorListener list) {
        // A null dialog returns at once, so the listener is never called in that case.
        if (dialog == null) {
            return;
        }
        // A previous run is ended first, leaving its views at their final values before new
        // animators target them.
        if (animatorSet != null) {
            animatorSet.end();
        }
        animatorSet = new AnimatorSet();
        // Starts as null; each addToSet call gets back the builder from the previous call.
        AnimatorSet.Builder builder = null;
        SharedData sd = context.getSharedData();
        // Without shared data the set stays empty but is still started with the listener below.
        if (sd != null) {
            // edtMilli times the photo, background and icon animators; menuMilli times only the
            // menu.
            long edtMilli = ShotUtils.scaleByAnimation(TimingParams.EDIT_DURATION_EXIT.getValue());
            long menuMilli = ShotUtils.scaleByAnimation(TimingParams.EDIT_DURATION_MENU.getValue());

            //bg
            final Drawable background = dialog.getDecorView().getBackground();
            if (background != null) {
                final Animator bgAlpha = ObjectAnimator.ofInt(background, DRAWABLE_ALPHA, 255, 0);
                bgAlpha.setInterpolator(easeInOutInterpolator);
                bgAlpha.setDuration(edtMilli);
                builder = addToSet(builder, animatorSet, bgAlpha);
            }

            //menu alpha
            MenuLayout menu = (MenuLayout) dialog.onFindViewById(R.id.menu);
            if (menu != null) {
                float hNavi = sd.getNavigationbarHeight();
                // The menu slides down by its own height plus the navigation bar, for example 200
                // + 120 = 320 px, so it ends fully off screen.
                float mHeight = menu.getHeight() + hNavi;

                final Animator translationY = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0, mHeight);
                translationY.setInterpolator(easeInInterpolator);
                translationY.setDuration(menuMilli);
                builder = addToSet(builder, animatorSet, translationY);

                // The menu is set opaque at once, so it shows at the animator's start value even
                // before the first frame.
                menu.setAlpha(1.0f);
                final Animator alpha = ObjectAnimator.ofFloat(menu, View.ALPHA, 1.0f, 0.0f);
                alpha.setInterpolator(easeInInterpolator);
                alpha.setDuration(menuMilli);
                builder = addToSet(builder, animatorSet, alpha);
            }

            // Both icons are looked up once and used in several blocks below, each of which checks
            // for null on its own.
            final View settingIcon = dialog.onFindViewById(R.id.setting_icon);
            final View backIcon = dialog.onFindViewById(R.id.back_button);

            AnimatableProvider pic = (AnimatableProvider) dialog.onFindViewById(R.id.layout);
            if (pic != null) {
                PhotoAnimatable ani = pic.findAnimatable();
                if (ani != null) {
                    ani.setPhotoAnimation(true);
                    // Target scale for the photo and both icons on edit exit.
                    final float scale = LongShotConfig.FloatParams.ANIM_SCALE_EDIT.getValue();

                    //bg
                    final Animator ba = ObjectAnimator.ofFloat(ani, PHOTO_BG_ALPHA, 1f, 0f);
                    ba.setInterpolator(easeInOutInterpolator);
                    ba.setDuration(edtMilli);
                    builder = addToSet(builder, animatorSet, ba);

                    //settingIcon_new
                    if (settingIcon != null) {
                        final Animator an = ObjectAnimator.ofFloat(settingIcon, View.ALPHA, 1f, 0f);
                        an.setInterpolator(easeInOutInterpolator);
                        an.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, an);
                    }

                    //backIcon
                    if (backIcon != null) {
                        final Animator backAlpha = ObjectAnimator.ofFloat(backIcon, View.ALPHA, 1f, 0f);
                        backAlpha.setInterpolator(easeInOutInterpolator);
                        backAlpha.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, backAlpha);
                    }

                    //pic
                    final Animator photoScale = ObjectAnimator.ofFloat(ani, PHOTO_SCALE, 1f, scale);
                    photoScale.setInterpolator(standardInterpolator);
                    photoScale.setDuration(edtMilli);
                    builder = addToSet(builder, animatorSet, photoScale);

                    if (settingIcon != null) {
                        final Animator settingScaley = ObjectAnimator.ofFloat(settingIcon, View.SCALE_Y, 1, scale);
                        settingScaley.setInterpolator(standardInterpolator);
                        settingScaley.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, settingScaley);
                        final Animator settingScalex = ObjectAnimator.ofFloat(settingIcon, View.SCALE_X, 1, scale);
                        settingScalex.setInterpolator(standardInterpolator);
                        settingScalex.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, settingScalex);
                    }

                    if (backIcon != null) {
                        final Animator back = ObjectAnimator.ofFloat(backIcon, View.SCALE_Y, 1, scale);
                        back.setInterpolator(standardInterpolator);
                        back.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, back);
                        final Animator backx = ObjectAnimator.ofFloat(backIcon, View.SCALE_X, 1, scale);
                        backx.setInterpolator(standardInterpolator);
                        backx.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, backx);
                    }

                    //edit_new_translationY
                    Display display = sd.getDisplay();
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);

                    // Stays 0 unless the settings icon exists, and it is only read inside that
                    // branch.
                    float translationX = 0;
                    // The vertical shift moves the photo top to the bottom edge of the real
                    // display, for example 2400 - 300 = 2100 px. The icons use the same shift so
                    // they move with the photo.
                    float translationY = metrics.heightPixels - ani.getPhotoTop();
                    final Animator transY = ObjectAnimator.ofFloat(ani, PHOTO_TRANSLATION_Y, 0, translationY);
                    transY.setInterpolator(standardInterpolator);
                    transY.setDuration(edtMilli);
                    builder = addToSet(builder, animatorSet, transY);

                    if (settingIcon != null) {
                        float widthPixels = metrics.widthPixels;
                        // The final scale is the edit scale times the photo's current scale, the
                        // size the photo shrinks to on screen.
                        float animScale = scale * ani.getPhotoScale();
                        final boolean isRtl = CaptureFloatUtils.isRtl();
                        float tranLeft = widthPixels - ((FrameLayout.LayoutParams) settingIcon
                                .getLayoutParams()).getMarginEnd();
                        float tranRight = widthPixels + (widthPixels * animScale);
                        // Half of W + W*animScale is the right edge of the scaled photo, and
                        // tranLeft is the line at the icon's end margin. With W 1080, margin 40
                        // and animScale 0.5 this gives 810 - 1040 = -230.
                        translationX = (tranRight / 2 - tranLeft);
                        // Mirrored for right-to-left layouts, where the icon sits on the left.
                        if (isRtl) {
                            translationX = -translationX;
                        }
                        AppLog.logVerbose(LogCategory.ANIM, tag, "finalScale :" + animScale +
                                ";;translationX:" + translationX);
                        final Animator iconuTransX = ObjectAnimator.ofFloat(settingIcon,
                                View.TRANSLATION_X, 0, translationX);
                        iconuTransX.setInterpolator(standardInterpolator);
                        iconuTransX.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, iconuTransX);

                        final Animator iconuTransY = ObjectAnimator.ofFloat(settingIcon,
                                View.TRANSLATION_Y, 0, translationY);
                        iconuTransY.setInterpolator(standardInterpolator);
                        iconuTransY.setDuration(edtMilli);
                        builder = addToSet(builder, animatorSet, iconuTransY);
                        // The back icon's horizontal shift is the settings icon's shift negated,
                        // not computed from its own margin. Its translation is therefore only
                        // animated when the settings icon exists too.
                        if (backIcon != null) {
                            final Animator backuTransX = ObjectAnimator.ofFloat(backIcon,
                                    View.TRANSLATION_X, 0, -translationX);
                            backuTransX.setInterpolator(standardInterpolator);
                            backuTransX.setDuration(edtMilli);
                            builder = addToSet(builder, animatorSet, backuTransX);

                            final Animator backuTransY = ObjectAnimator.ofFloat(backIcon,
                                    View.TRANSLATION_Y, 0, translationY);
                            backuTransY.setInterpolator(standardInterpolator);
                            backuTransY.setDuration(edtMilli);
                            builder = addToSet(builder, animatorSet, backuTransY);
                        }
                    }
                }
            }
        }
        // The listener is attached last, and the set is started even when it holds no animators.
        animatorSet.addListener(list);
        animatorSet.start();
    }
}
