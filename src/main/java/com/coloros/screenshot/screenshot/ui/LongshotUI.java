/*
 * Drives the longshot dialog built from R.layout.longshot. onUIShow reads the jump flag before
 * changeState clears it. With a jump pending it re-shows the existing dialog; otherwise it stores
 * the preview image and asks the base class to show a new one. onInitDialog dismisses one other
 * screenshot UI, may start alpha mode and reveal the layout, then sends REPORT_INIT; onUIUpdate
 * forwards later events until REPORT_CLOSE. setViewVisibility and onDialogDismiss share
 * backgroundApplied, so the cache acquired for the decor background is matched by one
 * releaseCapture call. The DEBUG_GUI flags clear the decor background and post DEBUG_COMPLETE on
 * hide and dismiss.
 */
package com.coloros.screenshot.screenshot.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.cache.ScreenshotCache;
import app.talnoren.CaptureTarget;
import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.drawable.SafeBitmapDrawable;
import com.lanmenix.talnoren.R;
import app.event.ReportEvent;
import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.talnoren.ui.AlphaModeController;

/**
 * UI layer for the Longshot mode of the screenshot flow.
 * Shows the longshot dialog, forwards preview and update events to it
 * and handles volume and back key input.
 * Extends BaseUI and implements Dialog2 listener callbacks.
 */
