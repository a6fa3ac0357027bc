/*
 * Handles the saving phase, in which only REPORT_PREVIEW and REPORT_CLOSE have any effect. A
 * preview report with "SaveFinish" set moves the machine to DONE and then sends the same bundle
 * back to the context, rewritten as a REPORT_DONE for the Longshot dialog. A close report sets the
 * dialog flag and moves to CLOSE.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.picture.PreviewPicture;
import com.coloros.screenshot.ui.widget.PictureLayout;
import com.lanmenix.talnoren.R;
import app.event.ReportEvent;
import app.talnoren.ui.ViewFinder;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class SaveState extends BaseScreenState {
    public SaveState(ScreenshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateSave";
    }

    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        if (bundle == null) {
            return;
        }
        ReportEvent event = (ReportEvent) bundle.get("UpdateContent");
        if (event == null) {
            event = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(LogCategory.UI, tag, "onUpdate " + event);
        switch (event) {
            case REPORT_PREVIEW:
                handleSaveFinish(bundle);
            break;
            case REPORT_CLOSE:
                handleClose(bundle);
            break;
            default:
        }
    }

    /**
     * Passes true to applyDialogFlag, whereas RollState.handleClose passes false.
     */
    private void handleClose(ConcurrentBundle bundle) {
        applyDialogFlag(true);
        context.changeState(ScreenshotState.CLOSE);
    }

    /**
     * Reports without "SaveFinish" set to true are ignored. The preview's scroll listener is
     * detached before leaving, so the finished picture no longer calls back into this state.
     */
    private void handleSaveFinish(ConcurrentBundle bundle) {
        if (!ShotUtils.asBoolean(bundle.get("SaveFinish"), false)) {
            return;
        }
        ViewFinder dialog = (Dialog2) bundle.get("UpdateDialog");
        if (dialog == null) {
            return;
        }
        PictureLayout layout = (PictureLayout) dialog.onFindViewById(R.id.layout);
        if (layout == null) {
            return;
        }
        PreviewPicture preview = (PreviewPicture) layout.findPictureById(R.id.preview);
        if (preview != null) {
            preview.setOnScrollListener(null);
        }
        // The state changes to DONE before updateContent, so the rewritten bundle reaches the DONE
        // state. The incoming bundle is changed in place, and its UpdateDialog is replaced by the
        // Longshot dialog.
        context.changeState(ScreenshotState.DONE);
        bundle.put("ActionType", "Longshot");
        bundle.put("UpdateDialog", findDialog("Longshot"));
        bundle.put("UpdateContent", ReportEvent.REPORT_DONE);
        bundle.put("UpdateLayout", R.layout.longshot);
        context.updateContent(bundle);
    }
}
