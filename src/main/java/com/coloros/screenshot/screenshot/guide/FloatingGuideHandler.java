/*
 * Runs a floating guide beside the screenshot preview: a text bubble pops out next to the share
 * image and border, then the share or long icon views slide by a fixed pixel distance and back.
 * prepare decides whether any guide applies. The three view setters capture base layout params and
 * hook measure listeners. notifyStarted plus both measurements release startGuide through
 * GuideStartGate. Each stage ends by handing an action code and delay to
 * GuideAnimCallback.scheduleAction, and those codes are the ones onHandleTimer dispatches, so the
 * host must route them back for the sequence to advance. Finishing the hide stage records the
 * guide as done and ends guide mode.
 */
package com.coloros.screenshot.screenshot.guide;

import android.animation.Animator;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.view.View;
import android.view.animation.OplusBezierInterpolator;
import android.widget.FrameLayout;

import com.coloros.screenshot.screenshot.anim.BaseAnimListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.drag.BorderView;
import com.coloros.screenshot.ui.drag.CustomRoundImage;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.widget.guide.GuideFloatingTextView;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.NameProvider;
import app.security.screenshot.LongshotReject;

@Deprecated
public class FloatingGuideHandler implements NameProvider {
    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());

    /**
     * Remembers the last animated value so that a cancel can start the reverse animation from the
     * point where the icons stopped, not from either end.
     */
    private abstract class BaseGuideAnimListener extends BaseAnimListener {
        private float mCurrentProgress = 0f;

        @Override
        public void onAnimationStart(Animator animation) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, getClass().getSimpleName() + " : onStart");
            onStart();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, getClass().getSimpleName() + " : onEnd");
            onEnd();
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, getClass().getSimpleName() + " : onCancel");
            // The callback hears about the cancel before the subclass reacts, so any reverse
            // animation it starts follows the notification.
            callback.onGuideCancelled();
            onCancel(mCurrentProgress);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // The animators in this class use FloatEvaluator, so the animated value is always a
            // Float here.
            mCurrentProgress = (float) animation.getAnimatedValue();
            AppLog.logVerbose(AppLog.LogCategory.GESTURE, logTag, getClass().getSimpleName() + " : onProgress : " + mCurrentProgress);
            onProgress(mCurrentProgress);
        }

        protected abstract void onStart();

        protected abstract void onEnd();

        protected abstract void onCancel(final float currentProgress);

        protected abstract void onProgress(final float progress);
    }

    /**
     * Moves the image, border and text together. It works on copies of their layout params, so
     * every frame offsets from the untouched base positions and rounding errors never build up.
     */
    private class ShowShareIconAnimListener extends BaseGuideAnimListener {
        protected FrameLayout.LayoutParams mMoveImageParams;
        protected FrameLayout.LayoutParams mMoveBorderParams;
        protected FrameLayout.LayoutParams mMoveTextParams;

        @Override
        protected void onProgress(final float progress) {
            handlerProgress(progress);
            AppLog.logVerbose(AppLog.LogCategory.TRACK, logTag, getClass().getSimpleName() + " : handlerProgress : [");
            AppLog.logVerbose(AppLog.LogCategory.TRACK, logTag, "mMoveImageParams.topMargin=" + mMoveImageParams.topMargin);
            AppLog.logVerbose(AppLog.LogCategory.TRACK, logTag, "mMoveBorderParams.topMargin=" + mMoveBorderParams.topMargin);
            AppLog.logVerbose(AppLog.LogCategory.TRACK, logTag, "mMoveTextParams.topMargin=" + mMoveTextParams.topMargin);
            AppLog.logVerbose(AppLog.LogCategory.TRACK, logTag, "] " + getClass().getSimpleName() + " : handlerProgress");
            // New params are set on the views on every frame; mutating the copies alone would not
            // move anything on screen.
            shareImageView.setLayoutParams(mMoveImageParams);
            borderView.setLayoutParams(mMoveBorderParams);
            guideText.setLayoutParams(mMoveTextParams);
        }

        /**
         * Offset is the progress share of shareLongSize pushed downward. Example: shareLongSize 60
         * px, progress 0.5 gives an offset of 30, so each view's topMargin becomes its base value
         * plus 30.
         */
        protected void handlerProgress(final float progress) {
            final int offset = (int) (shareLongSize * progress);
            mMoveImageParams.topMargin = shareImageParams.topMargin + offset;
            mMoveBorderParams.topMargin = borderParams.topMargin + offset;
            mMoveTextParams.topMargin = guideTextParams.topMargin + offset;
            callback.setShareIconProgress(progress);
        }

        @Override
        protected void onStart() {
            // The action comes from the overridable getter, so this one onStart logs 101, 109, 103
            // or 111 depending on the subclass.
            setCurrentAction(getCurrentAction());
            // Copied here, at start, so the copies pick up guideTextParams as startShowGuideText
            // last reassigned it.
            mMoveImageParams = new FrameLayout.LayoutParams(shareImageParams);
            mMoveBorderParams = new FrameLayout.LayoutParams(borderParams);
            mMoveTextParams = new FrameLayout.LayoutParams(guideTextParams);
        }

        @Override
        protected void onEnd() {
            // Asks for the hide step (103) after the wait-back delay and marks the wait state 102
            // meanwhile.
            callback.scheduleAction(103, waitBackAnimDuration);
            setCurrentAction(102);
        }

        protected int getCurrentAction() {
            return 101;
        }

        @Override
        protected void onCancel(final float currentProgress) {
            // Retracts from the cancelled progress. Example: cancelled at 0.4, the hide animation
            // runs 0.4 to 0.
            startHideShareIcon(new HideShareIconAnimListener(), currentProgress);
        }
    }

    /**
     * Inherits all the frame handling and only reverses the direction, reporting progress through
     * the long-icon callback.
     */
    private class ShowLongIconAnimListener extends ShowShareIconAnimListener {
        @Override
        protected void handlerProgress(final float progress) {
            final int offset = (int) (shareLongSize * progress);
            // Subtracting the offset moves the views upward. Example: offset 30 and a base
            // topMargin of 200 give 170.
            mMoveImageParams.topMargin = shareImageParams.topMargin - offset;
            mMoveBorderParams.topMargin = borderParams.topMargin - offset;
            mMoveTextParams.topMargin = guideTextParams.topMargin - offset;
            callback.setLongIconProgress(progress);
        }

        @Override
        protected void onEnd() {
            callback.scheduleAction(111, waitBackAnimDuration);
            setCurrentAction(110);
        }

        @Override
        protected int getCurrentAction() {
            return 109;
        }

        @Override
        protected void onCancel(final float currentProgress) {
            startHideLongIcon(new HideLongIconAnimListener(), currentProgress);
        }
    }

    /**
     * Reuses the share-icon frame logic; its animator runs from the start position down to 0, so
     * the views return to their base positions.
     */
    private class HideShareIconAnimListener extends ShowShareIconAnimListener {
        @Override
        protected void onEnd() {
            // Both finishing paths land on action 112. Share completion is recorded, and guide
            // mode ends with the controller told to update its state.
            setCurrentAction(112);
            userGuideController.recordShareGuideDone(true);
            completeGuideMode(false);
            shareGuideRunning = false;
        }

        @Override
        protected int getCurrentAction() {
            return 103;
        }

        /**
         * Empty, so a cancelled hide leaves the icons where they stopped and starts no further
         * animation.
         */
        @Override
        protected void onCancel(final float currentProgress) {
        }
    }

    private class HideLongIconAnimListener extends ShowLongIconAnimListener {
        @Override
        protected void onEnd() {
            // The long-icon counterpart: it records longshot completion instead and clears
            // longGuideRunning.
            setCurrentAction(112);
            userGuideController.recordLongshotGuideDone(true);
            completeGuideMode(false);
            longGuideRunning = false;
        }

        @Override
        protected int getCurrentAction() {
            return 111;
        }

        @Override
        protected void onCancel(final float currentProgress) {
        }
    }

    /**
     * Start latch: the guide begins only after notifyStarted and after both the share image and
     * the border have reported a measure, in any order. The last of the three calls triggers
     * startGuide.
     */
    private class GuideStartGate {
        private volatile boolean imageMeasured = false;
        private volatile boolean borderMeasured = false;
        private volatile boolean started = false;

        /**
         * Measure callbacks can fire again once all flags are set, which re-enters startGuide;
         * startShowGuideText then ignores the call unless the text is idle.
         */
        private void tryStartGuide() {
            if (started && imageMeasured && borderMeasured) {
                startGuide();
            }
        }

        void onImageMeasured() {
            imageMeasured = true;
            tryStartGuide();
        }

        void onBorderMeasured() {
            borderMeasured = true;
            tryStartGuide();
        }

        void onStartRequested() {
            started = true;
            tryStartGuide();
        }
    }

    private final GuideStartGate startGate = new GuideStartGate();

    private GuideFloatingTextView guideText;
    private CustomRoundImage shareImageView;
    private BorderView borderView;
    private int showAnimDuration;
    private int moveAnimDuration;
    /**
     * Holds the wait-move duration read in prepare. It is used as the delay before the first icon
     * step, not as an action code.
     */
    private int currentAction;
    private int waitBackAnimDuration;
    private int backAnimDuration;
    /**
     * Pixel distance the icons and text travel at progress 1.
     */
    private int shareLongSize;
    private FrameLayout.LayoutParams guideTextParams;
    private FrameLayout.LayoutParams shareImageParams;
    private FrameLayout.LayoutParams borderParams;
    private boolean guideEnabled;
    private boolean guideAvailable;
    private boolean alternateSide;
    private boolean longGuideRunning;
    private boolean shareGuideRunning;
    private boolean longGuideVisible;
    private boolean shareGuideVisible;
    private boolean leftAligned;
    private GuideAnimCallback callback;
    private UserGuideController userGuideController;
    /**
     * Text animation state: 0 idle or hidden, 1 showing, 2 shown, 3 hiding. The show and hide
     * methods only start from 0 and 2 respectively.
     */
    private int guideTextState;
    private int textMarginSpace;
    /**
     * Last action code set through setCurrentAction; it is only logged and never read for
     * decisions.
     */
    private int currentActionState;
    private boolean longshotAccepted;

    /**
     * Must run before the guide is started. It loads durations and sizes, and resets alignment,
     * text state and action. It sets guideAvailable and the four visibility and running flags all
     * true or all false, and tells the controller whether a longshot guide is requested.
     */
    public void prepare(ScreenshotContext screenshotContext) {
        userGuideController = screenshotContext.getUserGuideController();
        guideEnabled = userGuideController.shouldShowFloatingGuideV2();
        // The reject state is loaded before it is read on the next line, so longshotAccepted
        // reflects a fresh value.
        screenshotContext.loadLongshotReject(false);
        longshotAccepted = LongshotReject.ACCEPTED.equals(screenshotContext.getLongshotReject());
        Resources res = screenshotContext.getContext().getResources();
        showAnimDuration = res.getInteger(R.integer.guide_text_show_anim_duration);
        moveAnimDuration = res.getInteger(R.integer.guide_text_move_anim_duration);
        currentAction = res.getInteger(R.integer.guide_text_wait_move_anim_duration);
        waitBackAnimDuration = res.getInteger(R.integer.guide_text_wait_back_anim_duration);
        backAnimDuration = res.getInteger(R.integer.guide_text_back_anim_duration);
        shareLongSize = res.getDimensionPixelSize(R.dimen.float_share_long_size);
        textMarginSpace = res.getDimensionPixelSize(R.dimen.guide_floating_text_margin_space);
        leftAligned = false;
        guideTextState = 0;
        alternateSide = CaptureFloatUtils.isRtl();
        setCurrentAction(0);
        // A guide applies only if the floating guide is enabled and either the longshot guide is
        // due, or the share guide is due and longshot was accepted.
        if (!guideEnabled || !(userGuideController.shouldShowFloatingLongshotGuideV2()
                || (userGuideController.shouldShowFloatingShareGuideV2() && longshotAccepted))) {
            guideAvailable = false;
            shareGuideVisible = false;
            shareGuideRunning = false;
            longGuideRunning = false;
            longGuideVisible = false;
            guideEnabled = false;
            userGuideController.setLongshotGuideRequested(false);
            return;
        }
        guideAvailable = true;
        shareGuideVisible = true;
        shareGuideRunning = true;
        longGuideRunning = true;
        longGuideVisible = true;
        userGuideController.setLongshotGuideRequested(true);
    }

    /**
     * Does nothing while the text is not visible. Note that the animated path only runs when the
     * text is fully shown (state 2); otherwise startHideGuideText returns and no reset follows.
     */
    public void completeShowGuideText(final boolean immediate) {
        if (guideText.getVisibility() != View.VISIBLE) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "completeShowGuideText");
        if (immediate) {
            // Immediate hide also clears the text state to 0. The animated path leaves that to the
            // hide animation's own end listener.
            resetGuideState(true);
        } else {
            startHideGuideText(new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    resetGuideState(false);
                }
            });
        }
    }

    /**
     * Consumes back while a guide is available, even though cancelGuide only acts once guide mode
     * has ended.
     */
    public boolean handleBackPressed() {
        if (guideAvailable) {
            cancelGuide();
            return true;
        }
        return false;
    }

    /**
     * Only logs the current action state; it starts no animation.
     */
    public void onClickScreen() {
        if (!canStartGuide()) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "onClickScreen : current=" + currentActionState);
    }

    /**
     * Dispatches the action codes scheduled through the callback. Codes other than these four, and
     * any call before all views and the callback are set, are ignored.
     */
    public void onHandleTimer(final int cmd) {
        if (!canStartGuide()) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "onHandleTimer : action=" + cmd);
        switch (cmd) {
            case 101:
                startShowShareIcon(new ShowShareIconAnimListener());
                break;
            case 103:
                startHideShareIcon(new HideShareIconAnimListener(), 1.0f);
                break;
            case 109:
                startShowLongIcon(new ShowLongIconAnimListener());
                break;
            case 111:
                startHideLongIcon(new HideLongIconAnimListener(), 1.0f);
                break;
        }
    }

    public void updateLayout(final FrameLayout.LayoutParams aimParams,
                             final FrameLayout.LayoutParams borderParams) {
        // Repositions the text only after guide mode has ended and while the text exists and is
        // visible.
        if (guideEnabled || guideText == null || guideText.getVisibility() != View.VISIBLE) {
            return;
        }
        layoutGuideText(aimParams, borderParams);
    }

    /**
     * Centres the text vertically on the share image and places it beside the border. Example:
     * image topMargin 200, image height 100, text height 40 gives topMargin 230. With border
     * leftMargin 500, width 80 and spacing 16, right placement gives 596; left placement with text
     * width 120 gives 364.
     */
    private void layoutGuideText(final FrameLayout.LayoutParams aimParams,
                                 final FrameLayout.LayoutParams borderParams) {
        FrameLayout.LayoutParams mParams = (FrameLayout.LayoutParams) guideText.getLayoutParams();
        mParams.topMargin = aimParams.topMargin + shareImageView.getMeasuredHeight() / 2
                - guideText.getMeasuredHeight() / 2;
        if (leftAligned) {
            mParams.leftMargin = borderParams.leftMargin - guideText.getMeasuredWidth()
                    - textMarginSpace;
        } else {
            mParams.leftMargin = borderParams.leftMargin
                    + borderView.getMeasuredWidth() + textMarginSpace;
        }
        guideText.setLayoutParams(mParams);
    }

    /**
     * Ignored unless the text exists and is visible, so a hidden bubble is not made visible by an
     * alpha change.
     */
    public void setGuideAlpha(final float alpha) {
        if (guideText == null || guideText.getVisibility() != View.VISIBLE) {
            return;
        }
        guideText.setAlpha(alpha);
    }

    /**
     * A null view is ignored and the previous one kept. The captured params become the base
     * positions that the icon offsets add to.
     */
    public FloatingGuideHandler setBorderView(final BorderView borderView) {
        if (borderView != null) {
            this.borderView = borderView;
            this.borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
            // Each border measure pass reports to the start gate, which is one of the two
            // conditions for starting.
            this.borderView.setOnMeasureListener(startGate::onBorderMeasured);
        }
        return this;
    }

    public FloatingGuideHandler setShareImageView(final CustomRoundImage shareImageView) {
        if (shareImageView != null) {
            this.shareImageView = shareImageView;
            this.shareImageParams = (FrameLayout.LayoutParams) shareImageView.getLayoutParams();
            this.shareImageView.setOnMeasureListener(startGate::onImageMeasured);
        }
        return this;
    }

    public FloatingGuideHandler setGuideTextView(final GuideFloatingTextView guideText) {
        if (guideText != null) {
            this.guideText = guideText;
            this.guideTextParams = (FrameLayout.LayoutParams) guideText.getLayoutParams();
            // The guide text is shown without its cancel button.
            this.guideText.setCancelButtonEnabled(false);
        }
        return this;
    }

    private void setCurrentAction(int action) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "changeCurrentActionState : from="
                + currentActionState + " ,to=" + action);
        currentActionState = action;
    }

    /**
     * Every view, its base params and the callback must be present, and guide mode must still be
     * on; every guide step checks this before touching them.
     */
    private boolean canStartGuide() {
        return guideEnabled
                && callback != null
                && shareImageView != null
                && shareImageParams != null
                && borderView != null
                && borderParams != null
                && guideText != null
                && guideTextParams != null;
    }

    /**
     * Turns guide mode off. The controller is told to update its stored guide state only for a
     * normal finish, not when the start found nothing to show.
     */
    private void completeGuideMode(boolean isNeedReset) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "completeGuideMode, terminate=" + isNeedReset);
        guideEnabled = false;
        if (!isNeedReset) {
            userGuideController.updateFloatingGuideState();
        }
    }

    /**
     * Hides the text at once, marks action 113 and clears all visibility and running flags. It
     * needs a non-null callback, because it always notifies onGuideHidden.
     */
    private void resetGuideState(final boolean isNeedClearGuideTextStatus) {
        guideText.setVisibility(View.GONE);
        setCurrentAction(113);
        if (isNeedClearGuideTextStatus) {
            guideTextState = 0;
        }
        shareGuideVisible = false;
        shareGuideRunning = false;
        longGuideRunning = false;
        longGuideVisible = false;
        callback.onGuideHidden();
        userGuideController.setLongshotGuideRequested(false);
    }

    /**
     * Picks the pull-down text when the longshot guide is due and otherwise the pull-up text,
     * which also needs longshot accepted. Once the text has popped in, it schedules the first icon
     * step after the wait-move delay.
     */
    private void startGuide() {
        if (!canStartGuide()) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startGuide");
        if (userGuideController.shouldShowFloatingLongshotGuideV2()) {
            startShowGuideText(R.string.guide_preview_pull_down, new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.scheduleAction(101, currentAction);
                    setCurrentAction(100);
                }
            });
        } else if (longshotAccepted && userGuideController.shouldShowFloatingShareGuideV2()) {
            startShowGuideText(R.string.guide_preview_pull_up, new BaseAnimListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    callback.scheduleAction(109, currentAction);
                    setCurrentAction(108);
                }
            });
        } else if (guideEnabled) {
            completeGuideMode(true);
        }
    }

    /**
     * Acts only after guide mode has ended; it hides the text with animation and stops further
     * back presses from being consumed.
     */
    private void cancelGuide() {
        if (!guideEnabled) {
            completeShowGuideText(false);
            guideAvailable = false;
        }
    }

    private void startShowGuideText(final int textId, final BaseAnimListener listener) {
        // Guards against overlapping shows: a new show runs only from the idle state 0.
        if (guideTextState != 0) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startShowGuideText");
        setCurrentAction(0);
        guideTextState = 1;
        guideText.setVisibility(View.VISIBLE);
        guideText.setText(textId);
        guideText.setDirection(leftAligned);
        // A 0 spec is UNSPECIFIED, so the text measures at its natural size and the width and
        // height used below are valid before layout.
        guideText.measure(0, 0);
        final FrameLayout.LayoutParams imageLayoutParams =
                (FrameLayout.LayoutParams) shareImageView.getLayoutParams();
        final FrameLayout.LayoutParams borderLayoutParams =
                (FrameLayout.LayoutParams) borderView.getLayoutParams();
        layoutGuideText(imageLayoutParams, borderLayoutParams);
        // Re-read after layout so that the icon animations later offset from the text's laid-out
        // position.
        guideTextParams = (FrameLayout.LayoutParams) guideText.getLayoutParams();
        // The sign flips when exactly one of leftAligned and alternateSide holds, so the bubble
        // grows out from the side facing the border. Example: width 200 gives a start of plus or
        // minus 100 px, sliding to 0.
        float startTransX = guideText.getMeasuredWidth() / 2f *
                ((leftAligned && !alternateSide || !leftAligned && alternateSide) ? 1 : -1);
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startShowGuideText : startTransX=" + startTransX);
        PropertyValuesHolder start_transX =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, startTransX, 0);
        PropertyValuesHolder scale_x =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 0, 1);
        PropertyValuesHolder scale_y =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0, 1);
        PropertyValuesHolder alpha =
                PropertyValuesHolder.ofFloat(View.ALPHA, 0, 1);

        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0, 0, 0.33, 1, true);

        // Start values are applied before start so that the view already matches the first
        // animation frame.
        guideText.setTranslationX(startTransX);
        guideText.setScaleX(0);
        guideText.setScaleY(0);
        guideText.setAlpha(0);
        ObjectAnimator mShowAnim = ObjectAnimator.ofPropertyValuesHolder(guideText,
                start_transX, scale_x, scale_y, alpha);
        mShowAnim.setInterpolator(mInterpolator);
        mShowAnim.setDuration(showAnimDuration);
        mShowAnim.addListener(listener);
        mShowAnim.addListener(new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Marks the text as fully shown only at the end, so an early hide request before
                // then is ignored.
                guideTextState = 2;
            }
        });
        mShowAnim.start();
    }

    /**
     * Mirror of the show animation, back to the same side offset. It runs only from state 2, and
     * its end listener returns the state to 0 so that a later show can run.
     */
    private void startHideGuideText(final BaseAnimListener listener) {
        if (guideTextState != 2) {
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startHideGuideText");
        guideTextState = 3;
        setCurrentAction(0);
        float endTransX = guideText.getMeasuredWidth() / 2f *
                ((leftAligned && !alternateSide || !leftAligned && alternateSide) ? 1 : -1);
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startHideGuideText : endTransX=" + endTransX);
        PropertyValuesHolder end_transX =
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, endTransX);
        PropertyValuesHolder scale_x =
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1, 0);
        PropertyValuesHolder scale_y =
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1, 0);
        PropertyValuesHolder alpha =
                PropertyValuesHolder.ofFloat(View.ALPHA, 1, 0);

        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0.66, 0.0, 0.83, 1.0, true);

        guideText.setTranslationX(0);
        guideText.setScaleX(1);
        guideText.setScaleY(1);
        guideText.setAlpha(1);
        ObjectAnimator mHideAnim = ObjectAnimator.ofPropertyValuesHolder(guideText,
                end_transX, scale_x, scale_y, alpha);
        mHideAnim.setInterpolator(mInterpolator);
        mHideAnim.setDuration(showAnimDuration);
        mHideAnim.addListener(listener);
        mHideAnim.addListener(new BaseAnimListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                guideTextState = 0;
            }
        });
        mHideAnim.start();
    }

    private void startShowShareIcon(final ShowShareIconAnimListener listener) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startShowShareIcon");
        setCurrentAction(0);
        // The callback gets progress 0 before the animator starts, so whatever it drives begins
        // from the rest position.
        callback.setShareIconProgress(0.0f);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0.3, 0, 0.3, 1, true);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.setDuration(moveAnimDuration);
        // The same listener handles lifecycle and frame updates, so start, progress, end and
        // cancel all share its copied params.
        valueAnimator.addListener(listener);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
    }

    private void startShowLongIcon(final ShowLongIconAnimListener listener) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startShowLongIcon");
        setCurrentAction(0);
        callback.setLongIconProgress(0.0f);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), 0.0f, 1.0f);
        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0.3, 0, 0.3, 1, true);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.setDuration(moveAnimDuration);
        valueAnimator.addListener(listener);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
    }

    private void startHideShareIcon(final HideShareIconAnimListener listener, float startPos) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startHideShareIcon : startProgress=" + startPos);
        setCurrentAction(0);
        // startPos is 1.0 from the timer path or the cancelled progress from a show, so the
        // retraction starts exactly where the icon is.
        callback.setShareIconProgress(startPos);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), startPos, 0.0f);
        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0.3, 0, 0.3, 1, true);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.setDuration(backAnimDuration);
        valueAnimator.addListener(listener);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
    }

    private void startHideLongIcon(final HideLongIconAnimListener listener, float startPos) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE, logTag, "startHideLongIcon : startProgress=" + startPos);
        setCurrentAction(0);
        callback.setLongIconProgress(startPos);
        ValueAnimator valueAnimator = ValueAnimator.ofObject(new FloatEvaluator(), startPos, 0.0f);
        OplusBezierInterpolator mInterpolator = new OplusBezierInterpolator(0.3, 0, 0.3, 1, true);
        valueAnimator.setInterpolator(mInterpolator);
        valueAnimator.setDuration(backAnimDuration);
        valueAnimator.addListener(listener);
        valueAnimator.addUpdateListener(listener);
        valueAnimator.start();
    }

    public boolean isLongGuideVisible() {
        return longGuideVisible;
    }

    public boolean isShareGuideVisible() {
        return shareGuideVisible;
    }

    public boolean isLongGuideRunning() {
        return longGuideRunning;
    }

    public boolean isShareGuideRunning() {
        return shareGuideRunning;
    }

    public boolean isGuideEnabled() {
        return guideEnabled;
    }

    public void setCallback(final GuideAnimCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores the inverse, so passing true places the text to the right of the border.
     */
    public FloatingGuideHandler setRightAligned(boolean rightAligned) {
        leftAligned = !rightAligned;
        return this;
    }

    /**
     * Marks the handler as started; the guide begins once the share image and the border view
     * have both been measured.
     */
    public void notifyStarted() {
        // Counts as one of the three conditions; calling it before the views are measured simply
        // waits.
        startGate.onStartRequested();
    }

    @Override
    public String getClassName() {
        return "FloatingGuideHandler";
    }

    /**
     * Host side of the guide: scheduleAction receives the codes 101, 103, 109 and 111 with a delay
     * in milliseconds taken from integer resources, and the progress setters receive values
     * between 0 and 1.
     */
    public interface GuideAnimCallback {
        void onGuideCancelled();

        void onGuideHidden();

        void setLongIconProgress(float progress);

        void setShareIconProgress(float progress);

        void scheduleAction(int action, long delay);
    }
}