public class LongshotUI extends ScreenshotUI implements
        Dialog2.DismissListener,
        Dialog2.KeyListener {

    /**
     * Themed wrapper of the platform context; it is read only in the constructor, to resolve the
     * background colour.
     */
    private final Context context;
    /**
     * Last preview drawable taken from a bundle; it is trimmed in place when the bundle carries a
     * positive TrimSize.
     */
    private ImageDrawable previewImage = null;
    private final int backgroundColor;
    /**
     * True once setViewVisibility has acquired the cache for the decor background. onDialogDismiss
     * clears it and calls releaseCapture exactly once.
     */
    private boolean backgroundApplied = false;
    /**
     * Set when a REPORT_CLOSE update is forwarded; updates are dropped until onDialogDismiss
     * resets it.
     */
    private boolean reportClosed = false;
    /**
     * True once R.id.layout is visible for the current dialog; showLongshot resets it for each new
     * dialog.
     */
    private boolean visibilityDone = false;
    /**
     * Set when setViewVisibility could not yet reach the layout; onInitDialog retries while it is
     * true.
     */
    private boolean visibilityPending = false;

    /**
     * Constructs a new LongshotUI instance.
     */
    public LongshotUI(ScreenshotContext context, String className) {
        super(context, className);
        this.context = ShotUtils.wrapWithTheme(context.getContext());
        this.backgroundColor = ShotUtils.getColorDefault(this.context, R.color.blur_foreground_color);
    }

    private void changeState(ConcurrentBundle extraData) {
        // Read before the flag updates below, because both branches end by calling
        // setToJump(false).
        final boolean jumping = mContext.isToJump();

        AppLog.logVerbose(LogCategory.UI, TAG, "changeState : " + jumping);

        mContext.stopLongshot();

        mContext.setShortcutsPanelState(true);

        // The capture buffers follow current system bar visibility; both navigation targets share
        // one flag.
        CaptureTarget.STATUS_BAR.getBuffer().setVisible(mContext.isStatusBarVisible());
        CaptureTarget.NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        CaptureTarget.NotSCALE_NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        // With a jump pending, edit showing is turned off and the state is kept; otherwise edit
        // showing copies isEdit and the state moves to ROLL.
        if (jumping) {
            mContext.setEditShowing(false);
            mContext.setToJump(false);
        } else {
            mContext.setEditShowing(mContext.isEdit());
            mContext.setToJump(false);

            mContext.changeState(ScreenshotState.ROLL);
        }
    }

    /**
     * Called on both hide and dismiss, so with DEBUG_GUI_LONG enabled a single close can send
     * DEBUG_COMPLETE twice.
     */
    private void dismissDebug() {
        if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
            mContext.sendEmptyMessage(ScreenshotMessage.DEBUG_COMPLETE.getCode());
        }
    }

    private ReportEvent getCmdUpdate(ConcurrentBundle extraData) {
        // A null bundle maps to DEFAULT; a bundle without "EditUpdate" yields null, which is
        // forwarded unchanged.
        return extraData == null ? ReportEvent.DEFAULT : (ReportEvent) extraData.get("EditUpdate");
    }

    /**
     * True when either debug GUI flag is on; onInitDecorView then drops the decor background.
     */
    private boolean isDebugTopWindow() {
        if (FeatureFlag.DEBUG_GUI_SYS.isEnabled()) {
            return true;
        }
        if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
            return true;
        }
        return false;
    }

    private void updatePreviewImage(ConcurrentBundle extraData) {
        if (extraData == null) {
            return;
        }
        // The stored preview is kept while a jump is pending.
        if (mContext.isToJump()) {
            return;
        }
        ImageDrawable picture = (ImageDrawable) extraData.get("PreviewImage");
        if (picture != null) {
            previewImage = picture;
            // A missing TrimSize becomes 0, and only positive values trim.
            int trimSize = ShotUtils.asInt(extraData.get("TrimSize"), 0);
            if (trimSize > 0) {
                previewImage.trim(trimSize);
            }
            AppLog.logVerbose(LogCategory.UI, TAG, "updatePreviewImage : trimSize=" + trimSize);
        }
    }

    private boolean showLongshot(ConcurrentBundle extraData) {
        // Cleared so the layout of the dialog requested below can be revealed again.
        visibilityDone = false;
        final int orientation = mContext.getScreenOrientation();
        // The style argument is fixed at 0 here, unlike the FromArea choice in the auto variant.
        showActivity(this, R.layout.longshot, 2, getDialogName(),
                DialogConstants.items, app.talnoren.ui.EventType.LONGSHOT, extraData, 0,
                backgroundColor, 0, false, true, true, orientation, -2142765056,
                0, false, false, this, DialogConstants.windowListener,
                DialogConstants.showListener);
        return true;
    }

    @Override
    public boolean onAdjustVolume(int direction) {
        // Only NO_VOLUME_ON_LONGSHOT decides the return value. ADJUST_VOLUME_NO_UI additionally
        // makes mContext apply the volume change itself.
        final boolean intercept = FeatureFlag.NO_VOLUME_ON_LONGSHOT.isEnabled();
        AppLog.logVerbose(LogCategory.UI, TAG, "onAdjustVolume " + direction + " : " + getClassName() + "=" + intercept);
        if (intercept && FeatureFlag.ADJUST_VOLUME_NO_UI.isEnabled()) {
            mContext.adjustVolume(direction);
        }
        return intercept;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        // Records a BACKKEY event tagged with UIState "Longshot", then returns false so the key is
        // not reported as handled.
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Longshot");
            session.addEvent(EventType.BACKKEY, params);
        }
        return false;
    }

    @Override
    public void onDialogDismiss() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onDialogDismiss");
        // The decor background is touched only on the main thread; the cache release below runs on
        // any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                dialog.getDecorView().setBackground(null);
            }
        }
        if (backgroundApplied) {
            backgroundApplied = false;
            mContext.releaseCapture();
        }
        mContext.hideNavigationBar();
        dismissDebug();
        // Reset so the next dialog accepts updates again.
        reportClosed = false;
    }

    @Override
    protected void onHideDialog(Dialog2 dialog) {
        super.onHideDialog(dialog);
        dismissDebug();
    }

    @Override
    protected void onInitDecorView(View decorView) {
        super.onInitDecorView(decorView);
        // In debug mode the decor gets no background.
        if (isDebugTopWindow()) {
            decorView.setBackground(null);
        }
    }

    @Override
    protected void onInitDialog(Dialog2 dialog) {
        AnimController.getInstance().setTargetStarted(true);
        // Dismiss the first other screenshot UI that is still showing
        if (!FeatureFlag.FLOAT_CAPTURE.isEnabled() && ScreenshotUIs.CAPTURE.isShowing()) {
            ScreenshotUIs.CAPTURE.dismiss();
        } else if (ScreenshotUIs.AREA_SCREENSHOT.isShowing()) {
            ScreenshotUIs.AREA_SCREENSHOT.dismiss();
        } else if (ScreenshotUIs.EDIT.isShowing()) {
            ScreenshotUIs.EDIT.dismiss();
        }

        // Starts alpha mode only when R.id.layout is an AlphaModeController; the cast throws if
        // that view is of another type.
        if (FeatureFlag.DEBUG_GUI_LONG.isEnabled()) {
            AlphaModeController alpha = (AlphaModeController) dialog.onFindViewById(R.id.layout);
            if (alpha != null) {
                alpha.startAlphaMode();
            }
        }

        // The base initialisation runs only after the other UIs have been dismissed.
        super.onInitDialog(dialog);

        ConcurrentBundle extraData = dialog.getExtraData();
        if (extraData == null) {
            // A fresh bundle still lets REPORT_INIT be sent when the dialog has no extras.
            extraData = new ConcurrentBundle();
        }

        // Show the layout now when coming from edit or when an earlier request is still pending
        boolean fromEdit = false;
        Object value = extraData.get("FromEdit");
        if (value != null) {
            // If "FromEdit" is present it must be a Boolean, or this cast throws.
            fromEdit = (Boolean) value;
        }
        View layout = dialog.onFindViewById(R.id.layout);
        if (fromEdit || visibilityPending) {
            if (null != layout) {
                setViewVisibility();
            }
        }

        // updateContent reads the target dialog and event from these two keys, the same ones
        // onUIUpdate sets.
        extraData.put("UpdateDialog", dialog);
        extraData.put("UpdateContent", ReportEvent.REPORT_INIT);
        mContext.updateContent(extraData);
    }

    @Override
    protected void onUIShow(ConcurrentBundle extraData) {
        super.onUIShow(extraData);
        // Captured before changeState, which calls setToJump(false), so the branch below still
        // sees the pending jump.
        final boolean jumping = mContext.isToJump();

        changeState(extraData);

        if (jumping) {
            Dialog2 dialog = findDialog();
            if (dialog != null) {
                // On a jump the existing dialog is shown again, without a new preview or a new
                // showActivity request.
                dialog.show();
            }
        } else {
            updatePreviewImage(extraData);
            showLongshot(extraData);
        }
        // The navigation bar shown here is hidden again in onDialogDismiss.
        mContext.showNavigationBar();
    }

    /**
     * Processes state update events from the model layer.
     * Handles DELETE_EXIT (schedules delayed deletion) and REPORT_CLOSE
     * (ignores later updates until the dialog is dismissed). Updates the
     * preview image and forwards the event to the Dialog2 for rendering.
     *
     * {@inheritDoc}
     */
    @Override
    protected void onUIUpdate(ConcurrentBundle extraData) {
        super.onUIUpdate(extraData);
        if (reportClosed) {
            return;
        }

        updatePreviewImage(extraData);

        ReportEvent event = getCmdUpdate(extraData);
        // DELETE_EXIT is not forwarded; it only schedules LONGSHOT_DELETE after the configured
        // delay.
        if (event == ReportEvent.DELETE_EXIT) {
            mContext.sendEmptyMessageDelayed(ScreenshotMessage.LONGSHOT_DELETE.getCode(),
                    LongShotConfig.TimingParams.DELETE_EXIT_DELAY.getValue());
        } else {
            if (event == ReportEvent.REPORT_CLOSE) {
                // REPORT_CLOSE itself is still forwarded below; only later updates are dropped.
                reportClosed = true;
            }
            if (extraData == null) {
                extraData = new ConcurrentBundle();
            }
            extraData.put("UpdateDialog", findDialog());
            extraData.put("UpdateContent", event);
            mContext.updateContent(extraData);
        }
    }

    /**
     * Makes the R.id.layout view visible, first applying the screenshot
     * cache bitmap as the dialog background. If the dialog is not there yet,
     * the request stays pending until onInitDialog(); once the layout is
     * visible, later calls do nothing.
     */
    @Override
    public void setViewVisibility() {
        if (visibilityDone) {
            return;
        }
        // Marked pending before the lookup, so a missing dialog or layout leaves a retry for
        // onInitDialog.
        visibilityPending = true;
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            View decor = dialog.getDecorView();
            if (!backgroundApplied && decor != null) {
                ScreenshotCache model = ScreenshotCache.getInstance();
                Bitmap bitmap = model.getBitmap();
                if (bitmap != null) {
                    // The background is applied once per dialog, and acquire() runs only when a
                    // bitmap exists.
                    decor.setBackground(new SafeBitmapDrawable(bitmap));
                    model.acquire();
                    backgroundApplied = true;
                }
            }
            View layout = dialog.onFindViewById(R.id.layout);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                // Both flags change together once the layout is visible.
                visibilityDone = true;
                visibilityPending = false;
            }
        }
    }

    /**
     * Returns the class name identifier for this UI component.
     *
     * @return "UILongshot"
     */
    @Override
    public String getClassName() {
        return "UILongshot";
    }

    /**
     * Returns the dialog name identifier for this UI view.
     *
     * @return "Longshot"
     */
    @Override
    protected String getDialogName() {
        return "Longshot";
    }

    /**
     * Returns the message code that triggers this UI.
     *
     * @return ScreenshotUiEvent.SCREENSHOT_LONGSHOT_SHOW ordinal
     */
    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_LONGSHOT_SHOW.ordinal();
    }

    @Override
    public boolean onInterceptCancel() {
        // Returning false in both intercept hooks lets cancel and dismiss go ahead.
        return false;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    protected void onQuit() {
        // Only delegates to the base class.
        super.onQuit();
    }
}
