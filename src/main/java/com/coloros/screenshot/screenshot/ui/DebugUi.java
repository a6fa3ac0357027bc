/*
 * Shows a debug dialog that takes no touches and pushes long-shot diagnostics into its DebugView.
 * onUIShow opens the dialog only when it is not already showing. onUIUpdate reads a NotifyType
 * under "DebugUpdate" and either copies scroll points or the stitch scroll and shot rectangles
 * into the view. Each notify path returns early when the bundle, the dialog, the DebugView or its
 * payload is missing.
 */
package com.coloros.screenshot.screenshot.ui;

import app.talnoren.ui.EventType;
import app.event.NotifyType;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.talnoren.ui.ViewFinder;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.widget.DebugView;
import com.lanmenix.talnoren.R;

import app.edit.EditList;

import java.util.List;

public class DebugUi extends ScreenshotUI {

    private void showUI(ConcurrentBundle extra) {
        final int orientation = mContext.getScreenOrientation();
        showActivity(DialogConstants.checkListener, R.layout.debug,
                2, getDialogName(), DialogConstants.items,
                EventType.DEBUG, extra, 0, 0, 0,
                false, false, false, orientation,
                -2147483624, 0, false,
                false, DialogConstants.stateListener,
                DialogConstants.windowListener, DialogConstants.showListener);
    }

    public DebugUi(ScreenshotContext context, String name) {
        super(context, name);
    }

    /**
     * Keeps a repeated show request from opening a second debug dialog.
     */
    private boolean needShow() {
        return (!isShowing());
    }

    private void notifyScroll(ConcurrentBundle bundle) {
        AppLog.logVerbose(LogCategory.DEBUG, TAG,"notifyScroll : " + bundle);
        if (bundle == null) {
            return;
        }
        ViewFinder dialog = findDialog();
        if (dialog == null) {
            return;
        }
        DebugView debug = (DebugView) dialog.onFindViewById(R.id.debug);
        if (debug == null) {
            return;
        }
        // The list is passed to the view as is, with no element type check.
        List points = (List) bundle.get("PointScroll");
        if (points != null) {
            debug.setScrollPoints(points);
        }
    }

    private void notifyStitch(ConcurrentBundle bundle) {
        AppLog.logVerbose(LogCategory.DEBUG, TAG,"notifyStitch : " + bundle);
        if (bundle == null) {
            return;
        }
        ViewFinder dialog = findDialog();
        if (dialog == null) {
            return;
        }
        DebugView debug = (DebugView) dialog.onFindViewById(R.id.debug);
        if (debug == null) {
            return;
        }
        // Only the stitch's scroll rect and current shot rect reach the view.
        EditList stitch = (EditList) bundle.get("RectStitch");
        if (stitch != null) {
            debug.setScrollRect(stitch.getScrollRect());
            debug.setShotRect(stitch.getCurrShotRect());
        }
    }

    @Override
    public String getClassName() {
        return "UIDebug";
    }

    @Override
    protected String getDialogName() {
        return "Debug";
    }

    @Override
    protected int getMessage() {
        return ScreenshotUiEvent.SCREENSHOT_DEBUG_SHOW.ordinal();
    }

    @Override
    public boolean isTouchable() {
        // Returns false for this debug UI.
        return false;
    }

    @Override
    protected void onUIShow(ConcurrentBundle extra) {
        super.onUIShow(extra);
        if (needShow()) {
            showUI(extra);
        }
    }

    @Override
    protected void onUIUpdate(ConcurrentBundle extra) {
        super.onUIUpdate(extra);
        if (extra == null) {
            return;
        }
        // The bundle must carry a NotifyType under DebugUpdate: switching on a null enum throws
        // NullPointerException; types other than scroll and stitch are ignored.
        NotifyType type = (NotifyType) extra.get("DebugUpdate");
        switch (type) {
            case NOTIFY_SCROLL:
                notifyScroll(extra);
                break;
            case NOTIFY_STITCH:
                notifyStitch(extra);
                break;
            default:
                break;
        }
    }

}
