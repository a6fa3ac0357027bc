/*
 * Drives the floating preview shown after a screenshot, from showing it to its dismissal and the
 * hand-off to edit, long shot or send. onUIShow resets the per-show flags and hands off to
 * showCapture, which either re-shows the existing dialog after a jump or opens a new one when the
 * cached bitmap is usable. onInitDialog wires the float window layer and the fake edit background
 * to the cached capture, the blur bitmap and the navigation-bar insets, holds the cache and starts
 * the enter animation; onDialogDismiss drops those views and releases the hold. Actions from the
 * float window cancel the timer and post delayed context messages whose extra data carries the
 * preview bitmap, while onUITimer marks a timeout that lets exit start the commit service.
 */
package com.coloros.screenshot.screenshot.ui;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import app.cache.ScreenshotCache;
import app.feature.LongShotConfig;
import app.feature.FeatureFlag;
import app.security.screenshot.LongshotReject;
import app.event.ReportEvent;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.ui.ViewFinder;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.guide.UserGuideController;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.coloros.screenshot.ui.widget.floating.FloatFakeEditBackground;
import com.coloros.screenshot.ui.widget.floating.FloatWindowLayer;
import com.lanmenix.talnoren.R;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import hypnus.HypnusAction;

import java.util.ArrayList;
import java.util.List;

