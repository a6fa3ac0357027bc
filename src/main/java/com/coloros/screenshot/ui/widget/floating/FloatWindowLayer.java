/*
 * Runs the floating overlay shown after a screen capture: it inflates a flash ring, fake corner
 * lines and the floating widget, plays an enter animation, and then builds the edit, longshot and
 * share jump animators. Clicks from the widget's buttons and from the bare layer all go through
 * onClickWidget, which dispatches on view id. It then starts an animator whose listeners call into
 * CaptureWindowActions at start and end. mInterruptClick, mDeviceProvisioned and mLongshotEnabled
 * are shared state that decide what a click does. The jump animators read mCaptureWindowActions
 * when they are built at the end of the enter animation, so setCaptureWindowActions should come
 * before startEnter finishes.
 */
package com.coloros.screenshot.ui.widget.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.coloros.screenshot.ui.drag.CornerLineView;
import com.coloros.screenshot.ui.drag.FlashRoundView;
import com.coloros.screenshot.ui.widget.BaseInsetViewLayout;
import com.lanmenix.talnoren.R;

import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ShotUtils;
import app.talnoren.BitmapUtils2;

public class FloatWindowLayer extends BaseInsetViewLayout {
    /**
     * This id is also a case in onClickWidget, so a click on the layer background outside the
     * widget dismisses the overlay.
     */
    private static final int SCREEN_LAYER_LAYOUT_ID = R.id.float_window_layer_layout;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FloatWindowWidget");
    private boolean mDeviceProvisioned;
    private boolean mLongshotEnabled;
    private ViewGroup mLayerLayout;
    private FlashRoundView mFlashRound;
    private Animator mEnterAnimator;
    private CornerLineView mFakeCornerLine;
    private FloatWindowWidget mWindowWidget;
    /**
     * Set true when any jump animation or dismiss starts; only the end of the guide animation sets
     * it back to false.
     */
    private boolean mInterruptClick;
    private CaptureWindowActions mCaptureWindowActions;
    /**
     * 点击编辑按钮的动画
     */
    private Animator mStartEditAnimator;
    /**
     * 点击长图滚动按钮的动画
     */
    private Animator mStarLongshotAnimator;
    /**
     * 点击分享按钮的动画
     */
    private Animator mStartShareAnimator;
    /**
     * Holds the insets last added to the widget's margins, so each applyInsets replaces the
     * previous amount instead of stacking on it.
     */
    private final Rect mAppliedInsets = new Rect();

    public FloatWindowLayer(Context context) {
        this(context, null);
    }

    public FloatWindowLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWindowLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating with this view as parent attaches the layout here, so the child lookups below
        // search this layer.
        View root = LayoutInflater.from(context).inflate(R.layout.capture_screen_layer_float_widget, this);
        if (root != null) {
            mFlashRound = findViewById(R.id.float_capture_flash);
            mFakeCornerLine = findViewById(R.id.fake_corner_lines);
            mWindowWidget = findViewById(R.id.float_window_widget);
            mLayerLayout = findViewById(SCREEN_LAYER_LAYOUT_ID);
        } else {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find root view");
        }
        // Missing children are only logged; each later method checks these fields for null before
        // using them.
        if (mFlashRound == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find flash round");
        }
        if (mFakeCornerLine == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find fake corner line");
        }

