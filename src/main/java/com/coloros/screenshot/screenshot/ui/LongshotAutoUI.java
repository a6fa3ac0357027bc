/*
 * Drives the auto-scroll longshot dialog built from R.layout.longshot_auto. onUIShow stops any
 * running longshot, syncs the bar buffers and the edit and jump flags, stores the preview image
 * from the bundle, then asks the base class to show the dialog. Once the dialog exists,
 * onInitDialog dismisses one other screenshot UI, gives the preview widget a blur background
 * source, may reveal the layout, and sends REPORT_INIT through mContext.updateContent; onUIUpdate
 * forwards later events the same way until REPORT_CLOSE. setViewVisibility and onDialogDismiss
 * share backgroundApplied, so the cache acquired for the decor background is matched by one
 * releaseCapture call. showTimestamp links the dialog's init time to a duration event sent on hide
 * or dismiss.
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
import com.coloros.screenshot.ui.widget.longshot.LongshotAutoWidget;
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

/**
 * Implementation of UI for Screenshot Mode Automatic Scrolling
 */
public class LongshotAutoUI extends ScreenshotUI implements
        Dialog2.DismissListener,
        Dialog2.KeyListener {

    /**
     * Themed wrapper of the platform context; it is read only in the constructor, to resolve the
     * background colour.
     */
    private final Context context;
    /**
     * Last preview drawable taken from a bundle. It is trimmed in place when the same bundle
     * carries a positive TrimSize.
     */
    private ImageDrawable previewImage = null;
    /**
     * Passed to showActivity and also returned by the preview widget's blur background provider,
     * so both use one colour.
     */
    private final int backgroundColor;
    /**
     * True once setViewVisibility has put a cache bitmap on the decor and called acquire().
     * onDialogDismiss clears it and calls releaseCapture, so each acquire is paired with one
     * release.
     */
    private boolean backgroundApplied = false;
    /**
     * Set when a REPORT_CLOSE update is forwarded; onUIUpdate drops every later update until
     * onDialogDismiss resets it.
     */
    private boolean reportClosed = false;
    /**
     * True once the layout has been made visible for the current dialog; showAutoLongshot resets
     * it so a new dialog can be revealed again.
     */
    private boolean visibilityDone = false;
    /**
     * Set when setViewVisibility could not yet find the dialog or layout; onInitDialog checks it
     * and retries.
     */
    private boolean visibilityPending = false;
    /**
     * Wall-clock milliseconds of the last onInitDialog, or -1 when no duration is pending; any
     * value of 0 or less suppresses the report.
     */
    private long showTimestamp = -1;

    /**
     * Constructs a new LongshotAutoUI instance.
     */
    public LongshotAutoUI(ScreenshotContext context, String className) {
        super(context, className);
        this.context = ShotUtils.wrapWithTheme(context.getContext());
        // Resolved once from the themed context and reused for every show of this UI.
        this.backgroundColor = ShotUtils.getColorDefault(this.context, R.color.blur_foreground_color);
    }

    /**
     * Reports the time since recordShowTimestamp as a LONGSHOTPAGE event. For example, init at
     * 1000 ms and hide at 4500 ms gives PageDuration "3500". Both onHideDialog and onDialogDismiss
     * call this, and the reset to -1 makes the second call send nothing.
     */
    private void reportShowDuration() {
        if (showTimestamp > 0) {
            long duration = System.currentTimeMillis() - showTimestamp;
            AppLog.logVerbose(LogCategory.UI, TAG, "reportShowDuration : " + duration);

            EventRecorder session = mContext.getEventSession();
            // With no session the event is dropped, but the timestamp is still cleared below.
            if (session != null) {
                EventParams params = new EventParams();
                params.put("PageDuration", Long.toString(duration));
                session.addEvent(EventType.LONGSHOTPAGE, params);
            }
        }
        showTimestamp = -1;
    }

    private boolean showAutoLongshot(ConcurrentBundle extraData) {
        // Cleared before the new dialog is requested so setViewVisibility can reveal this dialog's
        // layout.
        visibilityDone = false;
        final int orientation = mContext.getScreenOrientation();
        Object value = extraData.get("FromArea");
        // If "FromArea" is present it must be a Boolean, or the cast throws. When it is true the
        // dialog uses the ScreenshotDialogEnterAnim style; otherwise the style argument is 0.
        boolean fromArea = value != null && (Boolean) value;
        int mode = fromArea ? R.style.ScreenshotDialogEnterAnim : 0;
        showActivity(this, R.layout.longshot_auto, 2, getDialogName(),
                DialogConstants.items, app.talnoren.ui.EventType.LONGSHOT, extraData, 0,
                backgroundColor, mode, false, true, true, orientation, -2142765056,
                0, false, false, this, DialogConstants.windowListener,
                DialogConstants.showListener);
        return true;
    }

    private void changeState(ConcurrentBundle extraData) {
        // Read before stopLongshot and the flag updates below, because both branches end by
        // calling setToJump(false).
        final boolean jumping = mContext.isToJump();

        AppLog.logVerbose(LogCategory.UI, TAG, "changeState : " + jumping);

        mContext.stopLongshot();

        mContext.setShortcutsPanelState(true);

        // The capture buffers follow the current system bar visibility; both navigation targets
        // use the same navigation flag.
        CaptureTarget.STATUS_BAR.getBuffer().setVisible(mContext.isStatusBarVisible());
        CaptureTarget.NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        CaptureTarget.NotSCALE_NAVIGATION_BAR.getBuffer().setVisible(mContext.isNavigationBarVisible());
        // With a jump pending, edit showing is turned off and the state is left alone; otherwise
        // edit showing copies isEdit and the state moves to ROLL.
        if (jumping) {
            mContext.setEditShowing(false);
            mContext.setToJump(false);
        } else {
            mContext.setEditShowing(mContext.isEdit());
            mContext.setToJump(false);

            mContext.changeState(ScreenshotState.ROLL);
        }
    }

    private ReportEvent getCmdUpdate(ConcurrentBundle extraData) {
        // A null bundle maps to DEFAULT, but a bundle without "EditUpdate" yields null, which
        // onUIUpdate forwards unchanged as the UpdateContent.
        return extraData == null ? ReportEvent.DEFAULT : (ReportEvent) extraData.get("EditUpdate");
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
            // A missing or unreadable TrimSize becomes 0, and only positive values trim the
            // drawable.
            int trimSize = ShotUtils.asInt(extraData.get("TrimSize"), 0);
            if (trimSize > 0) {
                previewImage.trim(trimSize);
            }
            AppLog.logVerbose(LogCategory.UI, TAG, "updatePreviewImage : trimSize=" + trimSize);
        }
    }

    private void recordShowTimestamp() {
        showTimestamp = System.currentTimeMillis();
        AppLog.logVerbose(LogCategory.UI, TAG, "recordShowTimestamp : " + showTimestamp);
    }

    @Override
    public boolean onAdjustVolume(int direction) {
        // Only NO_VOLUME_ON_LONGSHOT decides the return value. ADJUST_VOLUME_NO_UI additionally
        // makes mContext apply the change itself while the key is intercepted.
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
        // Records a BACKKEY event tagged with UIState "Longshot", then returns false, so the key
        // is not reported as handled here.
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
        // The decor background is cleared only on the main thread, but the cache release below
        // runs on whatever thread dismisses.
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
        // Reset so the next dialog of this UI accepts updates again.
        reportClosed = false;
        reportShowDuration();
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
            // With AUTO_LONGSHOT the edit UI is not dismissed now; an AUTO_EDIT_DISMISS message
            // does it after the configured switch delay.
            if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                mContext.sendEmptyMessageDelayed(ScreenshotMessage.AUTO_EDIT_DISMISS.getCode(),
                        LongShotConfig.TimingParams.AUTO_LONG_SHOT_SWITCH_DELAY.getValue());
            } else {
                ScreenshotUIs.EDIT.dismiss();
            }
        }

        // The base initialisation runs only after the other UIs have been dismissed.
        super.onInitDialog(dialog);

        ConcurrentBundle extraData = dialog.getExtraData();
        if (extraData == null) {
            // A fresh bundle still lets REPORT_INIT be sent when the dialog carries no extras.
            extraData = new ConcurrentBundle();
        }

        LongshotAutoWidget widget = (LongshotAutoWidget) dialog.onFindViewById(R.id.longshot_preview);
        if (widget != null) {
            widget.setOnGetBlurBackground(new LongshotAutoWidget.BlurBackgroundProvider() {
                @Override
                public Bitmap getBlurBitmap() {
                    // The cache bitmap is read each time the widget asks, not captured at install
                    // time.
                    return ScreenshotCache.getInstance().getBitmap();
                }

                @Override
                public int getBackgroundColor() {
                    return backgroundColor;
                }
            });
        }
        // Show the layout now when coming from edit or when an earlier request is still pending
        Object value = extraData.get("FromEdit");
        // "FromEdit" follows the same Boolean rule as "FromArea".
        boolean fromEdit = value != null && (Boolean) value;
        View layout = dialog.onFindViewById(R.id.longshot_layout_auto);
        if (fromEdit || visibilityPending) {
            // The layout is only checked for presence here; setViewVisibility looks it up again
            // itself.
            if (null != layout) {
                setViewVisibility();
            }
        }

        // updateContent reads the target dialog from UpdateDialog and the event from
        // UpdateContent; onUIUpdate uses the same two keys.
        extraData.put("UpdateDialog", dialog);
        extraData.put("UpdateContent", ReportEvent.REPORT_INIT);
        mContext.updateContent(extraData);

        // The page duration is measured from dialog initialisation, not from the show request.
        recordShowTimestamp();
    }

    @Override
    protected void onUIShow(ConcurrentBundle extraData) {
        super.onUIShow(extraData);
        // changeState calls setToJump(false) before updatePreviewImage checks isToJump.
        changeState(extraData);

        updatePreviewImage(extraData);
        showAutoLongshot(extraData);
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
        // DELETE_EXIT is not forwarded to the dialog; it only schedules a LONGSHOT_DELETE message
        // after the configured delay.
        if (event == ReportEvent.DELETE_EXIT) {
            mContext.sendEmptyMessageDelayed(ScreenshotMessage.LONGSHOT_DELETE.getCode(),
                    LongShotConfig.TimingParams.DELETE_EXIT_DELAY.getValue());
        } else {
            if (event == ReportEvent.REPORT_CLOSE) {
                // REPORT_CLOSE itself is still forwarded below; only the updates after it are
                // dropped.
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
     * Makes the R.id.longshot_layout_auto view visible, first applying the
     * screenshot cache bitmap as the dialog background. If the dialog is not
     * there yet, the request stays pending until onInitDialog(); once the
     * layout is visible, later calls do nothing.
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
            // The bitmap is applied once per dialog. acquire() runs only when the cache holds a
            // bitmap, so backgroundApplied being true always means one acquire happened.
            if (!backgroundApplied && decor != null) {
                ScreenshotCache model = ScreenshotCache.getInstance();
                Bitmap bitmap = model.getBitmap();
                if (bitmap != null) {
                    decor.setBackground(new SafeBitmapDrawable(bitmap));
                    model.acquire();
                    backgroundApplied = true;
                }
            }
            View layout = dialog.onFindViewById(R.id.longshot_layout_auto);
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                // Both flags change together: once the layout is visible, nothing stays pending.
                visibilityDone = true;
                visibilityPending = false;
            }
        }
    }

    @Override
    public String getClassName() {
        // Used in this class's log lines, for example in onAdjustVolume.
        return "UILongshotAuto";
    }

    @Override
    protected String getDialogName() {
        return "Longshot";
    }

    @Override
    protected int getMessage() {
        // The ordinal of SCREENSHOT_LONGSHOT_SHOW is the message code, the same one LongshotUI
        // returns.
        return ScreenshotUiEvent.SCREENSHOT_LONGSHOT_SHOW.ordinal();
    }

    @Override
    protected void onHideDialog(Dialog2 dialog) {
        super.onHideDialog(dialog);
        // This is one of the two places, with onDialogDismiss, that report the page duration.
        reportShowDuration();
    }

    @Override
    protected void onInitDecorView(View decorView) {
        // Only delegates; this UI leaves the decor background unchanged here.
        super.onInitDecorView(decorView);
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
        super.onQuit();
    }
}
