/*
 * Shows a delete-confirmation alert when the screenshot UI gets its show event, unless one is
 * already showing. A neutral-button click plays the delete sound, posts the global delete message
 * and, when an event session exists, records a delete event using the dialog's "ActionType" extra.
 * Any button click dismisses the dialog. An update whose "EditUpdate" value is REPORT_CLOSE clears
 * the shared need-clear flag, passes the dialog to the context's content update and dismisses.
 */
package com.coloros.screenshot.screenshot.ui;

import android.content.DialogInterface;

import app.event.ReportEvent;
import app.log.ConcurrentBundle;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.shot.system.WindowCompat;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.lanmenix.talnoren.R;

public class UIDelete extends ScreenshotUI implements DialogInterface.OnClickListener {

    public UIDelete(final ScreenshotContext context, final String type) {
        super(context, type);
    }

    /**
     * Returns true only while no dialog is showing, so a repeated show event does not open a
     * second alert.
     */
    private boolean needShow() {
        final boolean show = !isShowing();
        return show;
    }

    private void showUI(final ConcurrentBundle extras) {
        // Both flags built from this are passed inverted, so they are false while the screen is
        // split.
        final boolean supportDivide = WindowCompat.isInSplitScreenMode();
        int orientation = mContext.getScreenOrientation();
        // This instance is passed as the click listener, so onClick below handles the alert's
        // buttons.
        showAlert(DialogConstants.checkListener, 0, 0, getDialogName(), DialogConstants.items,
                app.talnoren.ui.EventType.DELETE, extras, 0, 0, 0, false, !supportDivide, !supportDivide,
                orientation, Integer.MIN_VALUE,
                0, 0, android.R.string.cancel, R.string.delete_screenshot, 0, this,
                1);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // Only the neutral button starts a delete; other buttons fall through to the dismiss
        // below.
        if (which == DialogInterface.BUTTON_NEUTRAL) {
            mContext.playDeleteSound();
            mContext.sendEmptyMessage(ScreenshotMessage.GLOBAL_DELETE.getCode());
            final EventRecorder eventRecorder = mContext.getEventSession();
            // The statistic is recorded only when both an event session and the dialog still
            // exist.
            if (eventRecorder != null) {
                final Dialog2 screenshotDialog = findDialog();
                if (screenshotDialog != null) {
                    final ConcurrentBundle extras = screenshotDialog.getExtraData();
                    final String type= (String)extras.get("ActionType");
                    EventParams params = new EventParams();
                    params.put("Confirm", type);
                    eventRecorder.addEvent(EventType.DELETE,params);
                }
            }
        }
        // Runs for every button, so the alert closes whether or not a delete was sent.
        dismissDialog();
    }

    @Override
    protected String getDialogName() {
        return "Delete";
    }

    @Override
    protected void onUIShow(final ConcurrentBundle data) {
        super.onUIShow(data);
        if (needShow()) {
            showUI(data);
        }
    }

    /**
     * Null data maps to DEFAULT; otherwise the value stored under "EditUpdate" is returned, or
     * null when that key is absent.
     */
    private ReportEvent getCmdUpdate(final ConcurrentBundle data) {
        if (data == null) {
            return ReportEvent.DEFAULT;
        }
        return (ReportEvent) data.get("EditUpdate");
    }

    @Override
    protected void onUIUpdate(final ConcurrentBundle data) {
        super.onUIUpdate(data);
        final ReportEvent reportEvent = getCmdUpdate(data);
        // Only REPORT_CLOSE is acted on; any other update leaves the alert open.
        if (ReportEvent.REPORT_CLOSE == reportEvent) {
            final ConcurrentBundle updates = (data != null) ? data : new ConcurrentBundle();
            updates.put("UpdateDialog", findDialog());
            updates.put("UpdateContent", reportEvent);
            SharedData shareddata = mContext.getSharedData();
            if (null != shareddata) {
                // The need-clear flag is set before updateContent, so the content update sees it
                // already false.
                shareddata.setNeedClear(false);
            }
            mContext.updateContent(updates);
            dismissDialog();
        }
    }

    @Override
    public String getClassName() {
        return "UIDelete";
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_DELETE_SHOW.ordinal();
    }
}
