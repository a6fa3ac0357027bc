/*
 * Builds and runs the delete animation of the edit window as one AnimatorSet. The window
 * background, the bottom menu, the photo and the settings and back icons each get property
 * animators that fade, shrink or slide them away. playDeleteAnim finds each view in the dialog by
 * id and skips any that is absent. It passes one AnimatorSet.Builder through addToSet for every
 * animator it adds. The set is kept in a field, so a new call first ends the previous run; the
 * photo and icon animators use the delete duration, and the menu uses its own menu duration.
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
 * Delete animation of the edit window
 */
public class DeleteAnim extends BaseAnim {
    /**
     * Cubic Bezier curve with the same control points as CSS ease; it times the photo scale, the
     * screenshot fade and the icon scale and translation.
     */
    private final Interpolator standardInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    /**
     * Ease-in-out curve (CSS ease-in-out points) for the window background, photo background and
     * icon fades.
     */
    private final Interpolator easeInOutInterpolator = new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
    /**
     * Ease-in curve used only for the menu, so it speeds up as it leaves the screen.
     */
    private final Interpolator easeInInterpolator = new PathInterpolator(0.42f, 0.0f, 1.0f, 1.0f);
    /**
     * Set started by the last playDeleteAnim call; null until the first call.
     */
    private AnimatorSet animatorSet = null;

    /**
     * Constructor
     * @param ctx screen shot context
     */
    public DeleteAnim(final ScreenshotContext ctx) {
        super(ctx);
    }

    @Override
    public String getClassName() {
        return "AnimDelete";
    }

