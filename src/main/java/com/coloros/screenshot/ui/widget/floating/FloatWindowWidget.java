/*
 * Shows a captured screenshot as a floating preview beside a share icon and a long-screenshot
 * icon, and turns gestures on the preview into actions. The constructor inflates the three
 * children, and every later use null-checks them, so a missing child only drops its own part.
 * Public getters build fresh animator sets for entry, exit, a scale jump and a guide demo, which
 * callers then start. The inner touch handler treats each drag either as a sideways swipe that
 * slides the whole widget off toward its screen edge, or as a vertical pull that moves the preview
 * up toward share or down toward long screenshot. Animation listeners set and clear the handler's
 * interrupt flag, and while it is set the handler swallows preview touches.
 */
package com.coloros.screenshot.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.OplusBezierInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;

import app.log.AppLog;
import app.log.ShotUtils;

import com.coloros.screenshot.common.core.SharedContext;
import com.coloros.screenshot.ui.drag.RoundIcon;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_EXIT;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_GUIDE_ICON_TINE_ADVANCE;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_GUIDE_MOVE;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_GUIDE_MOVE_2_PATH;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_GUIDE_MOVE_DELAY;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_GUIDE_START_DELAY;
import static app.feature.LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ROLLBACK;
import static app.feature.LongShotConfig.FloatParams.CAPTURE_FLOAT_V2_MAX_MOVE_DISTANCE_SCALE_RATE;
import static app.feature.LongShotConfig.FloatParams.DRAG_FLOAT_WINDOW_MAX_RADIO;
import static app.feature.LongShotConfig.FloatParams.DRAG_FLOAT_WINDOW_MIN_RADIO;

/**
 * Widget to display screenshot preview with actions
 */

