/*
 * Runs the opening animation of an area longshot. A 0-to-1 progress animator drives a
 * caller-supplied resize listener, and at the same time the window view is scaled and moved into
 * the space left for the preview. Callers set the resize listener, and optionally the update
 * listener, before calling start. start does nothing without a resize listener or a window view,
 * and it runs at most once after it succeeds. The target scale and offsets come from resource
 * dimensions, display rotation and navigation bar insets, read when start is called.
 */
package com.coloros.screenshot.screenshot.area;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.Surface;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;

import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;
import app.talnoren.DisplayUtils;

/**
 * Handle Longshot start anim.
 */

public class AreaLongshotAnimHandler implements NameProvider {
    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    private Context context;
    private BaseAnimListener resizeListener;
    private BaseAnimListener updateListener;
    private View windowView;

    private final OplusBezierInterpolator startInterpolator;
    private final OplusBezierInterpolator transformInterpolator;
    private final int windowHeight;
    private final int windowWidth;
    /**
     * Set only after the animator set starts, so a start that returned early because a listener or
     * the view was missing can be retried.
     */
    private volatile boolean started = false;

    /**
     * Constructor.
     */
    public AreaLongshotAnimHandler(Context context, View windowView, int windowWidth, int windowHeight) {
        startInterpolator = new OplusBezierInterpolator(0.3, 0.0, 0.46, 1.0, true);
        transformInterpolator = new OplusBezierInterpolator(0.25, 0.0, 0.14, 1.0, true);
        this.windowView = windowView;
        this.context = context;
        this.windowHeight = windowHeight;
        this.windowWidth = windowWidth;
    }

    /**
     * Create the animator that drives the resize listener from 0 to 1.
     */
    private ValueAnimator createResizeAnimator() {
        // FloatEvaluator from 0 to 1 hands the listener a plain progress fraction, and the
        // interpolator shapes its pace.
        ValueAnimator resizeAnim = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
        resizeAnim.setDuration(context.getResources()
                .getInteger(R.integer.area_start_longshot_anim_duration));
        resizeAnim.setInterpolator(startInterpolator);
        // The same listener receives both lifecycle events and per-frame updates. start guarantees
        // it is non-null here.
        resizeAnim.addListener(resizeListener);
        resizeAnim.addUpdateListener(resizeListener);
        return resizeAnim;
    }