    /**
     * Delete animation of Edit window
     * @param dialog edit window
     * @param list listener
     */
    public void playDeleteAnim(final Dialog2 dialog, final Animator.AnimatorListener list) {
        // A null dialog returns before any set is built, so in that case the listener is never
        // called.
        if (dialog == null) {
            return;
        }
        // Ending the previous set jumps its animators to their final values and gives its
        // listeners their end callback before a new set replaces it.
        if (animatorSet != null) {
            animatorSet.end();
        }
        animatorSet = new AnimatorSet();
        // Starts as null; each addToSet call receives the builder returned by the previous one, so
        // every animator of this run goes through the same chain.
        AnimatorSet.Builder builder = null;
        SharedData sd = context.getSharedData();
        // Without shared data no animator is added, but the empty set still gets the listener and
        // is started at the end.
        if (sd != null) {
            // delMilli times the background, photo and icon animators; menuMilli times only the
            // menu, so the menu can leave at a different pace from the rest.
            long delMilli = ShotUtils.scaleByAnimation(TimingParams.EDIT_DURATION_DELETE.getValue());
            long menuMilli = ShotUtils.scaleByAnimation(TimingParams.EDIT_DURATION_MENU.getValue());

            //bg
            final Drawable background = dialog.getDecorView().getBackground();
            if (background != null) {
                // Drawable alpha is an int from 255 (opaque) to 0, hence ofInt rather than
                // ofFloat.
                final Animator bgAlpha = ObjectAnimator.ofInt(background, DRAWABLE_ALPHA, 255, 0);
                bgAlpha.setInterpolator(easeInOutInterpolator);
                bgAlpha.setDuration(delMilli);
                builder = addToSet(builder, animatorSet, bgAlpha);
            }

            //menu alpha
            MenuLayout menu = (MenuLayout) dialog.onFindViewById(R.id.menu);
            if (menu != null) {
                // The slide distance adds the navigation bar height to the menu height so the menu
                // ends fully below the bar; a 200 px menu over a 120 px bar moves 320 px down.
                float hNavi = sd.getNavigationbarHeight();
                float mHeight = menu.getHeight()+hNavi;

                final Animator translationY = ObjectAnimator.ofFloat(menu, View.TRANSLATION_Y, 0, mHeight);
                translationY.setInterpolator(easeInInterpolator);
                translationY.setDuration(menuMilli);
                builder = addToSet(builder, animatorSet, translationY);

                final Animator alpha = ObjectAnimator.ofFloat(menu, View.ALPHA, 1.0f, 0.0f);
                alpha.setInterpolator(easeInInterpolator);
                alpha.setDuration(menuMilli);
                builder = addToSet(builder, animatorSet, alpha);
            }

            // The photo, the scale value and the display metrics all come from this view, so the
            // two icons are only animated when it yields a PhotoAnimatable.
            AnimatableProvider pic = (AnimatableProvider) dialog.onFindViewById(R.id.layout);
            if (pic != null) {
                PhotoAnimatable ani = pic.findAnimatable();
                if (ani != null) {
                    // The photo is switched into animation mode before any of its properties are
                    // animated.
                    ani.setPhotoAnimation(true);
                    // Target scale shared by the photo and both icons.
                    final float scale = LongShotConfig.FloatParams.ANIM_SCALE_DELETE.getValue();
                    //photo background alpha
                    final Animator alphaBg = ObjectAnimator.ofFloat(ani, PHOTO_BG_ALPHA, 1f, 0f);
                    alphaBg.setInterpolator(easeInOutInterpolator);
                    alphaBg.setDuration(delMilli);
                    builder = addToSet(builder, animatorSet, alphaBg);

                    // fade out screenshot
                    final Animator alphaFg = ObjectAnimator.ofFloat(ani, PHOTO_FG_ALPHA, 1f, 0f);
                    alphaFg.setInterpolator(standardInterpolator);
                    alphaFg.setDuration(delMilli);
                    builder = addToSet(builder, animatorSet, alphaFg);

                    // photo scale
                    final Animator photoScale = ObjectAnimator.ofFloat(ani, PHOTO_SCALE, 1f, scale);
                    photoScale.setInterpolator(standardInterpolator);
                    photoScale.setDuration(delMilli);
                    builder = addToSet(builder, animatorSet, photoScale);

                    // setting icon animation
                    Display display = sd.getDisplay();
                    // Real metrics give the full display size, including system bars, which is the
                    // size the icon targets below are computed against.
                    DisplayMetrics metrics = new DisplayMetrics();
                    display.getRealMetrics(metrics);
                    final float widthPixels = (float) metrics.widthPixels;
                    final float heightPixels = (float) metrics.heightPixels;

                    // The final on-screen scale combines the delete scale with the photo's current
                    // scale, for example 0.8 × 0.6 = 0.48. It sizes the shrunken photo that the
                    // icons move toward.
                    float animScale = scale * ani.getPhotoScale();
                    final boolean isRtl = CaptureFloatUtils.isRtl();
                    AppLog.logVerbose(LogCategory.ANIM, tag, "finalScale :" + animScale);

                    final View settingIcon = dialog.onFindViewById(R.id.setting_icon);
                    if (settingIcon != null) {
                        //alpha
                        final Animator settingIconuAlpha = ObjectAnimator.ofFloat(settingIcon,
                                View.ALPHA, 1f, 0f);
                        settingIconuAlpha.setInterpolator(easeInOutInterpolator);
                        settingIconuAlpha.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, settingIconuAlpha);
                        //scale
                        final Animator settingScaley = ObjectAnimator.ofFloat(settingIcon, View.SCALE_Y,
                                1, scale);
                        settingScaley.setInterpolator(standardInterpolator);
                        settingScaley.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, settingScaley);
                        final Animator settingScalex = ObjectAnimator.ofFloat(settingIcon, View.SCALE_X,
                                1, scale);
                        settingScalex.setInterpolator(standardInterpolator);
                        settingScalex.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, settingScalex);

                        //translationY & translationX
                        final float sianNewTransY = heightPixels / 2 - heightPixels * animScale / 2 - settingIcon.getY();
                        // The cast requires the icon to sit in a FrameLayout; any other parent
                        // makes it throw ClassCastException.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) settingIcon.getLayoutParams();
                        float tranLeft = widthPixels - layoutParams.getMarginEnd();
                        float tranRight = widthPixels + (widthPixels * animScale);
                        // X target: tranRight/2 = W/2 + W*animScale/2 is the right edge of the
                        // scaled image, and tranLeft is the line at the icon's end margin. With W
                        // 1080, margin 40 and animScale 0.5 this is 810 - 1040 = -230, a move to
                        // the left.
                        float sianNewTransX = (tranRight / 2 - tranLeft);
                        // In right-to-left layouts the end side is on the left, so the shift is
                        // mirrored.
                        if (isRtl) {
                            sianNewTransX = -sianNewTransX;
                        }
                        AppLog.logVerbose(LogCategory.ANIM, tag, "settingIcon-translationX:" + sianNewTransX);
                        final Animator settingIconiconuTransX = ObjectAnimator.ofFloat(settingIcon,
                                View.TRANSLATION_X, 0, sianNewTransX);
                        settingIconiconuTransX.setInterpolator(standardInterpolator);
                        settingIconiconuTransX.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, settingIconiconuTransX);

                        final Animator settingIconuTransY = ObjectAnimator.ofFloat(settingIcon,
                                View.TRANSLATION_Y, 0, sianNewTransY);
                        settingIconuTransY.setInterpolator(standardInterpolator);
                        settingIconuTransY.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, settingIconuTransY);
                    }

                    final View backIcon = dialog.onFindViewById(R.id.back_button);
                    if (backIcon != null) {
                        //alpha
                        final Animator backuAlpha = ObjectAnimator.ofFloat(backIcon, View.ALPHA, 1f, 0f);
                        backuAlpha.setInterpolator(easeInOutInterpolator);
                        backuAlpha.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, backuAlpha);

                        //scale
                        final Animator backy = ObjectAnimator.ofFloat(backIcon, View.SCALE_Y, 1, scale);
                        backy.setInterpolator(standardInterpolator);
                        backy.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, backy);
                        final Animator backx = ObjectAnimator.ofFloat(backIcon, View.SCALE_X, 1, scale);
                        backx.setInterpolator(standardInterpolator);
                        backx.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, backx);

                        //translationY & translationX
                        final float bianNewTransY = heightPixels / 2 - heightPixels * animScale / 2 - backIcon.getY();
                        final FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) backIcon.getLayoutParams();
                        final float startRight = widthPixels - layoutParams.getMarginEnd();
                        final float endRight = widthPixels + widthPixels * animScale;
                        // The sign is the opposite of the settings icon formula: with the same
                        // numbers (W 1080, margin 40, animScale 0.5) this gives 1040 - 810 = +230.
                        float tranBianNewTransX = startRight - endRight / 2;
                        if (isRtl) {
                            tranBianNewTransX = -tranBianNewTransX;
                        }
                        AppLog.logVerbose(LogCategory.ANIM, tag, "backIcon-translationX:" + tranBianNewTransX);
                        final Animator backuTransX = ObjectAnimator.ofFloat(backIcon,
                                View.TRANSLATION_X, 0, tranBianNewTransX);
                        backuTransX.setInterpolator(standardInterpolator);
                        backuTransX.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, backuTransX);

                        final Animator backuTransY = ObjectAnimator.ofFloat(backIcon,
                                View.TRANSLATION_Y, 0, bianNewTransY);
                        backuTransY.setInterpolator(standardInterpolator);
                        backuTransY.setDuration(delMilli);
                        builder = addToSet(builder, animatorSet, backuTransY);
                    }
                }
            }
        }
        // The listener is added after all animators, and the set is started even when no animator
        // was added.
        animatorSet.addListener(list);
        animatorSet.start();
    }
}
