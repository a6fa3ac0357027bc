/*
 * Waits for a long screenshot save to finish, then hands over to the done state. A close report
 * applies the dialog flag and switches to CLOSE. A preview report with SaveFinish true detaches
 * listeners from the long screenshot preview and switches to DONE. It then marks the same bundle
 * as coming from edit, resets AnimController flags, clears the to-close flag and posts
 * LONGSHOT_DONE with that bundle. Other report types are ignored.
 */
package com.coloros.screenshot.screenshot.state;

import android.view.ViewGroup;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.lanmenix.talnoren.R;

import app.event.ReportEvent;
import longshot.view.LongshotView;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class SaveState2 extends BaseScreenState {
    public SaveState2(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    public void onDispatch(ConcurrentBundle event) {
        if (event == null) return;
        ReportEvent type = (ReportEvent) event.get("UpdateContent");
        type = (type != null) ? type : ReportEvent.DEFAULT;
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + type);
        switch (type) {
            case REPORT_CLOSE:
                onCloseReported(event);
                break;
            case REPORT_PREVIEW:
                onPreviewReported(event);
                break;
        }
    }

    @Override
    public String getClassName() {
        return "StateSave";
    }

    private void onCloseReported(final ConcurrentBundle data) {
        applyDialogFlag(true);
        context.changeState(ScreenshotState.CLOSE);
    }

    private void onPreviewReported(final ConcurrentBundle data) {
        boolean saved = ShotUtils.asBoolean(data.get("SaveFinish"), false);
        // Preview reports that arrive before the save finishes leave the state unchanged.
        if (!saved) return;

        Dialog2 dialog = (Dialog2) data.get("UpdateDialog");
        if (dialog == null) return;

        ViewGroup layout = (ViewGroup) dialog.onFindViewById(R.id.longshot_layout_auto);
        if (layout == null) return;

        LongshotView preview = (LongshotView) layout.findViewById(R.id.longshot_preview);
        if (preview != null) {
            // Scroll and cut listeners are cleared so the long screenshot view stops reporting to
            // the editing flow.
            preview.setOnScrollListener(null);
            preview.setCutPositionChangedListener(null);
        }

        // The switch to DONE happens before LONGSHOT_DONE is posted.
        context.changeState(ScreenshotState.DONE);
        // The incoming bundle itself is reused as the LONGSHOT_DONE payload, so its existing
        // entries such as UpdateDialog travel with these added keys.
        data.put("ActionType", "Longshot");
        data.put("FromEdit", Boolean.TRUE);
        data.put("EditEnterLongshot", Boolean.TRUE);
        AnimController.getInstance().init();
        AnimController.getInstance().setTargetStarted(false);
        AnimController.getInstance().setSourceAnimEnd(false);
        AnimController.getInstance().setTargetStarted(false);
        context.setToClose(false);

        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "switch to UILongshoutDone");
        // The delay is 0, so the message is queued rather than handled inline.
        context.sendMessageDelayed(ScreenshotMessage.LONGSHOT_DONE.getCode(), data, 0);
    }
}