    private ObjectAnimator createTransformAnimator() {
        int optionsHeight =
                context.getResources().getDimensionPixelSize(R.dimen.options_fix_height);
        int previewPaddingTop = context.getResources().getDimensionPixelSize(
                R.dimen.auto_preview_padding_top);
        int previewPaddingBottom = context.getResources().getDimensionPixelSize(
                R.dimen.auto_preview_padding_bottom);
        boolean isShareLayout = DisplayUtils.getInstance().isSharedFlagSet();
        int topInset;
        int navLayoutRight;
        int navLayoutLeft;
        int bottomInset;
        // Puts the navigation bar inset on the edge it occupies in each rotation: bottom at 0,
        // right at 90, top at 180 and left at 270. In the 0 and 180 cases, the shared layout value
        // goes on the opposite edge when its flag is set. Unknown rotations use no insets.
        switch (DisplayUtils.getInstance().getScreenRotation()) {
            case Surface.ROTATION_0:
                if (isShareLayout) {
                    topInset = DisplayUtils.getInstance().getSharedLayoutValue();
                } else {
                    topInset = 0;
                }
                bottomInset = DisplayUtils.getInstance().getNavBarHeight(true);
                navLayoutLeft = 0;
                navLayoutRight = 0;
                break;
            case Surface.ROTATION_90:
                navLayoutRight = DisplayUtils.getInstance().getNavBarHeight(true);
                navLayoutLeft = 0;
                topInset = 0;
                bottomInset = 0;
                break;
            case Surface.ROTATION_180:
                topInset = DisplayUtils.getInstance().getNavBarHeight(true);
                if (!isShareLayout) {
                    bottomInset = 0;
                } else {
                    bottomInset = DisplayUtils.getInstance().getSharedLayoutValue();
                }
                navLayoutLeft = 0;
                navLayoutRight = 0;
                break;
            case Surface.ROTATION_270:
                navLayoutRight = 0;
                navLayoutLeft = DisplayUtils.getInstance().getNavBarHeight(true);
                topInset = 0;
                bottomInset = 0;
                break;
            default:
                topInset = 0;
                bottomInset = 0;
                navLayoutLeft = 0;
                navLayoutRight = 0;
                break;
        }
        int translateTopPart = previewPaddingTop + topInset;
        int translateBotPart = previewPaddingBottom + bottomInset;
        // The fraction of the window height left for the preview after the top part, the bottom
        // part and the options bar. Example: height 2400, paddings of 100 each, a bottom inset of
        // 120 and options of 200 give (2400 - 100 - 220 - 200) / 2400 ≈ 0.783.
        float ratioHeight =
                (float) (windowHeight - translateTopPart - translateBotPart - optionsHeight)
                        / (float) (windowHeight);
        float ratioOfRealSpace = 1 - ratioHeight;
        // X and Y use the same ratio, so the window keeps its aspect ratio.
        PropertyValuesHolder pvhScaleX =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, ratioHeight);
        PropertyValuesHolder pvhScaleY =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, ratioHeight);
        // With the pivot at the view's center (the View default), scaling leaves windowHeight *
        // ratioOfRealSpace / 2 of space above the view. Subtracting that places the scaled top at
        // translateTopPart. Example: 100 - 2400 * 0.217 / 2 ≈ -160.
        PropertyValuesHolder pvhTranslateY =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, translateTopPart
                        - windowHeight * ratioOfRealSpace / 2);
        // Centers the scaled width between the left and right insets, then removes the shift that
        // scaling about the center already causes. With no side insets the two terms cancel and
        // the end value is 0.
        PropertyValuesHolder pvhTranslateX =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, navLayoutLeft
                        + (windowWidth - navLayoutLeft - navLayoutRight
                        - windowWidth * ratioHeight) / 2 - windowWidth * ratioOfRealSpace
                        / 2);

        ObjectAnimator transformAnim = ObjectAnimator.ofPropertyValuesHolder(windowView,
                pvhScaleX, pvhScaleY, pvhTranslateY, pvhTranslateX);
        transformAnim.setInterpolator(transformInterpolator);
        transformAnim.setDuration(context.getResources()
                .getInteger(R.integer.area_start_longshot_transform_anim_duration));
        // The update listener is optional; without it the transform runs with no callbacks.
        if (updateListener != null) {
            transformAnim.addListener(updateListener);
            transformAnim.addUpdateListener(updateListener);
        }
        return transformAnim;
    }

    public void start() {
        // Calls after a successful start are ignored, so each handler plays the animation only
        // once.
        if (started) {
            return;
        }
        if (resizeListener == null) {
            AppLog.logDebug(AppLog.LogCategory.ANIM, logTag, "start ERROR : Resize Listener is null");
            return;
        }
        if (windowView == null) {
            AppLog.logDebug(AppLog.LogCategory.ANIM, logTag, "start ERROR : Window View is null");
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.ANIM, logTag, "start");
        ValueAnimator resizeAnim = createResizeAnimator();
        ObjectAnimator transformAnim = createTransformAnimator();

        AnimatorSet combinedAnim = new AnimatorSet();
        // Both animators start at the same moment, and each keeps its own duration and
        // interpolator.
        combinedAnim.playTogether(resizeAnim, transformAnim);
        combinedAnim.start();
        started = true;
    }

    public void setResizeListener(BaseAnimListener resizeListener) {
        this.resizeListener = resizeListener;
    }

    public void setUpdateListener(BaseAnimListener updateListener) {
        this.updateListener = updateListener;
    }

    @Override
    public String getClassName() {
        return "AreaLongshotAnimHandler";
    }
}