public class FloatWindowWidget extends LinearLayout {
    public static final int FLOAT_PREVIEW_ID = R.id.float_preview;
    public static final int LONGSHOT_ICON_ID = R.id.long_shot_icon;
    public static final int SHARE_ICON_ID = R.id.share_icon;
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FloatWindowWidget");
    /**
     * The rollback interpolator eases both spring-back animations (vertical preview and horizontal
     * widget); the guide interpolator eases every step of the guide demo.
     */
    private final Interpolator mRollbackInterpolator = new OplusBezierInterpolator(0, 0, 0.05, 1, true);
    private final Interpolator mGuideMoveInterpolator = new PathInterpolator(0.3f, 0.0f, 0.2f, 1.0f);
    /**
     * Each duration is read from its config entry and passed through ShotUtils.scaleByAnimation
     * once, when the widget is built, so these values stay fixed for the widget's lifetime.
     */
    private final long mRollbackDuration = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_ROLLBACK.getValue());
    private final long mScaleExitDuration = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_EXIT.getValue());
    private final long mGuideStartDelay = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_GUIDE_START_DELAY.getValue());
    private final long mGuideMovingDuration = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_GUIDE_MOVE.getValue());
    private final long mGuideMoving2PathDuration = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_GUIDE_MOVE_2_PATH.getValue());
    private final long mGuideMovingDelay = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_GUIDE_MOVE_DELAY.getValue());
    /**
     * Sets how long before a guide move ends the matching icon's tint starts; it is subtracted
     * from the move's duration to give the tint's start delay.
     */
    private final long mGuideIconTintAdvance = ShotUtils.scaleByAnimation(CAPTURE_FLOAT_V2_GUIDE_ICON_TINE_ADVANCE.getValue());
    private final PreviewDraggingHandler mPreviewDraggingHandler;
    /**
     * Both side flags are read once in the constructor and only ever combined through
     * isWidgetInScreenLeft.
     */
    private final boolean mIsRtl;
    private final boolean mIsAlignLeftSide;
    /**
     * The width serves as the right screen edge for the side-exit distance and the reached-side
     * test.
     */
    private final int mScreenWidth;
    private final int mScreenHeight;
    private RoundIcon mShareIcon;
    private RoundIcon mLongshotIcon;
    private FloatPreviewWidget mPreview;
    private Runnable mExitAction;
    private ReportAction mReportAction;
    /**
     * Both flags start true. The long-screenshot tint needs both of them, while onTouch checks
     * only mDeviceProvisioned.
     */
    private boolean mLongshotEnabled;
    private boolean mDeviceProvisioned;

    public FloatWindowWidget(Context context) {
        this(context, null);
    }

    public FloatWindowWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates the layout into this widget and wires the preview to the dragging handler. Any
     * child that is not found is logged and left null, and the widget still builds.
     */
    @SuppressLint("ClickableViewAccessibility")
    public FloatWindowWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPreviewDraggingHandler = new PreviewDraggingHandler(context);
        View rootView = LayoutInflater.from(context).inflate(R.layout.capture_float_window_widget, this);
        if (rootView != null) {
            mShareIcon = rootView.findViewById(SHARE_ICON_ID);
            mLongshotIcon = rootView.findViewById(LONGSHOT_ICON_ID);
            mPreview = rootView.findViewById(FLOAT_PREVIEW_ID);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find root view");
        }
        if (mShareIcon != null) {
            mShareIcon.setIcon(R.drawable.icon_send);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find share icon");
        }
        if (mLongshotIcon != null) {
            mLongshotIcon.setIcon(R.drawable.icon_long_screenshots);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find longshot icon");
        }
        if (mPreview != null) {
            mPreview.setOnTouchListener(mPreviewDraggingHandler);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find preview widget");
        }
        mLongshotEnabled = true;
        mDeviceProvisioned = true;

        // Screen size, RTL and alignment are captured here and never updated afterwards.
        Point realScreenPoint = CaptureFloatUtils.getRealScreenSize(context);
        mIsRtl = CaptureFloatUtils.isRtl();
        mIsAlignLeftSide = CaptureFloatUtils.isLeftPosition(context);
        mScreenWidth = realScreenPoint.x;
        mScreenHeight = realScreenPoint.y;
    }

    /**
     * True when the widget sits on the physical left: aligned left in LTR, or aligned right in
     * RTL, which mirrors to the left. Example: align-left true with RTL true gives false, so the
     * widget is treated as being on the right.
     */
    private boolean isWidgetInScreenLeft() {
        return (mIsAlignLeftSide && !mIsRtl) || (!mIsAlignLeftSide && mIsRtl);
    }

    private Animator createAlphaExitAnimator(Runnable startAction, Runnable endAction) {
        return createAlphaExitAnimator(startAction, endAction, null);
    }

    /**
     * Plays the preview's dismiss animator and both icons' alpha animators (called with false)
     * together. A non-null exitDuration overrides each animator's own duration, and null keeps
     * them. The adapter swallows touches from the start. With an endAction, that action runs at
     * the end and the interrupt flag stays set; without one, the flag is cleared. Missing children
     * are skipped, so the set can be empty.
     */
    private Animator createAlphaExitAnimator(Runnable startAction, Runnable endAction, Long exitDuration) {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> itemAnimators = new ArrayList<>();
        if (mPreview != null) {
            Animator alpha2DismissAnimator = mPreview.getAlphaDismissAnimator();
            if (alpha2DismissAnimator != null) {
                if (exitDuration != null) {
                    alpha2DismissAnimator.setDuration(exitDuration);
                }
                itemAnimators.add(alpha2DismissAnimator);
            }
        }
        if (mShareIcon != null) {
            Animator alphaAnimator = mShareIcon.getAlphaAnimator(false);
            if (exitDuration != null) {
                alphaAnimator.setDuration(exitDuration);
            }
            itemAnimators.add(alphaAnimator);
        }
        if (mLongshotIcon != null) {
            Animator alphaAnimator = mLongshotIcon.getAlphaAnimator(false);
            if (exitDuration != null) {
                alphaAnimator.setDuration(exitDuration);
            }
            itemAnimators.add(alphaAnimator);
        }
        animatorSet.playTogether(itemAnimators);
        WidgetMovingAnimAdapter listener = new WidgetMovingAnimAdapter(startAction, endAction);
        animatorSet.addListener(listener);
        if (startAction == null) {
            AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "createAlphaExitAnimator : no start exit action");
        }
        if (endAction == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "createAlphaExitAnimator ERROR: no end exit action");
        }
        return animatorSet;
    }

    /**
     * Plays the preview's scale-show animator with both icons' alpha animators (called with true).
     * The adapter has no actions, so it blocks touches while the set runs and clears the flag when
     * it ends.
     */
    private Animator createEnterWidgetAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> itemAnimators = new ArrayList<>();
        if (mPreview != null) {
            Animator scaleShowAnimator = mPreview.getScaleShowAnimator();
            if (scaleShowAnimator != null) {
                itemAnimators.add(scaleShowAnimator);
            }
        }
        if (mShareIcon != null) {
            itemAnimators.add(mShareIcon.getAlphaAnimator(true));
        }
        if (mLongshotIcon != null) {
            itemAnimators.add(mLongshotIcon.getAlphaAnimator(true));
        }
        animatorSet.playTogether(itemAnimators);
        WidgetMovingAnimAdapter listener = new WidgetMovingAnimAdapter(null, null);
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Plays the preview's scale jump while both icons run their alpha animators with false. The
     * listener sets the interrupt flag at start, and nothing in this animator clears it, so
     * preview touches stay swallowed after the jump until a later listener clears the flag.
     */
    private Animator createScaleJumpAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();
        List<Animator> itemAnimators = new ArrayList<>();
        if (mPreview != null) {
            Animator scaleJumpAnimator = mPreview.getScaleJumpAnimator();
            if (scaleJumpAnimator != null) {
                itemAnimators.add(scaleJumpAnimator);
            }
        }
        if (mShareIcon != null) {
            itemAnimators.add(mShareIcon.getAlphaAnimator(false));
        }
        if (mLongshotIcon != null) {
            itemAnimators.add(mLongshotIcon.getAlphaAnimator(false));
        }
        animatorSet.playTogether(itemAnimators);

        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mPreviewDraggingHandler.setInterruptTouch(true);
            }
        };
        animatorSet.addListener(listener);
        return animatorSet;
    }

    /**
     * Slides the whole widget sideways from its current translation until the preview (or the
     * widget itself if there is no preview) is fully past its screen edge. Left side: subtract
     * startX plus width, so translation 0, startX 40 and width 300 end at -340, putting the right
     * edge at 0. Right side: add the screen width minus startX, so a 1080 screen with startX 700
     * ends at 380, putting the left edge at 1080. Positions are read when the animator is built,
     * not when it starts.
     */
    private Animator createSideExitAnimator(Runnable exitAction) {
        float startPosition = getTranslationX();
        float itemWidth;
        float itemStartX;
        float endPosition;
        int[] startLocation = new int[2];
        if (mPreview != null) {
            mPreview.getLocationOnScreen(startLocation);
            itemWidth = mPreview.getMeasuredWidth();
        } else {
            getLocationOnScreen(startLocation);
            itemWidth = getMeasuredWidth();
        }
        itemStartX = startLocation[0];
        if (isWidgetInScreenLeft()) {
            endPosition = startPosition - itemStartX - itemWidth;
        } else {
            endPosition = startPosition + (mScreenWidth - itemStartX);
        }
        PropertyValuesHolder X_HOLDER = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                startPosition, endPosition);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, X_HOLDER);
        objectAnimator.setDuration(mScaleExitDuration);
        WidgetMovingAnimAdapter listener = new WidgetMovingAnimAdapter(null, exitAction);
        objectAnimator.addListener(listener);
        if (exitAction == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "createSideExitAnimator ERROR: no ExitAction");
        }
        return objectAnimator;
    }

    /**
     * True once the preview crosses its screen edge. On the left this means its left edge is below
     * 0; on the right it means startX plus width exceeds the screen width. On release this makes
     * the widget leave whatever the fling speed.
     */
    private boolean isWidgetReachedSide() {
        int[] startLocation = new int[2];
        float itemWidth;
        float itemStartX;
        if (mPreview != null) {
            mPreview.getLocationOnScreen(startLocation);
            itemWidth = mPreview.getMeasuredWidth();
        } else {
            getLocationOnScreen(startLocation);
            itemWidth = getMeasuredWidth();
        }
        itemStartX = startLocation[0];
        if (isWidgetInScreenLeft()) {
            return itemStartX < 0;
        } else {
            return itemStartX > (mScreenWidth - itemWidth);
        }
    }

    /**
     * peekInstance can return null, and then no sound plays.
     */
    private void playBubbleSound() {
        SharedContext ctx = SharedContext.peekInstance();
        if (ctx != null) {
            ctx.playSound();
        }
    }

    /**
     * Events are dropped silently when no reporter is set.
     */
    private void reportActionEvent(String function) {
        if (mReportAction != null) {
            mReportAction.onReport(function);
        }
    }

    /**
     * Animates the preview's translationY back to 0. The adapter runs extraAction at animation
     * start, after setting the interrupt flag, and runs idleAction at the end. If the translation
     * rounds to 0, that is, it is within half a pixel, no animation starts and neither action
     * runs.
     */
    private void rollbackPreviewVertical(Runnable idleAction, Runnable extraAction) {
        if (mPreview != null) {
            float startPosition = mPreview.getTranslationY();
            int intPosition = Math.round(startPosition);
            if (intPosition != 0) {
                float endPosition = 0;
                PropertyValuesHolder Y_HOLDER = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        startPosition, endPosition);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mPreview, Y_HOLDER);
                objectAnimator.setInterpolator(mRollbackInterpolator);
                objectAnimator.setDuration(mRollbackDuration);
                WidgetMovingAnimAdapter listener = new WidgetMovingAnimAdapter(extraAction, idleAction);
                objectAnimator.addListener(listener);
                objectAnimator.start();
            }

        }
    }

    /**
     * Animates the whole widget's translationX back to 0 and runs idleAction when the animation
     * ends. Nothing runs if the translation already rounds to 0.
     */
    private void rollbackWindowHorizontal(Runnable idleAction) {
        float startPosition = getTranslationX();
        int intPosition = Math.round(startPosition);
        if (intPosition != 0) {
            float endPosition = 0;
            PropertyValuesHolder X_HOLDER = PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                    startPosition, endPosition);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(this, X_HOLDER);
            objectAnimator.setInterpolator(mRollbackInterpolator);
            objectAnimator.setDuration(mRollbackDuration);
            WidgetMovingAnimAdapter listener = new WidgetMovingAnimAdapter(null, idleAction);
            objectAnimator.addListener(listener);
            objectAnimator.start();
        }
    }

    /**
     * Each getter builds a new animator on every call and does not start it; the caller owns
     * starting it.
     */
    public Animator getAlphaExitAnimator(Runnable startAction, Runnable endAction) {
        return createAlphaExitAnimator(startAction, endAction);
    }

    public Animator getAlphaExitAnimator(Runnable startAction, Runnable endAction, Long exitDuration) {
        return createAlphaExitAnimator(startAction, endAction, exitDuration);
    }

    public Animator getEnterWidgetAnimator() {
        return createEnterWidgetAnimator();
    }

    /**
     * Delegated to the handler because the guide needs the handler's drag distance and its touch
     * receive and idle callbacks.
     */
    public Animator getGuideAnimator() {
        return mPreviewDraggingHandler.createGuideAnimator();
    }

    public Animator getScaleJumpAnimator() {
        return createScaleJumpAnimator();
    }

    /**
     * Returns null when the preview child is missing.
     */
    public RectF getPreviewRectAfterJump() {
        if (mPreview != null) {
            return mPreview.getPreviewRectAfterJump();
        }
        return null;
    }

    public boolean isAlignLeftSide() {
        return mIsAlignLeftSide;
    }

    /**
     * Recycles the velocity tracker. getVelocityTracker obtains a new one if the widget is touched
     * again after being reattached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPreviewDraggingHandler.release();
    }

    public void performHapticFeedback() {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void setCapture(Bitmap capture) {
        if (mPreview != null) {
            mPreview.setPhoto(capture);
        }
    }

    /**
     * The provisioned flag alone sets both icons' clickability and the share tint; the
     * long-screenshot tint also needs mLongshotEnabled. While unprovisioned, onTouch returns false
     * for every preview event, so no drag is handled.
     */
    public void setDeviceProvisioned(boolean provisioned) {
        mDeviceProvisioned = provisioned;
        if (mLongshotIcon != null) {
            mLongshotIcon.setTintEnabled(provisioned && mLongshotEnabled);
            mLongshotIcon.setClickable(mDeviceProvisioned);
        }
        if (mShareIcon != null) {
            mShareIcon.setTintEnabled(provisioned);
            mShareIcon.setClickable(mDeviceProvisioned);
        }
    }

    /**
     * Changes only the long-screenshot tint, not its clickability. The handler also reads this
     * flag: when it is false, a pull down past the trigger prompts a rejection instead of tinting
     * the icon, and release rolls the preview back.
     */
    public void setLongshotIconEnabled(boolean enabled) {
        mLongshotEnabled = enabled;
        if (mLongshotIcon != null) {
            mLongshotIcon.setTintEnabled(enabled && mDeviceProvisioned);
        }
    }

    public void setOnClickPreviewAction(OnClickListener action) {
        if (mPreview != null) {
            mPreview.setOnClickListener(action);
        }
    }

    /**
     * Stored for startExit(boolean), including the sideways swipe-out from a drag; it may be null.
     */
    public void setOnExitAction(Runnable exitAction) {
        mExitAction = exitAction;
    }

    /**
     * The receive action runs when a preview touch or the guide starts, and the idle action runs
     * when a gesture settles. The same runnables are also handed to both icons.
     */
    public void setOnPreviewTouchAction(Runnable receiveAction, Runnable idleAction) {
        mPreviewDraggingHandler.setOnTouchAction(receiveAction, idleAction);
    }

    public void setOnTriggerLongshotAction(OnClickListener action) {
        if (mLongshotIcon != null) {
            mLongshotIcon.setOnClickListener(action);
        }
    }

    public void setOnTriggerShareAction(OnClickListener action) {
        if (mShareIcon != null) {
            mShareIcon.setOnClickListener(action);
        }
    }

    public void setReportAction(ReportAction action) {
        mReportAction = action;
    }

    public void startExit(boolean isSwipe) {
        startExit(isSwipe, mExitAction);
    }

    /**
     * A swipe slides the widget toward its side; otherwise everything fades out with no start
     * action. Either animator starts at once, and endAction runs when it ends.
     */
    public void startExit(boolean isSwipe, Runnable endAction) {
        Animator exitAnimator;
        if (isSwipe) {
            exitAnimator = createSideExitAnimator(endAction);
        } else {
            exitAnimator = getAlphaExitAnimator(null, endAction);
        }
        exitAnimator.start();
    }

    /**
     * Receives the event names PullUpShare, PullDownLongshot and PullDownLongshotReject from the
     * handler.
     */
    public interface ReportAction {
        void onReport(String function);
    }

    /**
     * Touch listener on the preview that turns raw pointer movement into a sideways swipe or a
     * damped vertical pull, and fires the share or long-screenshot action when the pull passes the
     * trigger distance.
     */
    private class PreviewDraggingHandler implements OnTouchListener {
        private static final boolean ENABLE_FLASH_TRIGGER_ICON_MODE = true;
        private static final boolean ENABLE_ROLLBACK_AFTER_START_LONGSHOT = false;
        private static final boolean ENABLE_ROLLBACK_AFTER_START_SHARE = true;
        /**
         * Touch slop. Movement beyond it on either axis starts a drag; otherwise onTouch returns
         * false so the preview's click listener still gets the tap.
         */
        private final float mClickEventThreshold;
        /**
         * mMaxMovingDistance caps the vertical preview offset, and mTriggerDistance is the offset
         * beyond which releasing fires an icon action.
         */
        private final int mMaxMovingDistance;
        private final int mTriggerDistance;
        private final float mMinDragRadio;
        private final float mMaxDragRadio;
        private VelocityTracker mVelocityTracker;
        /**
         * Both points hold raw screen coordinates: the current pointer and the ACTION_DOWN
         * position.
         */
        private PointF mCurrentViewPosition;
        private PointF mOriginalTouchPosition;
        private boolean mIsDraggingPreview;
        private boolean mIsHorizontalMoving;
        private boolean mDetectedMovingOrientation;
        /**
         * One flag is shared by both icons, so only one tint is active at a time and each entry
         * into a trigger region flashes at most once.
         */
        private boolean mTintedIcon;
        /**
         * Holds the last applied vertical offset, clamped to plus or minus mMaxMovingDistance.
         * Negative means up (share). Each new offset is compared with it to tell whether the drag
         * is entering or leaving a trigger region.
         */
        private int mLastMovingDistance;
        /**
         * Limits the long-screenshot rejection prompt to once per entry into that region.
         */
        private boolean mPrompted;
        /**
         * Set and cleared by animation listeners; while it is true onTouch consumes every event
         * without handling it.
         */
        private boolean mInterruptTouch;
        private Runnable mOnTouchReceiveAction;
        private Runnable mOnTouchIdleAction;

        /**
         * Example: an icon distance of 100 px with a scale rate of 1.2 gives a max of 120, and a
         * trigger dimension of 30 gives a trigger distance of 90.
         */
        private PreviewDraggingHandler(Context context) {
            mCurrentViewPosition = new PointF();
            mOriginalTouchPosition = new PointF();
            mClickEventThreshold = ViewConfiguration.get(context).getScaledTouchSlop();
            mMaxMovingDistance = Math.round(((float) context.getResources()
                    .getDimensionPixelSize(R.dimen.float_v2_icon_distance))
                    * CAPTURE_FLOAT_V2_MAX_MOVE_DISTANCE_SCALE_RATE.getValue()
            );
            mTriggerDistance = mMaxMovingDistance -
                    context.getResources().getDimensionPixelSize(R.dimen.float_v2_icon_trigger_distance);
            mMinDragRadio = DRAG_FLOAT_WINDOW_MIN_RADIO.getValue();
            mMaxDragRadio = DRAG_FLOAT_WINDOW_MAX_RADIO.getValue();
        }

        /**
         * Maps finger travel x to preview offset d by solving x = d * (min + (max - min) * d / M)
         * with the quadratic formula. The drag ratio therefore grows linearly from min at d = 0 to
         * max at d = M, and the pull stiffens as it lengthens. Example with M = 100, min 1, max 2:
         * x = 200 gives sqrt(10000 + 80000) = 300, then (300 - 100) / 2 = 100. Math.toIntExact
         * throws ArithmeticException if the rounded result leaves int range.
         */
        private int calMovingDistance(int movingDistance, int maxMovingDistance,
                float minDragRatio, float maxDragRatio) {
            float incrementRate = maxDragRatio - minDragRatio;
            long movingDistanceNum = Math.round((Math.sqrt(
                    Math.pow((minDragRatio * maxMovingDistance), 2) + 4 * incrementRate
                            * maxMovingDistance * movingDistance)
                    - (minDragRatio * maxMovingDistance)) / (2 * incrementRate));
            return Math.toIntExact(movingDistanceNum);
        }

        /**
         * Builds a demo of the pull gesture: a start delay, then preview up to -max with the share
         * tint starting shortly before the end, a pause, then a sweep from -max to +max that
         * untints share and tints long screenshot near the end, a pause, and a return from +max to
         * 0 that untints long screenshot. Each step is chained with after(), so a missing preview
         * leaves only the delay. The listener blocks touches and preview clicks for the whole run.
         */
        private Animator createGuideAnimator() {
            float startOffset = 0f;
            float endOffset = -mMaxMovingDistance;
            float pathStartOffset = -mMaxMovingDistance;
            float pathEndOffset = mMaxMovingDistance;

            AnimatorSet animatorSet = new AnimatorSet();
            //----pause for guide start
            ValueAnimator delayAnimator = ValueAnimator.ofFloat(1, 0);
            delayAnimator.setDuration(mGuideStartDelay);
            animatorSet.play(delayAnimator);

            //----guide move: start -> end
            Animator moveAnimator = createGuideMoveAnimator(startOffset, endOffset, mGuideMovingDuration);
            if (moveAnimator != null) {
                animatorSet.play(moveAnimator).after(delayAnimator);
                if (mShareIcon != null) {
                    Animator tintAnim = mShareIcon.getTintIconAnim(true);
                    // Example: a 400 ms move with a 100 ms advance starts the tint 300 ms into the
                    // move, so it ends with the move.
                    tintAnim.setStartDelay(mGuideMovingDuration - mGuideIconTintAdvance);
                    animatorSet.play(tintAnim).with(moveAnimator);
                }
            }

            //----pause for guide moving end
            ValueAnimator pauseAnimator = ValueAnimator.ofFloat(1, 0);
            pauseAnimator.setDuration(mGuideMovingDelay);
            if (moveAnimator != null) {
                animatorSet.play(pauseAnimator).after(moveAnimator);
            }

            //----guide move : end -> path end
            Animator path2PathAnimator = createGuideMoveAnimator(pathStartOffset, pathEndOffset, mGuideMoving2PathDuration);
            if (path2PathAnimator != null) {
                animatorSet.play(path2PathAnimator).after(pauseAnimator);
                if (mShareIcon != null) {
                    Animator tintAnim = mShareIcon.getTintIconAnim(false);
                    animatorSet.play(tintAnim).with(path2PathAnimator);
                }
                if (mLongshotIcon != null) {
                    Animator tintAnim = mLongshotIcon.getTintIconAnim(true);
                    tintAnim.setStartDelay(mGuideMoving2PathDuration - mGuideIconTintAdvance);
                    animatorSet.play(tintAnim).with(path2PathAnimator);
                }
            }

            //----pause for guide path end
            ValueAnimator path2PauseAnimator = ValueAnimator.ofFloat(1, 0);
            path2PauseAnimator.setDuration(mGuideMovingDelay);
            if (path2PathAnimator != null) {
                animatorSet.play(path2PauseAnimator).after(path2PathAnimator);
            }

            //----guide move : path end -> origin
            Animator backAnimator = createGuideMoveAnimator(-pathStartOffset, startOffset, mGuideMovingDuration);
            if (backAnimator != null) {
                animatorSet.play(backAnimator).after(path2PauseAnimator);
                if (mLongshotIcon != null) {
                    Animator tintAnim = mLongshotIcon.getTintIconAnim(false);
                    animatorSet.play(tintAnim).with(backAnimator);
                }
            }

            // Start runs the receive action, which disables icon clicks. End clears the interrupt
            // flag and runs the idle action, which restores icon clicks.
            Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setInterruptTouch(true);
                    enableClick(outerWidget().mPreview, false);
                    triggerOnTouchReceiveAction();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setInterruptTouch(false);
                    enableClick(outerWidget().mPreview, true);
                    triggerOnTouchIdleAction();
                }
            };
            animatorSet.addListener(listener);

            return animatorSet;
        }

        /**
         * Returns null without a preview, and the guide then skips every step that depends on it.
         */
        private Animator createGuideMoveAnimator(float fromOffset, float toOffset, long duration) {
            if (mPreview != null) {
                PropertyValuesHolder Y_HOLDER =
                        PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, fromOffset, toOffset);
                ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(mPreview, Y_HOLDER);
                objectAnimator.setInterpolator(mGuideMoveInterpolator);
                objectAnimator.setDuration(duration);
                return objectAnimator;
            }
            return null;
        }

        /**
         * Decides on release whether a sideways drag leaves or springs back. startExit(true)
         * slides the widget off and runs mExitAction; otherwise translationX rolls back to 0 and
         * the idle action runs when that animation ends.
         */
        private void detectHorizontalAction(PointF currentPosition, PointF originalPosition) {
            // The X velocity is computed in pixels per second just before the read;
            // isWidgetReachedSide is the other swipe-out path.
            mVelocityTracker.computeCurrentVelocity(1000);
            boolean horizontalFastScrolling = Math.abs(mVelocityTracker.getXVelocity()) > 500;
            int horizontalMoving = Math.round(currentPosition.y - originalPosition.y);
            if (isWidgetReachedSide()
                    || (isWidgetInScreenLeft() && horizontalMoving <= 0 && horizontalFastScrolling)
                    || (!isWidgetInScreenLeft() && horizontalMoving >= 0 && horizontalFastScrolling)) {
                startExit(true);
            } else {
                rollbackWindowHorizontal(() -> {
                    triggerOnTouchIdleAction();
                });
            }
        }

        /**
         * Only movement toward the widget's own edge is applied; movement the other way leaves the
         * last translation in place. Example on the left side: dx -50 sets translationX to -50,
         * and a later dx of +20 changes nothing.
         */
        private void detectHorizontalMoving(PointF currentPosition, PointF originalPosition) {
            int horizontalMoving = Math.round(currentPosition.x - originalPosition.x);
            if ((isWidgetInScreenLeft() && horizontalMoving <= 0)
                    || (!isWidgetInScreenLeft() && horizontalMoving >= 0)) {
                handleHorizontalMoving(horizontalMoving);
            }
        }

        /**
         * Runs once per gesture, on the first move past slop. It picks horizontal only if the
         * pointer moved toward the widget's edge and more on x than on y. Example on the left
         * side: dx -30, dy 10 gives horizontal; dx +30 gives vertical for the rest of the gesture.
         */
        private void detectMovePurpose(PointF currentPosition, PointF originalPosition) {
            if (mDetectedMovingOrientation) {
                return;
            }
            mDetectedMovingOrientation = true;
            boolean supposeHorizontalMove;
            if (isWidgetInScreenLeft()) {
                supposeHorizontalMove = (currentPosition.x < originalPosition.x);
            } else {
                supposeHorizontalMove = (currentPosition.x > originalPosition.x);
            }
            if (supposeHorizontalMove && Math.abs(currentPosition.x - originalPosition.x) > Math.abs(currentPosition.y - originalPosition.y)) {
                mIsHorizontalMoving = true;
            }
        }

        /**
         * Runs on release of a vertical pull. Within the trigger distance, or when pulling down
         * with long screenshot disabled, the preview rolls back and then the idle action runs.
         * Past it upward, share fires after rolling back, with the tint reset at rollback start.
         * Past it downward with long screenshot enabled, the rollback flag is false, so the action
         * and the tint reset run at once and the preview stays down.
         */
        private void detectVerticalAction() {
            Runnable idleAction = () -> {
                triggerOnTouchIdleAction();
            };
            Runnable extraAction = null;
            boolean rollback = true;
            if (Math.abs(mLastMovingDistance) > mTriggerDistance) {
                if (mLastMovingDistance < 0) {
                    rollback = ENABLE_ROLLBACK_AFTER_START_SHARE;
                    idleAction = () -> {
                        triggerShareIconAction();
                    };
                    extraAction = () -> {
                        triggerIconTintBack(mShareIcon);
                    };

                } else {
                    if (mLongshotEnabled) {
                        rollback = ENABLE_ROLLBACK_AFTER_START_LONGSHOT;
                        idleAction = () -> {
                            triggerLongshotIconAction();
                        };
                        extraAction = () -> {
                            triggerIconTintBack(mLongshotIcon);
                        };
                    }
                }
            }
            if (rollback) {
                rollbackPreviewVertical(idleAction, extraAction);
            } else {
                idleAction.run();
                if (extraAction != null) {
                    extraAction.run();
                }
            }
        }

        /**
         * Converts finger travel to a damped, signed offset and then compares it with
         * mLastMovingDistance so tints flip only on crossing. Example with trigger 90: last -80
         * and now -95 starts the share tint; a following -85 is inside the trigger and above -95,
         * so the tint resets. Going down with long screenshot disabled, the first crossing prompts
         * a rejection, and mPrompted is re-armed when the drag comes back inside.
         */
        private void detectVerticalMoving(PointF currentPosition, PointF originalPosition) {
            int verticalMovingDistance = Math.round(currentPosition.y - originalPosition.y);
            int realMovingDistance = calMovingDistance(Math.abs(verticalMovingDistance),
                    mMaxMovingDistance, mMinDragRadio, mMaxDragRadio);
            if (verticalMovingDistance < 0) {
                realMovingDistance = -realMovingDistance;
            }

            if (Math.abs(realMovingDistance) < mTriggerDistance) {
                if (realMovingDistance < 0 && realMovingDistance > mLastMovingDistance) {
                    //----exit share trigger region
                    triggerIconTintBack(mShareIcon);
                } else if (realMovingDistance > 0 && realMovingDistance < mLastMovingDistance) {
                    //----exit long shot trigger region
                    if (mLongshotEnabled) {
                        triggerIconTintBack(mLongshotIcon);
                    } else {
                        // reset prompt state when exit long shot rejection region
                        mPrompted = false;
                    }
                }
            } else {
                if (realMovingDistance < 0 && realMovingDistance < mLastMovingDistance) {
                    //----start share trigger state
                    triggerIconTint(mShareIcon);
                } else if (realMovingDistance > 0 && realMovingDistance > mLastMovingDistance) {
                    //----start longshot trigger state
                    if (mLongshotEnabled) {
                        triggerIconTint(mLongshotIcon);
                    } else {
                        promptUnsupported();
                    }
                }
            }
            // The comparisons above use the unclamped value, but the stored and applied offset
            // never exceeds plus or minus mMaxMovingDistance.
            if (Math.abs(realMovingDistance) > mMaxMovingDistance) {
                if (realMovingDistance < 0) {
                    mLastMovingDistance = -mMaxMovingDistance;
                } else {
                    mLastMovingDistance = mMaxMovingDistance;
                }
            } else {
                mLastMovingDistance = realMovingDistance;
            }

            handleVerticalMoving(mLastMovingDistance);
        }

        /**
         * Obtained lazily and kept across gestures; only release recycles it.
         */
        private VelocityTracker getVelocityTracker() {
            if (mVelocityTracker == null) {
                mVelocityTracker = VelocityTracker.obtain();
            }
            return mVelocityTracker;
        }

        private void handleHorizontalMoving(int movingDistance) {
            setTranslationX(movingDistance);
        }

        private void handleVerticalMoving(int movingDistance) {
            if (mPreview != null) {
                mPreview.setTranslationY(movingDistance);
            }
        }

        /**
         * Gives haptic feedback and fires the long-screenshot icon's click, which reports
         * PullDownLongshotReject because long screenshot is disabled.
         */
        private void promptUnsupported() {
            if (!mPrompted) {
                performHapticFeedback();
                triggerLongshotIconAction();
                mPrompted = true;
            }
        }

        private void release() {
            mIsDraggingPreview = false;
            if (mVelocityTracker != null) {
                mVelocityTracker.recycle();
                mVelocityTracker = null;
            }
        }

        /**
         * Runs on every ACTION_DOWN and after every ACTION_UP or ACTION_CANCEL. Besides the
         * gesture flags, it clears the interrupt flag and re-enables clicks on both icons.
         */
        private void resetTouchState() {
            mIsDraggingPreview = false;
            mIsHorizontalMoving = false;
            mDetectedMovingOrientation = false;
            mTintedIcon = false;
            mInterruptTouch = false;
            mLastMovingDistance = 0;
            mPrompted = false;

            enableClick(mShareIcon, true);
            enableClick(mLongshotIcon, true);
        }

        private void setInterruptTouch(boolean interrupted) {
            mInterruptTouch = interrupted;
        }

        /**
         * Stores the callbacks for the handler's own use and passes the same pair to both icons.
         */
        private void setOnTouchAction(Runnable onTouchReceiveAction, Runnable onTouchIdleAction) {
            mOnTouchReceiveAction = onTouchReceiveAction;
            mOnTouchIdleAction = onTouchIdleAction;
            if (mShareIcon != null) {
                mShareIcon.setOnTouchAction(mOnTouchReceiveAction, mOnTouchIdleAction);
            }
            if (mLongshotIcon != null) {
                mLongshotIcon.setOnTouchAction(mOnTouchReceiveAction, mOnTouchIdleAction);
            }
        }

        /**
         * Trigger icon's tint
         *
         * @param icon RoundIcon component
         */
        private void triggerIconTint(RoundIcon icon) {
            // Sound, haptics and flash fire only once until triggerIconTintBack or resetTouchState
            // clears the shared flag.
            if (!mTintedIcon) {
                if (icon != null) {
                    performHapticFeedback();
                    playBubbleSound();
                    icon.startFlashAnim();
                    mTintedIcon = true;
                }
            }
        }

        /**
         * Trigger icon's tint back
         *
         * @param icon icon component
         */
        private void triggerIconTintBack(RoundIcon icon) {
            // Only clears the shared flag so that the next crossing can tint again; a null icon
            // leaves the flag set.
            if (mTintedIcon) {
                if (icon != null) {
                    mTintedIcon = false;
                }
            }
        }

        /**
         * Trigger long shot icon's click event
         */
        private void triggerLongshotIconAction() {
            // The click is fired whether or not long screenshot is enabled, and the reported name
            // records which case occurred.
            triggerWidgetAction(mLongshotIcon);
            if (mLongshotEnabled) {
                reportActionEvent("PullDownLongshot");
            } else {
                reportActionEvent("PullDownLongshotReject");
            }
        }

        /**
         * Runs the idle callback and then restores clicks on both icons.
         */
        private void triggerOnTouchIdleAction() {
            if (mOnTouchIdleAction != null) {
                mOnTouchIdleAction.run();
            }

            enableClick(mShareIcon, true);
            enableClick(mLongshotIcon, true);
        }

        /**
         * Disables both icons' clicks while the preview is being handled, so a tap on an icon
         * cannot run during a drag or the guide.
         */
        private void triggerOnTouchReceiveAction() {
            if (mOnTouchReceiveAction != null) {
                mOnTouchReceiveAction.run();
            }

            enableClick(mShareIcon, false);
            enableClick(mLongshotIcon, false);
        }

        /**
         * Trigger share icon's click event
         */
        private void triggerShareIconAction() {
            triggerWidgetAction(mShareIcon);
            reportActionEvent("PullUpShare");
        }

        /**
         * Makes the icon non-clickable before firing its click, so taps on it do nothing until the
         * idle action or the next reset re-enables clicks.
         */
        private void triggerWidgetAction(RoundIcon icon) {
            if (icon != null) {
                icon.setClickable(false);
                icon.triggerClickEvent();
            }
        }

        /**
         * Returns false when unprovisioned so the preview behaves as untouched, and returns true
         * while interrupted to swallow the event. The velocity tracker receives every handled
         * event, including ACTION_DOWN, so the velocity read at release covers the whole gesture.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!mDeviceProvisioned) {
                return false;
            }
            if (mInterruptTouch) {
                return true;
            }
            // Captured before handling, so ACTION_DOWN and ACTION_UP report the dragging state
            // from before the event, while ACTION_MOVE reports the updated one.
            boolean isDraggingPreview = mIsDraggingPreview;
            getVelocityTracker().addMovement(event);
            switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    mCurrentViewPosition.set(event.getRawX(), event.getRawY());
                    if (Math.abs(mCurrentViewPosition.y - mOriginalTouchPosition.y) > mClickEventThreshold
                            || Math.abs(mCurrentViewPosition.x - mOriginalTouchPosition.x) > mClickEventThreshold) {
                        mIsDraggingPreview = true;
                    }
                    if (mIsDraggingPreview) {
                        detectMovePurpose(mCurrentViewPosition, mOriginalTouchPosition);
                        if (mDetectedMovingOrientation) {
                            if (mIsHorizontalMoving) {
                                detectHorizontalMoving(mCurrentViewPosition, mOriginalTouchPosition);
                            } else {
                                detectVerticalMoving(mCurrentViewPosition, mOriginalTouchPosition);
                            }
                        }
                    }
                    return mIsDraggingPreview;
                // Resets all gesture state before recording the origin, then runs the receive
                // action, which disables icon clicks for the duration of the gesture.
                case MotionEvent.ACTION_DOWN:
                    resetTouchState();
                    mOriginalTouchPosition.set(event.getRawX(), event.getRawY());
                    triggerOnTouchReceiveAction();
                    return isDraggingPreview;
                // Cancel is handled exactly like release, so an interrupted gesture still swipes
                // out, fires or rolls back.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    if (mDetectedMovingOrientation) {
                        if (mIsHorizontalMoving) {
                            detectHorizontalAction(mCurrentViewPosition, mOriginalTouchPosition);
                        } else {
                            detectVerticalAction();
                        }
                    }
                    resetTouchState();
                    return isDraggingPreview;
                default:
                    return isDraggingPreview;
            }
        }

        private void enableClick(View view, boolean enabled) {
            if (view != null) {
                view.setClickable(enabled);
            }
        }

        /**
         * Gives the guide's anonymous listener an explicit handle on the enclosing widget's
         * preview.
         */
        final FloatWindowWidget outerWidget() {
            return FloatWindowWidget.this;
        }
    }

    /**
     * Sets the interrupt flag and runs the before action at start. At the end it runs the after
     * action if one is set; otherwise it clears the interrupt flag. With an after action, clearing
     * the flag is left to that action or to a later reset.
     */
    private class WidgetMovingAnimAdapter extends AnimatorListenerAdapter {
        private Runnable mBeforeAction;
        private Runnable mAfterAction;

        WidgetMovingAnimAdapter(Runnable beforeAction, Runnable afterAction) {
            mBeforeAction = beforeAction;
            mAfterAction = afterAction;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mAfterAction != null) {
                mAfterAction.run();
            } else {
                mPreviewDraggingHandler.setInterruptTouch(false);
            }
        }

        @Override
        public void onAnimationStart(Animator animation) {
            mPreviewDraggingHandler.setInterruptTouch(true);
            if (mBeforeAction != null) {
                mBeforeAction.run();
            }
        }
    }
}
