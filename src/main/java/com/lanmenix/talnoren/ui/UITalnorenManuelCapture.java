/*
 * A floating panel for a multi-frame manual capture, with capture, edit (finish) and cancel
 * buttons and a counter of the frames taken so far. onUIShow either builds the dialog or updates
 * it. onInitDialog then finds the views, wires this class as their click listener, applies
 * navigation-bar insets and rotation margins, and fills the counter. A capture tap disables both
 * buttons and sends message 38 to the service. The buttons come back only when onUIUpdate posts
 * the ViewEnablerRunnables. Edit and cancel each send their own message and then call startExit,
 * which locks clicks through mClickLocked until the next onUIShow.
 */
package com.lanmenix.talnoren.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.DisplayUtils;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.ui.dialog.DialogParams;
import com.coloros.screenshot.ui.dialog.DialogType;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drag.RoundImageView;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import com.coloros.screenshot.ui.toast.QuickToast;
import com.coloros.screenshot.ui.widget.CaptureLayoutFloat;
import com.coloros.screenshot.ui.widget.guide.GuideTipsBaseLayout;
import com.oplus.os.OplusBuild;
import com.lanmenix.talnoren.R;

import data.MovieShotSelection;

import service.TalnorenService;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import hypnus.HypnusAction;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import app.talnoren.ui.ViewFinder;

public class UITalnorenManuelCapture extends TalnorenUI implements View.OnClickListener {


    /**
     * getWindowTitle picks one of these two window titles by OS version.
     */
    private static final String WINDOW_PARAM_OPLUS_TITLE_FLOAT_BAR = "OplusOSEdgeFloatBar";
    private static final String WINDOW_PARAM_TITLE_FLOAT_BAR = "ColorOSEdgeFloatBar";
    /**
     * Capture is allowed only while the selection holds fewer than this many files: with 19 files
     * a tap captures, with 20 it shows a toast instead.
     */
    private final int MAX_COUNT = 20;
    private float mDebugAlpha;
    private boolean mIsDeviceProvisioned = true;
    private boolean mIsRtl;
    /**
     * These runnables are posted by onUIUpdate to make the buttons clickable again after a capture
     * tap has disabled them.
     */
    private ViewEnablerRunnable mCaptureClickable;
    private ViewEnablerRunnable mFinishBtnClickable;
    private View mCaptureBtn;
    private View mFinishBtn;
    private TextView mCounter;
    private Animation mCounterAnimation;
    private int mScreenWidth;
    private boolean mStartCommit = false;
    /**
     * startExit sets this and onUIShow clears it; while it is true, onClick ignores every button,
     * so no second action can start during dismissal.
     */
    private boolean mClickLocked = false;
    /**
     * onInitDialog fills this with the window insets when the navigation bar is visible and
     * empties it otherwise, then hands it to the service and the layout.
     */
    private Rect mInsets = new Rect();
    private Vibrator mVibrator;
    private VibrationEffect mVibratorEff;

    public UITalnorenManuelCapture(TalnorenService context, String tag) {
        super(context, tag);
        Context c = context.getContext();
        mDebugAlpha = ShotUtils.getFloatResource(c, R.dimen.debug_alpha);
        mVibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
        // A 30 ms one-shot pulse at amplitude 30, played on every accepted capture tap.
        mVibratorEff = VibrationEffect.createOneShot(30, 30);
    }

    /**
     * Logs whether the float starts on the left or the right as a FLOATSTARTPOSTION event and
     * keeps the real screen width and RTL state.
     */
    private void layoutFloatViews() {
        Point point = CaptureFloatUtils.getRealScreenSize(mContext.getContext());
        boolean isLeftPostion = CaptureFloatUtils.isLeftPosition(mContext.getContext());
        mIsRtl = CaptureFloatUtils.isRtl();
        EventRecorder es = mContext.getEventSession();
        if (es != null) {
            EventParams ep = new EventParams();
            ep.put("Position", isLeftPostion ? "Left" : "Right");
            es.addEvent(EventType.FLOATSTARTPOSTION, ep);
        }
        mScreenWidth = point.x;

    }