        if (mWindowWidget == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "ERROR: fail to find window widget");
        }

        if (mLayerLayout != null) {
            // Gives the background layout a click path, which onClickWidget turns into a dismiss.
            mLayerLayout.setOnClickListener(this::onClickWidget);
        }

        // Defaults until the host calls setDeviceProvisioned or updateLongshotEnableState.
        mDeviceProvisioned = true;
        mLongshotEnabled = true;
        mInterruptClick = false;
        // The enter animator is built once here; the jump animators are only built when it ends.
        initEnterAnimator();
    }


    /**
     * 动画入口，负责flash动画和widget动画播放
     */
    private Animator createEnterAnimator() {
        // Both views are needed; otherwise null is returned and startEnter plays nothing.
        if (mFlashRound != null && mWindowWidget != null) {
            AnimatorSet animatorSet = new AnimatorSet();
            Animator flashIn = mFlashRound.getFlashAnimator(true);
            Animator widgetIn = mWindowWidget.getEnterWidgetAnimator();
            Animator flashOut = mFlashRound.getFlashAnimator(false);
            animatorSet.play(flashIn);
            // Flash-in plays first; once it ends, the widget entrance and the flash fade-out run
            // together.
            animatorSet.play(widgetIn).with(flashOut).after(flashIn);
            return animatorSet;
        }
        return null;
    }

    private Animator createJumpAnimator(boolean longshot, Animator widgetPreviewJumpAnimator) {
        // Without the fake corner line, only the widget's own scale jump is returned, with no
        // preview or window parts and none of their timing.
        if (mFakeCornerLine != null) {
            AnimatorSet jumpAnimator = new AnimatorSet();
            jumpAnimator.play(widgetPreviewJumpAnimator);

            if (mCaptureWindowActions != null) {
                // preview image
                Animator previewImageAnimator = mCaptureWindowActions.getPreviewAnimator();
                if (previewImageAnimator != null) {
                    // The preview image animation runs alongside the widget's scale jump.
                    jumpAnimator.play(previewImageAnimator).with(widgetPreviewJumpAnimator);
                }

                // jump window animator
                Animator windowJumpAnimator = mCaptureWindowActions.getJumpAnimator(longshot);
                if (windowJumpAnimator != null) {
                    // The window jump starts only after the widget jump ends; for edit (not
                    // longshot) the corner lines fade in at the same time.
                    jumpAnimator.play(windowJumpAnimator).after(widgetPreviewJumpAnimator);
                    if (!longshot) {
                        Animator alphaInAnimator = mFakeCornerLine.getAlphaShowAnimator();
                        if (alphaInAnimator != null) {
                            jumpAnimator.play(alphaInAnimator).with(windowJumpAnimator);
                        }
                    }
                }
            }
            return jumpAnimator;
        }
        return widgetPreviewJumpAnimator;
    }


    /**
     * 描述上一个方法返回的Animator，负责开始动画
     */
    private void initEnterAnimator() {
        mEnterAnimator = createEnterAnimator();
        if (mEnterAnimator != null) {
            mEnterAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The start of the enter animation counts as a preview touch down. Its end
                    // sends the matching touch up, but only if the host has not already reported
                    // the entrance as done.
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.onPreviewTouchDown();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mFakeCornerLine != null && mWindowWidget != null) {
                        // The corner lines are told where the preview lands after the jump before
                        // the jump animators are built, so the later fade-in draws at that
                        // rectangle.
                        mFakeCornerLine.setDrawRect(mWindowWidget.getPreviewRectAfterJump());
                    }
                    // Rebuilds all three jump animators, replacing any earlier ones. Actions set
                    // after this point are not part of the preview and window jump pieces.
                    initJumpAnimators();
                    if (mCaptureWindowActions != null && !mCaptureWindowActions.isEnterDone()) {
                        mCaptureWindowActions.onPreviewTouchUp();
                    }
                }
            });
            addHypnusForAnimator(mEnterAnimator);
        }
    }

    /**
     * Each animator passed here calls boostPerformance on the host when it starts.
     */
    private void addHypnusForAnimator(Animator animator) {
        if (animator != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.boostPerformance();
                    }
                }
            });
        }
    }

    private void initJumpAnimators() {
        initStartEditAnimator();
        initStartLongshotAnimator();
        initStartShareAnimator();
    }

    private void initStartEditAnimator() {
        if (mWindowWidget != null) {
            // Edit uses the non-longshot jump, so it includes the corner-line fade-in. prepareEdit
            // runs at the start, and startEdit runs once the whole set ends.
            mStartEditAnimator = createJumpAnimator(false, mWindowWidget.getScaleJumpAnimator());
            mStartEditAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.prepareEdit();
                    } else {
                        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "StartEditAnimator ERROR: no CaptureWindowActions");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.startEdit();
                    } else {
                        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "StartEditAnimator ERROR: no CaptureWindowActions");
                    }
                }
            });
            addHypnusForAnimator(mStartEditAnimator);
            // Once an edit jump starts, clicks stay blocked for the rest of this overlay's life
            // unless a guide animation runs.
            addInterruptClickForJumpAnimator(mStartEditAnimator);
        } else {
            mStartEditAnimator = null;
        }
    }

    private void addInterruptClickForJumpAnimator(Animator jumpAnimator) {
        if (jumpAnimator != null) {
            jumpAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setInterruptClick(true);
                }
            });
        }
    }

    private void initStartLongshotAnimator() {
        if (mWindowWidget != null) {
            // Longshot jump: onStartLongshot runs at the start and finishLongshot at the end,
            // without the corner-line fade.
            mStarLongshotAnimator = createJumpAnimator(true, mWindowWidget.getScaleJumpAnimator());
            mStarLongshotAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.onStartLongshot();
                    } else {
                        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "StartLongshotAnimator ERROR: no CaptureWindowActions");
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.finishLongshot();
                    } else {
                        AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "StartLongshotAnimator ERROR: no CaptureWindowActions");
                    }
                }
            });
            addHypnusForAnimator(mStarLongshotAnimator);
            addInterruptClickForJumpAnimator(mStarLongshotAnimator);
        } else {
            mStarLongshotAnimator = null;
        }
    }

    private void initStartShareAnimator() {
        if (mWindowWidget != null) {
            // The delay comes from a config timing value scaled by ShotUtils.scaleByAnimation
            // before it is handed to the widget's alpha exit animator.
            final long WIDGET_ALPHA_EXIT_DELAY = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_V2_ICON_EXIT_AFTER_START_SHARE.getValue());
            // Share has no jump; the widget fades out and the lambda calls share on the host.
            mStartShareAnimator = mWindowWidget.getAlphaExitAnimator(() -> {
                if (mCaptureWindowActions != null) {
                    mCaptureWindowActions.share();
                } else {
                    AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "StartShareAnimator ERROR: no CaptureWindowActions");
                }
            }, null, WIDGET_ALPHA_EXIT_DELAY);
            addHypnusForAnimator(mStartShareAnimator);
            addInterruptClickForJumpAnimator(mStartShareAnimator);
        } else {
            mStartShareAnimator = null;
        }
    }

    /**
     * 点击button触发，根据点击的id，分别有不同的逻辑
     */
    private void onClickWidget(View v) {
        // Checks run in order: blocked clicks are dropped first, then calls without actions or a
        // view. On an unprovisioned device any click only dismisses.
        if (mInterruptClick) {
            return;
        }

        if (mCaptureWindowActions == null || v == null) {
            return;
        }

        if (!mDeviceProvisioned) {
            startDismiss();
            return;
        }

        switch (v.getId()) {
            case R.id.share_icon:
                if (mStartShareAnimator != null) {
                    mStartShareAnimator.start();
                }
                // The share event is reported only when the tapped view is clickable, but the
                // animator starts either way.
                if (v.isClickable()) {
                    reportActionEvent("ClickShare");
                }
                break;

            case R.id.float_preview:
                if (mStartEditAnimator != null) {
                    // Haptic feedback plays only when the edit animator exists. ClickEdit is
                    // reported even when it is null, such as before the enter animation has ended.
                    if (null != mWindowWidget) mWindowWidget.performHapticFeedback();
                    mStartEditAnimator.start();
                }
                reportActionEvent("ClickEdit");
                break;

            case R.id.long_shot_icon:
                // With longshot disabled, no animation plays and onStartLongshot is called
                // directly. The click is reported as ClickLongshotReject.
                if (mLongshotEnabled) {
                    if (mStarLongshotAnimator != null) {
                        mStarLongshotAnimator.start();
                    }
                } else {
                    if (mCaptureWindowActions != null) {
                        mCaptureWindowActions.onStartLongshot();
                    }
                }
                if (v.isClickable()) {
                    reportActionEvent(
                            mLongshotEnabled ? "ClickLongshot" : "ClickLongshotReject");
                }
                break;

            case R.id.float_window_layer_layout:
                // A background tap releases the host and plays the widget exit.
                startDismiss();
                reportActionEvent("ClickExit");
                break;
        }
    }

    private void reportActionEvent(String event) {
        if (mCaptureWindowActions != null) {
            mCaptureWindowActions.reportAction(event);
        }
    }

    /**
     * Also makes the background layout non-clickable while clicks are blocked, so background taps
     * stop reaching onClickWidget.
     */
    private void setInterruptClick(boolean interruptClick) {
        mInterruptClick = interruptClick;
        if (mLayerLayout != null) {
            mLayerLayout.setClickable(!interruptClick);
        }
    }

    /**
     * 实现inset逻辑的方法
     */
    @Override
    public void applyInsets(Rect insets) {
        if (mWindowWidget != null && insets != null) {
            // The widget's current params are copied and the insets are added to its existing
            // margins. The insets applied by the previous call are taken out first.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) mWindowWidget.getLayoutParams());
            // Only the horizontal margins change. For example, if the last left inset was 0 and
            // the new one is 40, the margin grows by 40. A later call with 24 adds 24 - 40 = -16,
            // leaving a net 24.
            lp.leftMargin += insets.left - mAppliedInsets.left;
            lp.rightMargin += insets.right - mAppliedInsets.right;
            mAppliedInsets.set(insets);
            mWindowWidget.setLayoutParams(lp);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // A widget not aligned to the left is moved to the end side; the copied params keep its
        // existing margins.
        if (mWindowWidget != null && !mWindowWidget.isAlignLeftSide()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) mWindowWidget.getLayoutParams());
            lp.gravity = Gravity.END;
            mWindowWidget.setLayoutParams(lp);
        }
    }

    public void setCapture(Bitmap bitmap) {
        if (mWindowWidget != null) {
            // An unusable bitmap is only logged and is not passed to the widget.
            if (BitmapUtils2.isUsable(bitmap)) {
                mWindowWidget.setCapture(bitmap);
            } else {
                AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "setCapture ERROR: unavailable bitmap: " + bitmap);
            }
        }
    }

    public void setCaptureWindowActions(CaptureWindowActions ca) {
        mCaptureWindowActions = ca;
        AppLog.logVerbose(AppLog.LogCategory.VIEW, TAG, "setCaptureWindowActions: " + mCaptureWindowActions);
        if (mWindowWidget != null) {
            if (mCaptureWindowActions != null) {
                // Preview, longshot and share triggers all route into onClickWidget. Exit, touch
                // and report go straight to the host. A null host clears all of them.
                mWindowWidget.setOnClickPreviewAction(this::onClickWidget);
                mWindowWidget.setOnTriggerLongshotAction(this::onClickWidget);
                mWindowWidget.setOnTriggerShareAction(this::onClickWidget);
                mWindowWidget.setOnExitAction(mCaptureWindowActions::exit);
                mWindowWidget.setOnPreviewTouchAction(mCaptureWindowActions::onPreviewTouchDown,
                        mCaptureWindowActions::onPreviewTouchUp);
                mWindowWidget.setReportAction(mCaptureWindowActions::reportAction);
            } else {
                mWindowWidget.setOnClickPreviewAction(null);
                mWindowWidget.setOnTriggerLongshotAction(null);
                mWindowWidget.setOnTriggerShareAction(null);
                mWindowWidget.setOnExitAction(null);
                mWindowWidget.setOnPreviewTouchAction(null, null);
                mWindowWidget.setReportAction(null);
            }
        }
    }

    public void setDeviceProvisioned(boolean deviceProvisioned) {
        mDeviceProvisioned = deviceProvisioned;
        if (mWindowWidget != null) {
            // The flag is kept here for onClickWidget and is also passed to the widget.
            mWindowWidget.setDeviceProvisioned(deviceProvisioned);
        }
    }

    public void startDismiss() {
        if (mWindowWidget != null) {
            // The host is released before the exit animation starts, and clicks are blocked from
            // then on. Without a host the widget still animates out, and the missing host is only
            // logged.
            if (mCaptureWindowActions != null) {
                mCaptureWindowActions.boostPerformance();
                mCaptureWindowActions.release();
            }
            setInterruptClick(true);
            mWindowWidget.startExit(true);
        }

        if (mCaptureWindowActions == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "startDismiss ERROR: no CaptureWindowActions");
        }
    }

    public void startEnter() {
        if (mEnterAnimator != null) {
            // The enter animation may play without a host; its listeners skip the callbacks, and
            // that case is only logged.
            mEnterAnimator.start();
        }

        if (mCaptureWindowActions == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "startEnter ERROR: no CaptureWindowActions");
        }
    }

    public void startGuide(Runnable guideDone) {
        if (mWindowWidget != null) {
            Animator guide = mWindowWidget.getGuideAnimator();
            // Clicks are blocked while the guide plays and unblocked when it ends, before
            // guideDone runs.
            guide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    setInterruptClick(true);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setInterruptClick(false);
                    if (guideDone != null) {
                        guideDone.run();
                    }
                }
            });

            if (mCaptureWindowActions != null) {
                mCaptureWindowActions.boostPerformance();
            }
            guide.start();
        }

        if (mCaptureWindowActions == null) {
            AppLog.logDebug(AppLog.LogCategory.VIEW, TAG, "startGuide ERROR: no CaptureWindowActions");
        }
    }

    public void updateLongshotEnableState(boolean enabled) {
        // Read at click time by onClickWidget; the widget is also told so it can enable or disable
        // the longshot icon.
        mLongshotEnabled = enabled;
        if (mWindowWidget != null) {
            mWindowWidget.setLongshotIconEnabled(enabled);
        }
    }

    /**
     * Host callbacks for the overlay. Either animator getter may return null, and
     * createJumpAnimator then leaves that piece out.
     */
    public interface CaptureWindowActions {
        Animator getPreviewAnimator();

        Animator getJumpAnimator(boolean longshot);

        void onStartLongshot();

        void startEdit();

        void finishLongshot();

        void exit();

        void prepareEdit();

        void share();

        void reportAction(String event);

        void onPreviewTouchDown();

        void onPreviewTouchUp();

        boolean isEnterDone();

        void boostPerformance();

        void release();
    }

}
