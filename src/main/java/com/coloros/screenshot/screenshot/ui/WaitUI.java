package com.coloros.screenshot.screenshot.ui;

import app.talnoren.ui.EventType;
import android.os.Handler;
import android.os.PowerManager;

import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.lanmenix.talnoren.R;
import app.event.ReportEvent;
import app.feature.FeatureFlag;
import thread.AppThreads;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

/**
 * UI layer that displays a waiting dialog during screenshot processing.
 * When FeatureFlag.WAIT_TIMEOUT_KILLSELF is enabled, a timeout runs
 * 60 seconds after the dialog is requested unless it is dismissed first.
 * Extends ScreenshotUI and implements Dialog2.DismissListener and Runnable.
 */
public class WaitUI extends ScreenshotUI implements Dialog2.DismissListener, Runnable {

    /**
     * Null unless WAIT_TIMEOUT_KILLSELF is enabled. That disables the timeout entirely.
     */
    private final Handler handler;

    /**
     * Constructs a new WaitUI instance.
     */
    public WaitUI(ScreenshotContext context, String className) {
        super(context, className);
        if (FeatureFlag.WAIT_TIMEOUT_KILLSELF.isEnabled()) {
            handler = AppThreads.MAIN.getHandler();
        } else {
            handler = null;
        }
    }

    private ReportEvent getCmdUpdate(ConcurrentBundle extraData) {
        return extraData == null ? ReportEvent.DEFAULT : (ReportEvent) extraData.get("EditUpdate");
    }

    /**
     * Skips the dialog if it is already up, if closing is pending, or if the screen is off. With
     * no PowerManager available, the screen is treated as on.
     */
    private boolean needShow() {
        if (isShowing()) {
            return false;
        }
        if (mContext.isToClose()) {
            return false;
        }
        PowerManager pm = mContext.getPowerManager();
        return pm == null || pm.isScreenOn();
    }

    private void showUI(ConcurrentBundle extraData) {
        final int orientation = mContext.getScreenOrientation();

        int message = 0;
        if (extraData != null) {
            message = ShotUtils.asInt(extraData.get("WaitMessage"), 0);
        }
        // A missing or zero "WaitMessage" falls back to the default wait text.
        if (message == 0) {
            message = R.string.wait;
        }

        showWaiting(this, 0, 0, getDialogName(),
                DialogConstants.items, EventType.WAIT, extraData, 0, 0, 0,
                false, false, false, orientation, Integer.MIN_VALUE,
                0, message);
    }

    @Override
    public void onDialogDismiss() {
        Handler h = handler;
        if (h != null) {
            // Cancels the pending timeout so a dismissed wait dialog does not end the process.
            h.removeCallbacks(this);
        }
    }

    @Override
    protected void onUIShow(ConcurrentBundle extraData) {
        super.onUIShow(extraData);
        if (needShow()) {
            showUI(extraData);
        }
        // The timer restarts on every show request, even when needShow skips the dialog. It fires
        // 60000 ms, or 60 s, after the latest request.
        Handler h = handler;
        if (h != null) {
            h.removeCallbacks(this);
            handler.postDelayed(this, 60000);
        }
    }

    /**
     * Processes state update events from the model layer.
     * Handles the REPORT_CLOSE event by forwarding it to the Dialog2
     * for rendering, after passing false to SharedData.setNeedClear().
     *
     * {@inheritDoc}
     */
    @Override
    protected void onUIUpdate(ConcurrentBundle extraData) {
        super.onUIUpdate(extraData);
        ReportEvent event = getCmdUpdate(extraData);
        // Only REPORT_CLOSE is forwarded. Every other event is ignored here.
        if (ReportEvent.REPORT_CLOSE == event) {
            if (extraData == null) {
                extraData = new ConcurrentBundle();
            }
            extraData.put("UpdateDialog", findDialog());
            extraData.put("UpdateContent", event);
            SharedData data = mContext.getSharedData();
            if (data != null) {
                // The need-clear flag is turned off before the close content is delivered.
                data.setNeedClear(false);
            }
            mContext.updateContent(extraData);
        }
    }

    /**
     * Returns the class name identifier for this UI component.
     *
     * @return "UIWait"
     */
    @Override
    public String getClassName() {
        return "UIWait";
    }

    /**
     * Returns the dialog name identifier for this UI view.
     *
     * @return "Wait"
     */
    @Override
    protected String getDialogName() {
        return "Wait";
    }

    /**
     * Returns the message code that triggers this UI.
     *
     * @return ScreenshotUiEvent.SCREENSHOT_WAIT_SHOW ordinal
     */
    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_WAIT_SHOW.ordinal();
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    /**
     * Timeout handler, posted only when FeatureFlag.WAIT_TIMEOUT_KILLSELF
     * is enabled.
     */
    @Override
    public void run() {
        // Runs on the main handler when the wait outlasts the timeout, and ends the whole process.
        ShotUtils.killCurrentProcess();
    }
}
