/*
 * Runs two separate animation sets for the long screenshot UI. playStatusAnim fades and lifts the
 * finish menu into place and starts the picture layout's own status fade; playMenuEndAnim fades
 * out the options menu. Each method keeps its set in its own field, so a new call only stops the
 * earlier run of the same kind and leaves the other set alone.
 */
package com.coloros.screenshot.screenshot.anim;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import app.feature.LongShotConfig.ResourceConfig;
import app.feature.LongShotConfig.TimingParams;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.lanmenix.talnoren.R;

/**
 * Animations of long shot operations
 */
public class LongshotAnim extends BaseAnim {
    /**
     * Log tag built from the fixed class name; used when logging the finish menu offsets.
     */
    private final String tag2 = "[TalnoRen]" + AppLog.padTag(getClassName());
    /**
     * Symmetric ease-in-out curve for the options menu fade.
     */
    private final Interpolator easeInOutInterpolator = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    /**
     * Ease-out curve for the finish menu fade and lift, fast at first and slowing into place.
     */
    private final Interpolator easeOutInterpolator = new PathInterpolator(0f, 0f, 0.67f, 1f);
    /**
     * Set of the last playMenuEndAnim call.
     */
    private AnimatorSet menuAnimSet = null;
    /**
     * Set of the last playStatusAnim call.
     */
    private AnimatorSet statusAnimSet = null;

    /**
     * Constructor
     * @param ctx screen shot context
     */
    public LongshotAnim(final ScreenshotContext ctx) {
        super(ctx);
    }

    @Override
    public String getClassName() {
        return "AnimLongshot";
    }

    /**
     * Shows the finish menu and starts the status alpha animation of the picture layout
     * @param dialog window to animate
     * @param list listener
     */
    public void playStatusAnim(final Dialog2 dialog, final Animator.AnimatorListener list) {
        if (dialog == null) {
            return;
        }
        // end() jumps a previous status run to its final values: finish menu opaque at translation
        // 0.
        if (statusAnimSet != null) {
            statusAnimSet.end();
        }
        statusAnimSet = new AnimatorSet();
        AnimatorSet.Builder builder = null;
        final SharedData sd = context.getSharedData();
        if (sd != null) {
            // A single duration times both finish menu animators.
            long statusMilli = ShotUtils.scaleByAnimation(TimingParams.ROLL_STATUS_TIME.getValue());
            PictureLayout layout = (PictureLayout) dialog.onFindViewById(R.id.layout);

            FinishMenu fMenu = (FinishMenu) dialog.onFindViewById(R.id.finish);
            if (fMenu != null) {
                final Animator alpha = ObjectAnimator.ofFloat(fMenu, View.ALPHA, 0.0f, 1.0f);
                alpha.setInterpolator(easeOutInterpolator);
                alpha.setDuration(statusMilli);
                builder = addToSet(builder, statusAnimSet, alpha);

                // Offset in pixels from the resource config; for example 48 makes the menu move
                // from 48 to 0, since the start value equals the offset.
                int endY = ResourceConfig.FINISH_OFFSET_Y.getDimen();
                // The menu is set down by FINISH_OFFSET_Y when the longshot UI is built (RollState2),
                // so each call moves it up from there to its resting translation 0.
                final float startY = endY;
                AppLog.logVerbose(LogCategory.ANIM, tag2, "offsetY= " + endY + ", startY= " + startY);
                final Animator translationY = ObjectAnimator.ofFloat(fMenu, View.TRANSLATION_Y,
                        startY, startY - endY);
                translationY.setInterpolator(easeOutInterpolator);
                translationY.setDuration(statusMilli);
                builder = addToSet(builder, statusAnimSet, translationY);
            }

            if (layout != null) {
                // Started outside statusAnimSet, so the listener only tracks the finish menu
                // animators and not this layout fade.
                layout.startStatusAlphaAnim();
            }
        }

        statusAnimSet.addListener(list);
        statusAnimSet.start();
    }

    /**
     * Fades out the options menu
     * @param dialog window to animate
     * @param list listener
     */
    public void playMenuEndAnim(final Dialog2 dialog, final Animator.AnimatorListener list) {
        if (dialog == null) {
            return;
        }
        if (menuAnimSet != null) {
            // cancel() rather than end(): the old fade stops where it is instead of jumping to
            // fully transparent.
            menuAnimSet.cancel();
        }
        menuAnimSet = new AnimatorSet();
        final SharedData sd = context.getSharedData();
        if (sd != null) {
            long menuEndMilli = ShotUtils.scaleByAnimation(TimingParams.EDIT_MENU_END.getValue());

            MenuLayout menu = (MenuLayout) dialog.onFindViewById(R.id.menu);
            if (menu != null) {
                // The options menu is only faded when the main menu view is present as well.
                OptionsMenu prMenu = (OptionsMenu) dialog.onFindViewById(R.id.options);
                if (prMenu != null) {
                    final Animator prMenuAnim = ObjectAnimator.ofFloat(prMenu, View.ALPHA, 1.0f, 0.0f);
                    prMenuAnim.setInterpolator(easeInOutInterpolator);
                    prMenuAnim.setDuration(menuEndMilli);
                    // Only one animator goes into this set, so the builder starts as null and the
                    // returned builder is not kept.
                    addToSet(null, menuAnimSet, prMenuAnim);
                }
            }
        }
        // When no animator was added, the empty set is still started with the listener.
        menuAnimSet.addListener(list);
        menuAnimSet.start();
    }
}