    /**
     * The panel wraps its content and spans the full height. Gravity is START only when the
     * navigation bar is shown and the rotation is 1. For example, a visible bar at rotation 3
     * gives END, and so does a hidden bar at rotation 1.
     */
    @Override
    protected void configBuilder(DialogParams params) {
        super.configBuilder(params);
        params.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        if (mContext.isNavigationBarHide() || mContext.isNavigationBarNone()) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "NavigationBar hide");
            params.setGravity(Gravity.END);
        } else if (mContext.getScreenRotation() != 1) {
            params.setGravity(Gravity.END);
        } else {
            params.setGravity(Gravity.START);
        }
    }

    /**
     * The result is the NO_VOLUME_ON_OTHER flag alone; the direction is only logged.
     */
    @Override
    public boolean onAdjustVolume(int direction) {
        final boolean isMute = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onAdjustVolume " + direction + " : " + getClassName() + "=" + isMute);
        return isMute;
    }

    /**
     * Records a BACKKEY event tagged with the Capture UI state; the result is whatever
     * cancelDialog returns.
     */
    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        EventRecorder es = mContext.getEventSession();
        if (es != null) {
            final EventParams ep = new EventParams();
            ep.put("UIState", "Capture");
            es.addEvent(EventType.BACKKEY, ep);
        }

        return cancelDialog();
    }

    @Override
    public void onClick(View v) {
        // Set by startExit, so taps that arrive while the panel is dismissing are dropped.
        if (mClickLocked) {
            return;
        }
        switch (v.getId()) {
            case R.id.capture_button:
                if (MovieShotSelection.getInstance().getAllFiles().size() < MAX_COUNT) {
                    // Pending enablers are removed before the buttons are disabled. Otherwise one
                    // posted by an earlier update could run right after this and re-enable them
                    // mid-capture.
                    mFinishBtn.removeCallbacks(mFinishBtnClickable);
                    mFinishBtn.setClickable(false);
                    mCaptureBtn.setClickable(false);
                    mCaptureBtn.removeCallbacks(mCaptureClickable);
                    // Frame capture is requested from the service through message 38, and the
                    // buttons stay disabled until the next onUIUpdate.
                    mContext.sendEmptyMessage(38);
                    mVibrator.vibrate(mVibratorEff);
                } else {
                    final QuickToast quickToast = mContext.getQuickToast();
                    if (null != quickToast) {
                        quickToast.show(R.string.movie_shot_stitch_prompt, 2000);
                    }
                }
                break;
            case R.id.edit_button:
                // Message 66 reaches the service before the message 8 that startExit sends last.
                mContext.sendEmptyMessage(66);
                startExit();
                break;
            case R.id.cancel_button:
                mContext.sendEmptyMessage(3);
                startExit();
                break;
        }
    }

    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onDialogDismiss");
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // Views are touched only on the main thread. A dismiss from another thread leaves the
        // bitmap set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            final ViewFinder decor = findDialog();
            if (decor != null) {
                final RoundImageView image = (RoundImageView) decor.onFindViewById(R.id.float_capture_photo);
                if (image != null) {
                    // Clearing the bitmap drops the view's hold on the captured image.
                    image.setImageBitmap(null);
                }
            }
        }
        if (mIsCaptureSet) {
            mIsCaptureSet = false;
            mContext.releaseCapture();
        }
    }

    @Override
    protected void onInitDecorView(View decor) {
        super.onInitDecorView(decor);
        if (FeatureFlag.DEBUG_GUI_CAP.isEnabled()) {
            decor.setAlpha(mDebugAlpha);
        }
        // Hides both the navigation and status bars, with sticky immersive mode so they hide again
        // after a swipe reveals them.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onInitDialog(Dialog2 dialog) {
        super.onInitDialog(dialog);
        // Any open Edit dialog is closed before the capture panel sets itself up.
        final Dialog2 editDialog = findDialogByName("Edit");
        if (editDialog != null) {
            editDialog.dismiss();
        }
        mIsDeviceProvisioned = mContext.isDeviceProvisioned();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "mIsDeviceProvisioned=" + mIsDeviceProvisioned);
        mCounterAnimation = AnimationUtils.loadAnimation(mContext.getContext(), R.anim.movie_shot_counter_anim);
        mCounter = (TextView) dialog.onFindViewById(R.id.counter);
        mFinishBtn = (TextView) dialog.onFindViewById(R.id.edit_button);
        mFinishBtnClickable = new ViewEnablerRunnable(mFinishBtn);
        mCaptureBtn = (TextView) dialog.onFindViewById(R.id.capture_button);
        mCaptureBtn.setOnClickListener(this);
        dialog.onFindViewById(R.id.cancel_button).setOnClickListener(this);
        mFinishBtn.setOnClickListener(this);
        // The finish button starts unclickable and is first enabled by onUIUpdate after
        // click_delay.
        mFinishBtn.setClickable(false);
        mCaptureClickable = new ViewEnablerRunnable(mCaptureBtn);
        final boolean isNavigationBarHide = mContext.isNavigationBarHide();
        final boolean isNavigationBarNone = mContext.isNavigationBarNone();
        // Insets come from the window only when the navigation bar is visible. Otherwise they are
        // zero, so the service and layout see no offset.
        if (mContext.isNavigationBarVisible()) {
            loadWindowInsets(mInsets);
        } else {
            mInsets.setEmpty();
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onInitDialog : isNavigationBarHide=" + isNavigationBarHide + ", isNavigationBarNone=" + isNavigationBarNone + ", mInsets=" + mInsets);
        mContext.setWindowInsets(mInsets);
        final GuideTipsBaseLayout contentLayout = (GuideTipsBaseLayout) dialog.onFindViewById(R.id.guide_base_layout);
        if (contentLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
            final int navigationBarHeightDefault = DisplayUtils.getInstance().getNavBarHeightDefault();
            final int rotation = DisplayUtils.getInstance().getScreenRotation();
            // At rotation 1 the default navigation-bar height is added to the right margin, and at
            // rotation 3 to the left. For example, a margin of 16 with a bar height of 48 becomes
            // 64. Other rotations leave the margins unchanged.
            switch (rotation) {
                case 1:
                    params.rightMargin = params.rightMargin + navigationBarHeightDefault;
                    break;
                case 3:
                    params.leftMargin = params.leftMargin + navigationBarHeightDefault;
                    break;
                case 2:
                default:
                    break;
            }
            contentLayout.setLayoutParams(params);
        }
        // Insets are skipped only when a navigation bar exists but is hidden, that is when hide is
        // true and none is false.
        if (!isNavigationBarHide || isNavigationBarNone) {
            CaptureLayoutFloat layout = (CaptureLayoutFloat) dialog.onFindViewById(R.id.layout);
            if (layout != null) {
                layout.applyInsets(mInsets);
            }
        }
        layoutFloatViews();
        // Shows the current file count as soon as the dialog is built, before any update arrives.
        mCounter.setText(String.valueOf(MovieShotSelection.getInstance().getAllFiles().size()));
    }

    private boolean mIsCaptureSet = false;
    /**
     * The delay in milliseconds before the finish button is re-enabled after an update; the
     * capture button is re-enabled by a plain post with no delay.
     */
    private int click_delay = 300;

    @Override
    protected void onUIShow(ConcurrentBundle bundle) {
        super.onUIShow(bundle);
        // Each show resets the timer and commit flags and unlocks clicks, so a panel reused after
        // an exit responds again.
        mUITimerStop = false;
        mStartCommit = false;
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        unlockClick();
        if (!isShowing()) {
            showUI(bundle, R.layout.movie_shot_manuel_capture_layout);
        } else {
            update(bundle);
        }
    }

    @Override
    protected void onUITimer(ConcurrentBundle bundle) {
        super.onUITimer(bundle);
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onUITimer startCountDown dismiss");
        // On timeout, a TIMEOUT event is logged and the panel dismisses itself with the timer's
        // bundle.
        mUITimerStop = true;
        final EventRecorder es = mContext.getEventSession();
        if (es != null) {
            final EventParams ep = new EventParams();
            es.addEvent(EventType.TIMEOUT, ep);
        }
        startDismiss(bundle);
    }

    private boolean mUITimerStop = false;

    @Override
    protected void onUIUpdate(ConcurrentBundle bundle) {
        super.onUIUpdate(bundle);
        // The counter is updated on the view's thread via post. It reads
        // MovieShotSelection.getCurrent(), which brings back no selection the session has released,
        // while onInitDialog and onClick read getInstance().
        mCounter.post(() -> {
            final String count = String.valueOf(MovieShotSelection.getCurrent().getAllFiles().size());
            mCounter.setText(count);
            mCounter.setVisibility(View.VISIBLE);
            mCounter.startAnimation(mCounterAnimation);
        });
        // Re-enables capture once the update has been handled. Together with the delayed finish
        // enabler, this lets the next capture or the finish tap happen only after the previous
        // frame is reported.
        mCaptureBtn.post(mCaptureClickable);
        mFinishBtn.postDelayed(mFinishBtnClickable, click_delay);

    }

    @Override
    protected void onQuit() {
        super.onQuit();
    }


    /**
     * Clicks are locked first so no other button acts during exit. The timer is cancelled so
     * onUITimer cannot start a second dismiss. After the EXIT event is logged, the panel is
     * dismissed without a bundle and message 8 is sent last.
     */
    private void startExit() {
        lockClick();
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startExit");
        cancelTimer();
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            final EventParams params = new EventParams();
            eventRecorder.addEvent(EventType.EXIT, params);
        }
        startDismiss(null);
        mContext.sendEmptyMessage(8);
    }


    private void hidePrompt() {
        mContext.hidePrompt();
    }

    private void unlockClick() {
        mClickLocked = false;
    }


    /**
     * Locking also hides any prompt that the service is showing.
     */
    private void lockClick() {
        mClickLocked = true;
        hidePrompt();
    }

    @Override
    protected void startDismiss(ConcurrentBundle bundle) {
        // Every dismissal of this panel goes through dismiss with false, whether it comes from the
        // timer or from startExit.
        dismiss(bundle, false);
    }

    @Override
    public void setViewVisibility() {

    }

    private List<String> mDepends = new ArrayList<>();

    @Override
    public String getClassName() {
        return UITalnorenManuelCapture.class.getSimpleName();
    }

    @Override
    protected String getDialogName() {
        return "Capture";
    }

    @Override
    protected DialogType getDialogType() {
        return DialogType.POPUP;
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_CAPTURE_SHOW.ordinal();
    }

    /**
     * Touches outside the panel pass to the windows behind it, and the panel is still told about
     * them through outside-touch events.
     */
    @Override
    protected int getWindowFlags() {
        return super.getWindowFlags() | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
    }

    @Override
    protected String getWindowTitle() {
        // Versions 22 and above use the Oplus float-bar title; lower versions use the other one.
        if (OplusBuild.getOplusOSVERSION() >= 22) {
            return WINDOW_PARAM_OPLUS_TITLE_FLOAT_BAR;
        } else {
            return WINDOW_PARAM_TITLE_FLOAT_BAR;
        }
    }

    @Override
    protected app.talnoren.ui.EventType getWindowType() {
        return app.talnoren.ui.EventType.CAPTURE;
    }

    @Override
    protected boolean hasStatusBar() {
        // Returning false tells the base class that this panel has no status bar.
        return false;
    }

    // Makes the referenced view clickable and enabled again, if it still exists
    private static class ViewEnablerRunnable implements Runnable {
        /**
         * Held softly, so a view that has been thrown away can still be collected; run does
         * nothing once the reference is cleared.
         */
        SoftReference<View> viewRef;

        public ViewEnablerRunnable(View view) {
            viewRef = new SoftReference<>(view);
        }

        @Override
        public void run() {
            if (viewRef.get() != null) {
                viewRef.get().setClickable(true);
                viewRef.get().setEnabled(true);
            }
        }
    }

    /**
     * Tracks whether the last animation was cancelled: cancel sets the flag and end clears it. The
     * panel is held through a SoftReference so the listener does not keep it strongly reachable.
     */
    private static class BaseAnimatorListener extends AnimatorListenerAdapter {
        private boolean mIsCancel = false;
        SoftReference<UITalnorenManuelCapture> mUi;

        public BaseAnimatorListener(UITalnorenManuelCapture ui) {
            mUi = new SoftReference(ui);
        }

        public boolean isCancel() {
            return mIsCancel;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            this.setCancel(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            this.setCancel(false);
        }

        public void setCancel(boolean isCancel) {
            this.mIsCancel = isCancel;
        }
    }
}