public class CaptureScreenUi extends ScreenshotUI
        implements Dialog2.KeyListener, Dialog2.DismissListener,
        FloatWindowLayer.CaptureWindowActions {

    /**
     * Menu names handed to showActivity for every new capture dialog; filled once in the
     * constructor.
     */
    private List<String> menuItems = new ArrayList<>();
    private FloatWindowLayer windowLayer;
    private FloatFakeEditBackground fakeEditBackground;

    /**
     * Reused on each onInitDialog: it holds the navigation-bar height on one edge, or stays empty.
     */
    private Rect insets = new Rect();
    /**
     * Set by onUITimer and cleared by onUIShow; exit starts the commit service only while this is
     * true.
     */
    private boolean timedOut = false;
    /**
     * Never cleared in this class, so exit starts the commit service at most once per instance.
     */
    private boolean committed = false;
    /**
     * Pairs ScreenshotCache.acquire in onInitDialog with mContext.releaseCapture in
     * onDialogDismiss, so a second onInitDialog does not acquire again and a dismiss without a
     * hold releases nothing.
     */
    private boolean captureHeld = false;
    /**
     * Set in startLongShot and cleared in onUIShow; while set, onAdjustVolume returns true.
     */
    private boolean longShotStarted = false;
    private int fakeBackgroundColor;
    /**
     * Read from resources in the constructor; applied to the decor view only when DEBUG_GUI_CAP is
     * enabled.
     */
    private float fakeBackgroundAlpha;

    public CaptureScreenUi(ScreenshotContext context, String name) {
        super(context, name);

        Context accessor = context.getContext();
        fakeBackgroundColor = ShotUtils.getColorDefault(accessor, R.color.blur_foreground_color);
        fakeBackgroundAlpha = ShotUtils.getFloatResource(accessor, R.dimen.debug_alpha);

        menuItems.add("Debug");
        menuItems.add("Delete");
        menuItems.add("Edit");
        menuItems.add("Longshot");
        menuItems.add("Wait");
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    /**
     * Returns the dialog's extra data with a copy of the cached capture added as "PreviewImage". If
     * there is no dialog and no preview bitmap, it returns null. A new bundle is made only when a
     * bitmap is there to store.
     */
    private ConcurrentBundle buildExtraData(Dialog2 dialog) {
        // When the dialog has a bundle, the PreviewImage entry is written into that same object,
        // so the dialog's own extra data gains it too.
        ConcurrentBundle bundle = (dialog != null) ? dialog.getExtraData() : null;

        // init extra data is null
        AppLog.logVerbose(LogCategory.UI, TAG, "init extra data is null:"
                + (bundle == null));

        // Uses getScreenshotBitmap, while showCapture and onInitDialog read getBitmap.
        Bitmap bitmap = ScreenshotCache.getInstance().getScreenshotBitmap();
        if (bitmap != null) {
            List<Bitmap> bitmaps = new ArrayList<>();
            bitmaps.add(bitmap);

            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }

            AppLog.logVerbose(LogCategory.UI, TAG, "initExtraData: bitmap="
                    + "(" + bitmap.getWidth() + ", " + bitmap.getHeight() + ")"
                    + ", valid=" + (!bitmap.isRecycled()) + ", " + bitmap);

            bundle.put("PreviewImage", new ImageDrawable(bitmaps, null, "Capture"));
        }

        return bundle;
    }

    @Override
    public Animator getPreviewAnimator() {
        // Null before onInitDialog finds the fake edit layer and again after onDialogDismiss.
        if (fakeEditBackground != null) {
            return fakeEditBackground.getFakeBackgroundShowAnimator();
        }
        return null;
    }

    @Override
    public Animator getJumpAnimator(boolean showBg) {
        if (fakeEditBackground != null) {
            return fakeEditBackground.getFakeEditWidgetsShowAnimator(showBg);
        }
        return null;
    }

    @Override
    public void prepareEdit() {
        startEditing();
    }

    @Override
    public void startEdit() {
        // The jump into the editor has ended: the EDIT UI shows its views (ScreenshotUIs.destroy
        // applies the UI's visibility), then the float dismiss is scheduled.
        ScreenshotUIs.EDIT.destroy();

        ConcurrentBundle extraBundle = buildExtraData(findDialog());
        mContext.sendMessageDelayed(ScreenshotMessage.FLOAT_DELAY_DISMISS.getCode(),
                extraBundle, ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON.getValue()));
    }

    @Override
    public void share() {
        startSend();
    }

    @Override
    public void onStartLongshot() {
        // ACCEPTED starts the long shot; any other reject with a nonzero value is shown through
        // mContext.prompt, and a zero value is ignored with no feedback.
        LongshotReject reject = mContext.getLongshotReject();
        final boolean accept = (reject == LongshotReject.ACCEPTED);
        if (accept) {
            startLongShot();

            // The AFTER_END_START_LONGSHOT phase is reset and marked not ready only on the
            // accepted path, after the LONGSHOT_START message is queued.
            AnimController.resetPhase(AnimStage.AFTER_END_START_LONGSHOT);
            AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, false);
        } else if (reject.getValue() != 0) {
            mContext.prompt(reject.getValue());
        }
    }

    @Override
    public void finishLongshot() {
        // Shows the LONGSHOT UI's views (ScreenshotUIs.destroy applies its visibility) before
        // clearing the insets on the Longshot menu, then schedules the float dismiss the same way
        // startEdit does.
        ScreenshotUIs.LONGSHOT.destroy();

        // Clears the user insets on the Longshot dialog's menu layout; skipped when that dialog or
        // its menu view is absent.
        ViewFinder longshot = findDialogByName("Longshot");
        if (longshot != null) {
            MenuLayout menuLayout = (MenuLayout) longshot.onFindViewById(R.id.menu);
            if (menuLayout != null) {
                menuLayout.setUserInsets(null);
            }
        }

        ConcurrentBundle extraBundle = buildExtraData(findDialog());
        mContext.sendMessageDelayed(ScreenshotMessage.FLOAT_DELAY_DISMISS.getCode(),
                extraBundle, ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_ICON.getValue()));
    }

    @Override
    public void onPreviewTouchDown() {
        // Pauses auto-dismiss while the preview is pressed; onPreviewTouchUp restarts it with the
        // full float timeout.
        cancelTimer();
    }

    @Override
    public void onPreviewTouchUp() {
        Dialog2 dialog2 = findDialog();
        // With no dialog the timer is not restarted, so the preview then stays until another
        // dismiss path runs.
        if (dialog2 != null) {
            ConcurrentBundle bundle = dialog2.getExtraData();
            startFloatTimer(bundle);
        }
    }

    @Override
    public boolean onAdjustVolume(int action) {
        final boolean disabled = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        AppLog.logVerbose(LogCategory.UI, TAG, "onAdjustVolume " + action + " : "
                + getClassName() + "=" + disabled + ", mLongShotStart= " + longShotStarted);
        // True whenever NO_VOLUME_ON_OTHER is enabled or a long shot has started in this show.
        return disabled || longShotStarted;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            session.addEvent(EventType.BACKKEY, params);
        }
        // cancelDialog always returns true, after the BACKKEY event is recorded.
        return cancelDialog();
    }

    @Override
    public void reportAction(String action) {
        reportFloatAction(action);
    }

    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onDialogDismiss");
        // Nulling these makes getPreviewAnimator and getJumpAnimator return null and startDismiss
        // do nothing until the next onInitDialog.
        windowLayer = null;
        fakeEditBackground = null;
        if (captureHeld) {
            captureHeld = false;
            mContext.releaseCapture();
        }
    }

    @Override
    public void setViewVisibility() {
    }

    @Override
    public void release() {
        AppLog.logInfo(LogCategory.UI, TAG, "startExit");
        // Cancels the float timer first, then records an EXIT event if a session exists.
        cancelTimer();
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            session.addEvent(EventType.EXIT, params);
        }
    }

    @Override
    public void exit() {
        // Only a dismissal that began from the timer commits; for example onUITimer sets timedOut,
        // and the next exit starts the commit service and sets committed so later exits skip it.
        if (timedOut && !committed) {
            committed = true;
            mContext.startCommitService(null, null);
            AppLog.logVerbose(LogCategory.CAPTURE, TAG, "UITimer anim end, start statistics shot number");
        }
        dismissDialog();
    }

    private void showCapture(ConcurrentBundle data) {
        // State goes to NONE before either branch, even when no dialog ends up shown.
        mContext.changeState(ScreenshotState.NONE);

        // Returning from a jump re-shows the existing dialog and restarts the float timer instead
        // of building a new dialog; both paths of this branch return.
        if (mContext.isToJump()) {
            mContext.setToJump(false);
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                AppLog.logVerbose(LogCategory.UI, TAG, "onUIShow : isToJump");
                dialog.show();
                startFloatTimer(data);
                return;
            }
            AppLog.logDebug(LogCategory.UI, TAG, "onUIShow : no capture dialog");
            return;
        }

        // Old dialogs are dismissed before the bitmap check, so a null or recycled bitmap leaves
        // nothing on screen.
        dismissDialogs();
        Bitmap bitmap = ScreenshotCache.getInstance().getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            AppLog.logDebug(LogCategory.UI, TAG, "onUIShow : no capture bitmap");
            return;
        }

        AppLog.logDebug(LogCategory.UI, TAG, "onUIShow : new capture bitmap");

        int orientation = mContext.getScreenOrientation();
        SharedData shared = mContext.getSharedData();
        shared.getDisplay().getMetrics(new DisplayMetrics());
        showActivity(this, R.layout.capture_screen_layout, 1,
                getDialogName(), menuItems, app.talnoren.ui.EventType.CAPTURE, data, 0,
                0, 0, false, false, false, orientation,
                Integer.MIN_VALUE, 0, true, true,
                this, DialogConstants.windowListener, DialogConstants.showListener);
    }

    private boolean cancelDialog() {
        AppLog.logInfo(LogCategory.UI, TAG, "cancelDialog");
        cancelTimer();
        // Passes no bundle, and the result is true even when no window layer exists to start a
        // dismiss.
        startDismiss(null);
        return true;
    }

    private void startLongShot() {
        AppLog.logVerbose(LogCategory.UI, TAG, "startLongShot");
        // The flag and the LONGSHOT event are set even when no dialog exists; only the message
        // needs a dialog.
        longShotStarted = true;
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("Disabled", "false");
            params.put("EnterType", "Capture");
            session.addEvent(EventType.LONGSHOT, params);
        }

        long delay = 0L;
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            cancelTimer();
            mContext.setToClose(false);
            // The delay is 0 unless the blur bitmap is not cached yet and SHOW_EDIT_BLUR is
            // enabled, in which case EDIT_START_DELAY is used, the same rule startEditing uses.
            if ((ScreenshotCache.getInstance().getBlurBitmap() == null) && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                delay = LongShotConfig.TimingParams.EDIT_START_DELAY.getValue();
            }
            AppLog.logVerbose(LogCategory.UI, TAG, "longshot start dialog name: " + dialog.getName()
                    + " longshot start delay: " + delay);
            mContext.sendMessageDelayed(ScreenshotMessage.LONGSHOT_START.getCode(), buildExtraData(dialog), delay);
        }
    }

    private void startEditing() {
        AppLog.logInfo(LogCategory.UI, TAG, "startEdit");
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            params.put("ActionType", "Screenshot");
            session.addEvent(EventType.EDIT, params);
        }

        long delay = 0L;
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            cancelTimer();
            // Same pattern as startLongShot: timer stopped and setToClose(false) before EDIT_START
            // is queued with the preview extra data.
            mContext.setToClose(false);

            if ((ScreenshotCache.getInstance().getBlurBitmap() == null) && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                delay = LongShotConfig.TimingParams.EDIT_START_DELAY.getValue();
            }
            mContext.sendMessageDelayed(ScreenshotMessage.EDIT_START.getCode(), buildExtraData(dialog), delay);
        }
    }

    @Override
    protected void onUIShow(ConcurrentBundle data) {
        super.onUIShow(data);
        // Per-show flags are reset before showCapture; committed is kept.
        timedOut = false;
        longShotStarted = false;
        cancelTimer();
        showCapture(data);
    }

    @Override
    protected void onQuit() {
        super.onQuit();
        cancelTimer();
        dismissDialogs();
    }

    @Override
    protected void onInitDecorView(View view) {
        super.onInitDecorView(view);
        if (FeatureFlag.DEBUG_GUI_CAP.isEnabled()) {
            // Debug-only transparency on the decor view, using the alpha read in the constructor.
            view.setAlpha(fakeBackgroundAlpha);
        }
    }

    @Override
    protected void onInitDialog(Dialog2 dialog) {
        super.onInitDialog(dialog);

        // An Edit dialog still open is dismissed before this dialog is set up.
        Dialog2 edit = findDialogByName("Edit");
        if (edit != null) {
            edit.dismiss();
        }

        boolean hide = mContext.isNavigationBarHide();
        boolean none = mContext.isNavigationBarNone();
        boolean gesture = mContext.isNavigationBarVisible();

        // Insets stay empty unless isNavigationBarVisible is true; the result is then shared
        // through setWindowInsets and given to both layers below.
        insets.setEmpty();
        if (gesture) {
            loadWindowInsets(insets);
        }
        AppLog.logVerbose(LogCategory.UI, TAG, "onInitDialog : isNavigationBarHide="
                + hide + ", isNavigationBarNone=" + none + ", mInsets=" + insets);
        mContext.setWindowInsets(insets);

        boolean provision = mContext.isDeviceProvisioned();
        AppLog.logVerbose(LogCategory.UI, TAG, "onInitDialog : isDeviceProvisioned=" + provision);

        // Holds the cache once per dialog life; onDialogDismiss clears the flag after
        // releaseCapture.
        if (!captureHeld) {
            ScreenshotCache.getInstance().acquire();
            captureHeld = true;
        }

        if (FeatureFlag.DEBUG_BMP_CAPTURE.isEnabled()) {
            mContext.sendEmptyMessage(ScreenshotMessage.GUIDUMP_START.getCode());
        }

        // The window layer gets this object as its action sink, so its edit, long shot, share and
        // touch callbacks land in the methods above.
        FloatWindowLayer windows = (FloatWindowLayer) dialog.onFindViewById(R.id.float_window_layer);
        if (windows != null) {
            windows.setCaptureWindowActions(this);
            windows.setDeviceProvisioned(provision);
            windows.setCapture(ScreenshotCache.getInstance().getBitmap());
            windows.applyInsets(insets);
            windowLayer = windows;
        }

        FloatFakeEditBackground background = (FloatFakeEditBackground) dialog.onFindViewById(R.id.float_fake_edit_layer);
        if (background != null) {
            // The second argument is true only when the navigation bar is neither hidden nor none.
            background.setBackgroundWindowInsets(insets, !(hide || none));
            background.setFakeBackground(ScreenshotCache.getInstance().getBlurBitmap(), fakeBackgroundColor);
            fakeEditBackground = background;
        }
        // Runs after both fields are assigned so each layer receives the current long-shot state;
        // startEnter comes last.
        updateLongshotState();

        if (windowLayer != null) {
            windowLayer.startEnter();
        }
    }

    @Override
    public boolean isEnterDone() {
        boolean gestured = false;

        UserGuideController controller = mContext.getUserGuideController();
        // True only when the layer, the guide controller and shouldShowFloatingGuideV3 all agree;
        // the guide callback then updates the stored guide state.
        if ((windowLayer != null) && (controller != null)) {
            gestured = controller.shouldShowFloatingGuideV3();
            if (gestured) {
                windowLayer.startGuide(() -> controller.updateFloatingGuideState());
            }
        }

        return gestured;
    }

    @Override
    protected void onUIUpdate(ConcurrentBundle bundle) {
        super.onUIUpdate(bundle);
        // A null bundle gives DEFAULT; a bundle without EditUpdate gives null, which also takes
        // the forward branch.
        ReportEvent command = getCmdUpdate(bundle);

        if (command == ReportEvent.REPORT_SUPPORT) {
            updateLongshotState();
        } else {
            // Forwarded updates always carry a bundle, created here when none was passed, holding
            // the current dialog and the command.
            if (bundle == null) {
                bundle = new ConcurrentBundle();
            }
            bundle.put("UpdateDialog", findDialog());
            bundle.put("UpdateContent", command);

            mContext.updateContent(bundle);
        }
    }

    @Override
    protected void onUITimer(ConcurrentBundle bundle) {
        super.onUITimer(bundle);
        AppLog.logInfo(LogCategory.UI, TAG, "onUITimer start dismiss");
        // Marks the timeout before the dismiss starts, so the following exit starts the commit
        // service.
        timedOut = true;
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            session.addEvent(EventType.TIMEOUT, params);
        }
        startDismiss(bundle);
    }

    private ReportEvent getCmdUpdate(ConcurrentBundle bundle) {
        return (bundle == null) ? ReportEvent.DEFAULT : (ReportEvent) bundle.get("EditUpdate");
    }

    private void startSend() {
        quitWithAction("startSend", ScreenshotMessage.GLOBAL_SEND, true);
    }

    private void quitWithAction(String from, ScreenshotMessage message, boolean quit) {
        // Timer stopped, then ACTION_START is sent with the quit flag and the final action's code
        // before status panels collapse and the navigation bar hides.
        AppLog.logVerbose(LogCategory.UI, TAG, from + " : " + message + "=" + quit);
        cancelTimer();
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("ActionQuit", quit);
        bundle.put("EndAction", message.getCode());
        mContext.sendMessage(ScreenshotMessage.ACTION_START.getCode(), bundle);

        mContext.collapseStatusPanels();
        mContext.hideNavigationBar();

        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            params.put("ActionType", "Screenshot");
            // For GLOBAL_SEND, name() is "GLOBAL_SEND" and substring(7) gives "SEND", so
            // EventType.SEND is recorded; valueOf throws IllegalArgumentException if no constant
            // matches.
            session.addEvent(toEventType(message.name()), params);
        }
    }

    private void startFloatTimer(ConcurrentBundle bundle) {
        // The CAPTURE_FLOAT_TIMEOUT value is passed through ShotUtils.scaleByAnimation before the
        // timer starts.
        final long timeout = ShotUtils.scaleByAnimation(LongShotConfig.TimingParams.CAPTURE_FLOAT_TIMEOUT.getValue());
        startTimer(bundle, timeout);
    }

    private void startDismiss(ConcurrentBundle bundle) {
        // The bundle is not used; with no window layer this does nothing.
        if (windowLayer != null) {
            windowLayer.startDismiss();
        }
    }

    /**
     * Puts the navigation-bar height on the edge given by rotation, e.g. a height of 120 at
     * ROTATION_90 gives right=120 and the other edges 0; without shared data the rect stays empty.
     */
    private void loadWindowInsets(Rect insets) {
        insets.setEmpty();
        SharedData shared = mContext.getSharedData();
        if (shared != null) {
            final int size = shared.getNavigationbarHeight();
            int rot = mContext.getScreenRotation();
            switch (rot) {
                case Surface.ROTATION_90:
                    insets.right = size;
                    break;
                case Surface.ROTATION_180:
                    insets.top = size;
                    break;
                case Surface.ROTATION_270:
                    insets.left = size;
                    break;
                case Surface.ROTATION_0:
                    insets.bottom = size;
                    break;
            }
        }
    }

    private void updateLongshotState() {
        // Reloads the reject value each call; the window layer gets only accepted or not, while
        // the fake background gets the full reject.
        mContext.loadLongshotReject(false);
        LongshotReject reject = mContext.getLongshotReject();
        if (windowLayer != null) {
            windowLayer.updateLongshotEnableState(reject == LongshotReject.ACCEPTED);
        }

        if (fakeEditBackground != null) {
            fakeEditBackground.updateLongshotEnableState(reject);
        }
    }

    private EventType toEventType(String event) {
        return EventType.valueOf(event.substring(7));
    }

    private void reportFloatAction(String action) {
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("ActionType", action);
            session.addEvent(EventType.FLOAT_WINDOW_ACTION, params);
        }
    }

    @Override
    public void boostPerformance() {
        mContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
    }

    @Override
    public String getClassName() {
        return "UICaptureScreen";
    }

    @Override
    protected int getMessage() {
        // Ordinal of SCREENSHOT_CAPTURE_SHOW, returned as this UI's message code.
        return ScreenshotUiEvent.SCREENSHOT_CAPTURE_SHOW.ordinal();
    }

    @Override
    protected String getDialogName() {
        return "Capture";
    }
}
