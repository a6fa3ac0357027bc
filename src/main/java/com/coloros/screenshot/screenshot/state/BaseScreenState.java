/*
 * Base for screenshot UI states that share a context's dialog manager and resources, which are
 * read once when the state is built. Event handling passes only ScreenshotState handlers to
 * consumeEvent. The default dispatch reacts only to a close report, by stopping the context.
 */
package com.coloros.screenshot.screenshot.state;

import android.content.res.Resources;

import state.BaseState;
import state.StateEventHandler;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.dialog.Dialog2;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.event.ReportEvent;

public abstract class BaseScreenState extends BaseState<ScreenshotContext> {
    protected DialogManager dialogManager;
    protected Resources resources;

    /**
     * Dialog manager and resources are taken from the context only here, so later changes to the
     * context's values do not reach this state.
     */
    public BaseScreenState(ScreenshotContext screenshotContext, String str) {
        super(screenshotContext, str);
        this.dialogManager = screenshotContext.getDialogManager();
        this.resources = screenshotContext.getResources();
    }

    @Override
    public boolean handleEvent(StateEventHandler stateEventHandler) {
        // Any other handler type is reported as not handled by returning false.
        if (stateEventHandler instanceof ScreenshotState) {
            return consumeEvent((ScreenshotState) stateEventHandler);
        }
        return false;
    }

    @Override
    protected void onDispatch(ConcurrentBundle blob) {
        // A missing "UpdateContent" entry falls back to DEFAULT, which this base version ignores.
        if (blob == null) {
            return;
        }
        ReportEvent reportEvent = (ReportEvent) blob.get("UpdateContent");
        if (reportEvent == null) {
            reportEvent = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, this.tag, "onUpdate " + reportEvent);
        if (reportEvent == ReportEvent.REPORT_CLOSE) {
            this.context.stop(0, true);
        }
    }

    protected void applyDialogFlag(boolean isLaunchedByLongShot) {
        this.dialogManager.setAutoFinish(isLaunchedByLongShot);
    }

    protected Dialog2 findDialog(String str) {
        return this.dialogManager.findByName(str);
    }

    /**
     * Releases the incoming state and always reports the event as consumed; subclasses may
     * override this.
     */
    protected boolean consumeEvent(ScreenshotState screenshotState) {
        screenshotState.release();
        return true;
    }
}
