/*
 * Runs the screen shown right after a screenshot. On show it either re-shows an existing capture
 * dialog or opens a new one for the cached bitmap, then plays an enter animation, wires click
 * handlers and starts a timeout. Edit, send, long screenshot, exit, back and timeout all cancel
 * the timer and either message the shared context or run an exit animation whose listener
 * dismisses the dialog. Boolean fields carry state between these paths: clickLocked lets only the
 * first click act, and captureHeld pairs the cache acquire in onInitDialog with releaseCapture on
 * dismiss.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import app.cache.ScreenshotCache;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import hypnus.HypnusAction;
import app.security.screenshot.LongshotReject;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.anim.CaptureAnim;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.setting.ScreenshotSettings;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.CaptureLayout;
import com.coloros.screenshot.ui.widget.CaptureMenu;
import com.coloros.screenshot.ui.widget.EffectView;
import com.coloros.screenshot.ui.widget.FinishMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.OptionsMenu;
import com.lanmenix.talnoren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot UI about capture
 *
 */
public class UICapture extends ScreenshotUI
        implements Dialog2.KeyListener, Dialog2.DismissListener, BaseMenu.ItemClickListener {

    /**
     * Each listener is created once per instance and passed to every matching animation start. All
     * of them are inner classes that read and change this object's flags. This one is used when
     * the enter-shot setting is off, and its end schedules the exit after a configured delay.
     */
    private final Animator.AnimatorListener dropAnimatorListener =
            new DropAnimatorListener();
    /**
     * Ends both the exit animation and the edit click animation; its end handler dismisses the
     * dialog and counts statistics at most once after a timeout.
     */
    private final Animator.AnimatorListener exitAnimatorListener =
            new ExitAnimatorListener();
    /**
     * Hides the capture menu when the menu part of the exit animation ends.
     */
    private final Animator.AnimatorListener menuAnimatorListener =
            new MenuAnimatorListener();
    /**
     * Used when the enter-shot setting is on; click handlers and the timeout are attached only
     * when the enter animation ends, so neither acts mid-animation.
     */
    private final Animator.AnimatorListener enterAnimatorListener =
            new EnterAnimatorListener();
    /**
     * Ends the long screenshot click animation and then dismisses the dialog.
     */
    private final Animator.AnimatorListener longshotAnimatorListener =
            new LongshotAnimatorListener();

    /**
     * Both prepare listeners re-read the long screenshot rejection on every prepare so the shot
     * and noshot items follow the current state.
     */
    private final CaptureMenuPrepareListener captureMenuPrepareListener =
            new CaptureMenuPrepareListener();
    private final OptionsMenuPrepareListener optionsMenuPrepareListener =
            new OptionsMenuPrepareListener();

    private final CaptureAnim animator;
    /**
     * Filled in the constructor and passed unchanged to showActivity together with the Capture
     * dialog name.
     */
    private final List<String> dialogNames = new ArrayList<>();
    /**
     * Reused across dialogs; it is cleared with setEmpty before each load so a side set under an
     * earlier rotation does not linger.
     */
    private final Rect windowInsets = new Rect();

    /**
     * Pixel offset applied to the menu layout in onInitDialog and again in startLongshot.
     */
    private final int optionsMargin;

    /**
     * Applied to the decor view only when DEBUG_GUI_CAP is enabled.
     */
    private final float debugAlpha;

    /**
     * True from the cache acquire in onInitDialog until releaseCapture in onDialogDismiss, so
     * neither runs twice for one dialog.
     */
    private boolean captureHeld = false;
    /**
     * Starts true and is refreshed from the context in onInitDialog; false disables the options
     * group and leaves the preview without a click handler.
     */
    private boolean isDeviceProvisioned = true;
    /**
     * Set by onUITimer and cleared in onUIShow; while set, menu clicks are ignored and the exit
     * listener commits statistics.
     */
    private boolean timerExpired = false;
    /**
     * Keeps startCommitService to one call per show, even if the exit animation ends more than
     * once.
     */
    private boolean statisticsCounted = false;
    /**
     * Set by the first accepted click and cleared only in onUIShow, so later clicks on the same
     * dialog do nothing.
     */
    private boolean clickLocked = false;
    /**
     * While set, onAdjustVolume reports the volume key as handled.
     */
    private boolean longshotStarted = false;
    /**
     * Set by startEdit so onDialogDismiss skips showing the fingerprint icon; cleared at the end
     * of every dismiss.
     */
    private boolean editStarted = false;

    public UICapture(ScreenshotContext context, String eventType) {
        super(context, eventType);

        Context realContext = context.getContext();
        animator = new CaptureAnim(context);
        optionsMargin =
                realContext.getResources().getDimensionPixelSize(R.dimen.options_margin_main);
        debugAlpha = ShotUtils.getFloatResource(realContext, R.dimen.debug_alpha);

        dialogNames.add("Debug");
        dialogNames.add("Delete");
        dialogNames.add("Edit");
        dialogNames.add("Longshot");
        dialogNames.add("Wait");
    }

    private EventType toEventType(String action) {
        // Drops the first seven characters of the message name and looks up the rest, so
        // GLOBAL_SEND becomes SEND; valueOf throws if no constant matches.
        return EventType.valueOf(action.substring(7));
    }

    // Return extra data include preview image when screenshot has been shooted
    private ConcurrentBundle buildExtraWithPreview(Dialog2 d) {
        // The dialog's extra data may be null; a new bundle is made only when a preview bitmap
        // exists, so with no cached screenshot the result can still be null.
        ConcurrentBundle extraData = d.getExtraData();
        Bitmap bmPreview = ScreenshotCache.getInstance().getScreenshotBitmap();
        if (bmPreview != null) {
            List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(bmPreview);
            if (extraData == null) {
                extraData = new ConcurrentBundle();
            }
            // Wraps the single cached bitmap in an ImageDrawable under the PreviewImage key, which
            // goes with the edit or long screenshot start message.
            extraData.put("PreviewImage", new ImageDrawable(bitmaps, null, "Capture"));
        }
        return extraData;
    }

    // Show a dialog about capture
    private boolean showCaptureDialog(ConcurrentBundle bundle) {
        boolean finished = false;
        // The jump flag is one-shot: it is cleared first, then the existing dialog is shown again
        // and its timeout restarted directly, with no new activity.
        if (mContext.isToJump()) {
            mContext.setToJump(false);
            Dialog2 d = findDialog();
            if (d != null) {
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onUIShow : isToJump");
                d.show();
                finished = true;
                startCaptureTimer(bundle);
            } else {
                AppLog.logDebug(AppLog.LogCategory.UI, TAG, "onUIShow : no capture dialog");
            }
        } else {
            // On a normal show, old dialogs are dismissed first, and a new activity is requested
            // only when the cache holds a bitmap that is not recycled.
            dismissDialogs();
            Bitmap bmNew = ScreenshotCache.getInstance().getBitmap();
            if (bmNew != null && !bmNew.isRecycled()) {
                AppLog.logDebug(AppLog.LogCategory.UI, TAG, "onUIShow : new capture bitmap");
                // The rejection is stored on the context, where the menu prepare listeners reload
                // and read it.
                LongshotReject reject = getLongshotReject(bundle);
                mContext.setLongshotReject(reject);

                int orientation = mContext.getScreenOrientation();
                mContext.getSharedData().getDisplay().getMetrics(new DisplayMetrics());
                showActivity(this, R.layout.capture, 1,
                        getDialogName(), dialogNames, app.talnoren.ui.EventType.CAPTURE,
                        bundle, 0, 0, 0, false, false, false,
                        orientation, Integer.MIN_VALUE,
                        0, true, true, this,
                        DialogConstants.windowListener, DialogConstants.showListener);
                finished = true;
            } else {
                AppLog.logDebug(AppLog.LogCategory.UI, TAG, "onUIShow : no capture bitmap");
            }
        }

        // True when a dialog was re-shown or an activity requested; onUIShow does not use the
        // result.
        return finished;
    }

    /**
     * Ends the capture UI with an action: stops the timer, requests the keyguard, sends
     * ACTION_START with the quit flag and end code, then collapses panels, hides the navigation
     * bar and records the event.
     */
    private void finishWithAction(String action, ScreenshotMessage ss, boolean isQuit) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, action + " : " + ss + "=" + isQuit);
        cancelTimer();
        mContext.requestKeyguard();

        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("ActionQuit", isQuit);
        bundle.put("EndAction", ss.getCode());
        mContext.sendMessage(ScreenshotMessage.ACTION_START.getCode(), bundle);

        mContext.collapseStatusPanels();
        mContext.hideNavigationBar();
        EventRecorder mes = mContext.getEventSession();
        if (mes != null) {
            EventParams ep = new EventParams();
            ep.put("UIState", "Capture");
            ep.put("ActionType", "Screenshot");
            // The event type comes from the message name, for example GLOBAL_SEND gives SEND.
            mes.addEvent(toEventType(ss.name()), ep);
        }
    }

    /**
     * With a dialog present, the exit animation runs after the given delay, and its listeners hide
     * the menu and dismiss; without one, it dismisses at once, which is the only path that uses
     * the bundle.
     */
    private void dismissWithDelay(ConcurrentBundle bundle, long delay) {
        Dialog2 d = findDialog();
        if (d != null) {
            animator.startExitAnimation(d, exitAnimatorListener, menuAnimatorListener, delay);
        } else {
            dismiss(bundle, false);
        }
    }

    private void startEdit() {
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startEdit");
        EventRecorder eventRecorder = mContext.getEventSession();
        // Set before any dismiss can happen so onDialogDismiss sees it and keeps the fingerprint
        // icon hidden.
        editStarted = true;
        if (eventRecorder != null) {
            EventParams param = new EventParams();
            param.put("UIState", "Capture");
            param.put("ActionType", "Screenshot");
            eventRecorder.addEvent(EventType.EDIT, param);
        }
        Dialog2 d = findDialog();
        if (d != null) {
            cancelTimer();
            // The ToClose flag is cleared so the edit screen opening next is not closed along with
            // this one.
            mContext.setToClose(false); // Should clear the flag for ToClose
            // The start is delayed by EDIT_START_DELAY only when the blur bitmap is not ready yet
            // and blur is enabled; otherwise the delay is 0, and in full screen the message is
            // sent with no delay at all.
            long delay = (ScreenshotCache.getInstance().getBlurBitmap() == null
                    && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) ?
                    LongShotConfig.TimingParams.EDIT_START_DELAY.getValue() : 0L;
            // Set the anim related params to default.
            AnimController.getInstance().init();
            // Resets the shared animation state before the start message is sent; the exit
            // listener later marks the source animation ended.
            AnimController.getInstance().setTargetStarted(false);
            AnimController.getInstance().setSourceAnimEnd(false);
            mContext.sendMessageDelayed(ScreenshotMessage.EDIT_START.getCode(),
                    buildExtraWithPreview(d), mContext.isFullScreen() ? 0 : delay);
            // The click animation finishes in ExitAnimatorListener, which dismisses this dialog.
            animator.startClickAnimation(d, exitAnimatorListener);
        }
    }

    private void startLongshot() {
        longshotStarted = true;
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams param = new EventParams();
            param.put("Disabled", "false");
            param.put("EnterType", "capture");
            eventRecorder.addEvent(EventType.LONGSHOT, param);
        }

        Dialog2 d = findDialog();
        if (d != null) {
            // Switches the menu layout to long screenshot mode: options are hidden and the finish
            // menu is shown with its done button enabled.
            MenuLayout ml = d.onFindViewById(R.id.menu);
            if (ml != null) {
                ml.setMarginOffset(optionsMargin);
                OptionsMenu options = ml.findViewById(R.id.options);
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "options is: " + options);
                if (options != null) {
                    options.setVisibility(View.GONE);
                }
                FinishMenu finishs = ml.findViewById(R.id.finishs);
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "finishs is: " + finishs);
                if (finishs != null) {
                    View cancel = finishs.findViewById(R.id.done);
                    AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "finishs done view: " + cancel);
                    if (cancel != null) {
                        cancel.setEnabled(true);
                    }
                    finishs.setVisibility(View.VISIBLE);
                }
            }
            cancelTimer();
            mContext.setToClose(false); // Should clear the flag for ToClose
            // Same delay rule as startEdit, except that full screen does not zero it here.
            long delay = (ScreenshotCache.getInstance().getBlurBitmap() == null
                    && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) ?
                    LongShotConfig.TimingParams.EDIT_START_DELAY.getValue() : 0L;
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                    "longshot start dialog name: " + d.getName() +
                            " longshot start delay: " + delay);

            // Set the anim related params to default.
            AnimController.getInstance().init();
            AnimController.getInstance().setTargetStarted(false);
            AnimController.getInstance().setSourceAnimEnd(false);
            mContext.sendMessageDelayed(ScreenshotMessage.LONGSHOT_START.getCode(),
                    buildExtraWithPreview(d), delay);
            // Its end marks the source animation ended and dismisses the dialog.
            animator.startClickAnimation(d, longshotAnimatorListener);
        }
    }

    /**
     * Always returns true, so a back press is consumed even when no dialog exists.
     */
    private boolean cancelDialog() {
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "cancelDialog");
        cancelTimer();
        dismissWithDelay(null, 0);
        return true;
    }

    /**
     * Sets only the side where the navigation bar sits for the current rotation; for example, at
     * ROTATION_90 with a bar height of 126, only right becomes 126. Other sides, null shared data
     * and any other rotation value leave the rect unchanged, so callers clear it first.
     */
    private void loadWindowInsets(Rect outInsets) {
        SharedData sharedData = mContext.getSharedData();
        if (sharedData != null) {
            int height = sharedData.getNavigationbarHeight();
            int rotation = mContext.getScreenRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    outInsets.bottom = height;
                    break;
                case Surface.ROTATION_90:
                    outInsets.right = height;
                    break;
                case Surface.ROTATION_180:
                    outInsets.top = height;
                    break;
                case Surface.ROTATION_270:
                    outInsets.left = height;
                    break;
            }
        }
    }

    private void lockClick() {
        // Also hides any prompt, such as the noshot message, once an action is chosen.
        clickLocked = true;
        hidePrompt(); // Hide prompt after click
    }

    /**
     * Exits from the effect click: stops the timer, records EXIT and runs the exit animation at
     * once.
     */
    private void startExit() {
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "startExit");
        cancelTimer();
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams param = new EventParams();
            eventRecorder.addEvent(EventType.EXIT, param);
        }
        dismissWithDelay(null, 0);
    }

    @Override
    public String getClassName() {
        return "UICapture";
    }

    @Override
    protected String getDialogName() {
        return "Capture";
    }

    @Override
    protected int getMessage() {
        // The ordinal of SCREENSHOT_CAPTURE_SHOW identifies the message this UI handles.
        return ScreenshotUiEvent.SCREENSHOT_CAPTURE_SHOW.ordinal();
    }

    @Override
    public boolean onAdjustVolume(int action) {
        boolean shouldIgnore = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                "onAdjustVolume " + action + " : " + getClassName() + "=" + shouldIgnore +
                        ", mLongshotStart= " + longshotStarted);
        // True means the volume key is consumed, either because the feature flag says so or
        // because a long screenshot has started.
        return shouldIgnore || longshotStarted;
    }

    @Override
    public boolean onBackPressed() {
        // Records the back key, then cancels like any other exit, always returning true.
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams param = new EventParams();
            param.put("UIState", "Capture");
            eventRecorder.addEvent(EventType.BACKKEY, param);
        }
        return cancelDialog();
    }

    @Override
    public boolean onInterceptCancel() {
        // Neither cancel nor dismiss is intercepted, so both go ahead.
        return false;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    /* implements Dialog2.DismissListener */
    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "onDialogDismiss");
        // The same hypnus action is set here and in onUIShow.
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // The views and animations are touched only on the main thread; releasing the capture and
        // fingerprint handling run on any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Dialog2 d = findDialog();
            if (d != null) {
                ImageView preview = d.onFindViewById(R.id.capture);
                if (preview != null) {
                    // Drops the preview's reference to the capture bitmap.
                    preview.setImageBitmap(null);
                }
            }
            animator.cancelAnimations();
        }

        if (captureHeld) {
            // Released only if onInitDialog acquired it, and the flag is cleared so a second
            // dismiss does not release again.
            captureHeld = false;
            mContext.releaseCapture();
        }
        if (!editStarted) {
            mContext.showFingerprintIcon();
        }
        editStarted = false;
    }

    /* override ScreenshotUI */
    @Override
    protected void onInitDecorView(View decorView) {
        super.onInitDecorView(decorView);
        if (FeatureFlag.DEBUG_GUI_CAP.isEnabled()) {
            decorView.setAlpha(debugAlpha);
        }
    }

    @Override
    protected void onInitDialog(Dialog2 d) {
        super.onInitDialog(d);

        // Read once per dialog; it drives both the menu group state and whether the preview can be
        // clicked.
        isDeviceProvisioned = mContext.isDeviceProvisioned();
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                "mIsDeviceProvisioned=" + isDeviceProvisioned);
        // With enter-shot on, insets, menus and click-enabled enter animation are set up; with it
        // off, only the drop animation runs and then exits by itself.
        boolean enterShot = ScreenshotSettings.getInstance(mContext.getContext()).isEnterShotEnabled();
        if (enterShot) {
            boolean navigationHide = mContext.isNavigationBarHide();
            boolean navigationBarNone = mContext.isNavigationBarNone();
            // Real insets are loaded only when the navigation bar is shown and present; otherwise
            // an empty rect is published.
            if (!navigationHide && !navigationBarNone) {
                windowInsets.setEmpty();
                loadWindowInsets(windowInsets);
            } else {
                windowInsets.setEmpty();
            }
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                    "onInitDialog : isNavigationBarHide=" + navigationHide +
                            ", isNavigationBarNone=" + navigationBarNone +
                            ", mInsets=" + windowInsets);
            mContext.setWindowInsets(windowInsets);

            // Insets go to the layout when the bar is shown, giving the loaded insets, or absent,
            // giving an empty rect; a hidden bar that still exists gets none.
            if (!navigationHide || navigationBarNone) {
                CaptureLayout layout = d.onFindViewById(R.id.layout);
                if (layout != null) {
                    layout.applyInsets(windowInsets);
                }
            }

            CaptureMenu cm = d.onFindViewById(R.id.capmenu);
            if (cm != null) {
                // The listener and group state are set before update so the rebuilt menu uses
                // them.
                cm.setOnItemClickListener(this);
                cm.setGroupEnabled(isDeviceProvisioned);
                cm.setOnPrepareMenuListener(captureMenuPrepareListener);
                cm.update(R.menu.options);
            }

            MenuLayout ml = d.onFindViewById(R.id.menu);
            if (ml != null) {
                if (!navigationHide || navigationBarNone) {
                    ml.setUserInsets(windowInsets);
                }
                ml.setMarginOffset(optionsMargin);
                OptionsMenu options = ml.findViewById(R.id.options);
                if (options != null) {
                    options.setOnPrepareMenuListener(optionsMenuPrepareListener);
                    options.update(R.menu.options);
                }

                // The finish menu is prepared here but stays hidden until startLongshot shows it.
                FinishMenu finishs = ml.findViewById(R.id.finishs);
                AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                        "onInitDialog finishMenu: " + finishs);
                if (finishs != null) {
                    finishs.setOnPrepareMenuListener(optionsMenuPrepareListener);
                    finishs.update(R.menu.finish);
                }
            }

            animator.startEnterAnimation(d, enterAnimatorListener);
        } else {
            animator.startEnterAnimation(d, dropAnimatorListener);
        }

        // Guards against a second acquire when the dialog is set up again before any dismiss.
        if (!captureHeld) {
            ScreenshotCache.getInstance().acquire();
            captureHeld = true;
        }

        if (FeatureFlag.DEBUG_BMP_CAPTURE.isEnabled()) {
            mContext.sendEmptyMessage(ScreenshotMessage.GUIDUMP_START.getCode());
        }
        mContext.hideFingerprintIcon();
    }

    /* implements BaseMenu.ItemClickListener */
    @Override
    public void onItemClick(MenuItem item) {
        // Guards run in order: no context, timeout already fired, app quitting, or a click already
        // taken; any one drops the click.
        if (mContext == null) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onItemClick mContext is null");
            return;
        }
        if (timerExpired) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "screenshot UITimer stop");
            return;
        }
        if (mContext.isQuiting()) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "screenshot is quit");
            return;
        }
        if (clickLocked) {
            AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onItemClick is locked");
            return;
        }

        switch (item.getItemId()) {
            case R.id.edit:
                lockClick();
                startEdit();
                break;
            case R.id.send:
                lockClick();
                startSend();
                break;
            case R.id.shot:
                lockClick();
                startLongshot();
                break;
            case R.id.noshot:
                // Noshot only shows its condensed title as a prompt and does not lock clicks, so
                // another item can still be chosen.
                showPrompt(item.getTitleCondensed());
                break;
        }
    }

    /* override ScreenshotUI */
    @Override
    protected void onQuit() {
        // Stops the timer and closes dialogs so neither outlives the quit.
        super.onQuit();
        cancelTimer();
        dismissDialogs();
    }

    @Override
    protected void onUIShow(ConcurrentBundle bundle) {
        super.onUIShow(bundle);
        // Per-show flags are reset before the dialog appears; editStarted is reset in
        // onDialogDismiss instead.
        timerExpired = false;
        statisticsCounted = false;
        longshotStarted = false;

        unlockClick();
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        // Cancels any timer left from an earlier show before a new one can start.
        cancelTimer();
        showCaptureDialog(bundle);
    }

    @Override
    protected void onUITimer(ConcurrentBundle bundle) {
        super.onUITimer(bundle);
        AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onUITimer start dismiss");
        // Set before the exit starts so ExitAnimatorListener sees the timeout and commits
        // statistics.
        timerExpired = true;
        EventRecorder eventRecorder = mContext.getEventSession();
        if (eventRecorder != null) {
            EventParams param = new EventParams();
            eventRecorder.addEvent(EventType.TIMEOUT, param);
        }
        dismissWithDelay(bundle, 0); // Timeout for Capture
    }

    /* private call */
    private void showMenuItem(Menu menu, final int id, boolean show, int reason) {
        mContext.showMenuItem(menu, id, show, reason);
    }

    private void showPrompt(CharSequence prompt) {
        mContext.showPrompt(prompt);
    }

    private void startCaptureTimer(ConcurrentBundle bundle) {
        // The configured timeout goes through ShotUtils.scaleByAnimation before the timer starts.
        startTimer(bundle,
                ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_TIMEOUT.getValue()));
    }

    private void startSend() {
        // Send finishes with GLOBAL_SEND and without quitting.
        finishWithAction("startSend", ScreenshotMessage.GLOBAL_SEND, false);
    }

    private void hidePrompt() {
        mContext.hidePrompt();
    }

    private void unlockClick() {
        clickLocked = false;
    }
    /* private call */

    /* animator listener */
    private class BaseAnimatorListener extends AnimatorListenerAdapter {
        /**
         * Records whether the animation was cancelled: cancel sets it and end clears it; each
         * subclass calls super at the end of its own end handler.
         */
        private boolean mIsCancel = false;

        public void setCancel(boolean isCancel) {
            mIsCancel = isCancel;
        }

        public boolean isCancel() {
            return mIsCancel;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            setCancel(true);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            setCancel(false);
        }
    }

    private class DropAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Waits CAPTURE_DELAY_EXIT before the exit animation, so the drop result stays visible
            // briefly.
            long delay = LongShotConfig.TimingParams.CAPTURE_DELAY_EXIT.getValue();
            dismissWithDelay(null, delay);
            super.onAnimationEnd(animation);
        }
    }

    private class ExitAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Marks the source animation ended and clears the user insets on the menu of the Edit
            // dialog, if one exists.
            AnimController.getInstance().setSourceAnimEnd(true);
            Dialog2 d = findDialogByName("Edit");
            if (d != null) {
                MenuLayout ml = d.onFindViewById(R.id.menu);
                if (ml != null) {
                    ml.setUserInsets(null);
                }
            }
            // Statistics increase only once
            if (timerExpired && !statisticsCounted) {
                statisticsCounted = true;
                ((ScreenshotContext) mContext).startCommitService(null, null);
                AppLog.logVerbose(AppLog.LogCategory.CAPTURE, TAG,
                        "UITimer anim end, start statistics shot number");
            }
            dismissDialog();
            super.onAnimationEnd(animation);
        }
    }

    private class MenuAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Hides the capture menu so it does not show while the dialog leaves.
            Dialog2 d = findDialog();
            if (d != null) {
                View menu = d.onFindViewById(R.id.capmenu);
                if (menu != null) {
                    menu.setVisibility(View.GONE);
                }
            }
            super.onAnimationEnd(animation);
        }
    }

    private class EnterAnimatorListener extends BaseAnimatorListener
            implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Same lock as onItemClick, so a preview tap and a menu click can't both act.
            if (clickLocked) {
                AppLog.logInfo(AppLog.LogCategory.UI, TAG, "onClick is starting");
                return;
            }
            lockClick();

            // A preview tap opens edit and an effect tap exits; both have already locked clicks.
            switch (view.getId()) {
                case R.id.capture:
                    startEdit();
                    break;
                case R.id.effect:
                    startExit();
                    break;
            }
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Dialog2 d = findDialog();
            if (d != null) {
                // An unprovisioned device gets no preview click, so edit can't start from the
                // image.
                if (isDeviceProvisioned) {
                    ImageView preview = d.onFindViewById(R.id.capture);
                    if (preview != null) {
                        preview.setOnClickListener(this);
                    }
                }

                EffectView effect = d.onFindViewById(R.id.effect);
                if (effect != null) {
                    effect.setOnClickListener(this);
                }
                // The timeout starts only now, after the enter animation, with the dialog's extra
                // data as its bundle.
                startCaptureTimer(d.getExtraData());
            }
            super.onAnimationEnd(animation);
        }
    }

    private class LongshotAnimatorListener extends BaseAnimatorListener {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Works like the exit listener, but for the Longshot dialog and without statistics.
            AnimController.getInstance().setSourceAnimEnd(true);
            Dialog2 d = findDialogByName("Longshot");
            if (d != null) {
                MenuLayout ml = d.onFindViewById(R.id.menu);
                if (ml != null) {
                    ml.setUserInsets(null);
                }
            }
            dismissDialog();
            super.onAnimationEnd(animation);
        }
    }

    /* menu prepare listener */
    private class CaptureMenuPrepareListener implements BaseMenu.OnPrepareMenuListener {
        @Override
        public void onPrepareMenu(Menu menu) {
            // Reloads the rejection each time the menu is prepared, so each show reflects the
            // current state.
            mContext.loadLongshotReject(false);
            LongshotReject reject = mContext.getLongshotReject();
            boolean supportLongshot = (reject == LongshotReject.ACCEPTED);
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG,
                    "onPrepareMenu : supportLongshot " + supportLongshot);

            // Exactly one of shot and noshot is shown; noshot carries the rejection value as its
            // reason, and mark and delete are always hidden.
            showMenuItem(menu, R.id.shot, supportLongshot, 0);
            showMenuItem(menu, R.id.noshot, !supportLongshot, reject.getValue());
            showMenuItem(menu, R.id.mark, false, 0);
            showMenuItem(menu, R.id.delete, false, 0);
            // On an unprovisioned device the whole options group is disabled.
            if (!isDeviceProvisioned){
                menu.setGroupEnabled(R.id.options, isDeviceProvisioned);
            }
        }
    }

    private class OptionsMenuPrepareListener implements BaseMenu.OnPrepareMenuListener {
        @Override
        public void onPrepareMenu(Menu menu) {
            // Same shot and noshot rule as the capture menu, used for the options and finish
            // menus.
            mContext.loadLongshotReject(false);
            LongshotReject reject = mContext.getLongshotReject();
            boolean supportLongshot = (reject == LongshotReject.ACCEPTED);

            showMenuItem(menu, R.id.shot, supportLongshot, 0);
            showMenuItem(menu, R.id.noshot, !supportLongshot, reject.getValue());
        }
    }
}
