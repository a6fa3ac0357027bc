/*
 * Minimal dispatch state. The bundle's "UpdateContent" event either stops the context through the
 * overridable onClose or reloads the options menu of the bundle's "UpdateDialog". Every other
 * event is ignored, including a missing one, which is mapped to DEFAULT.
 */
package com.coloros.screenshot.screenshot.state;

import com.coloros.screenshot.ui.dialog.Dialog2;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.event.ReportEvent;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.lanmenix.talnoren.R;

public class StateNone extends BaseScreenState {
    public StateNone(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    @Override
    public String getClassName() {
        return "StateNone";
    }

    /**
     * Protected so subclasses can change the stop call; this version passes 0 and true, while
     * StateNoneQuiet passes false.
     */
    protected void onClose(ConcurrentBundle bundle) {
        context.stop(0, true);
    }

    /**
     * Does nothing when the bundle lacks "UpdateDialog" or the dialog has no options view.
     */
    private void onSupport(ConcurrentBundle bundle) {
        final Dialog2 updateDialog = (Dialog2) bundle.get("UpdateDialog");
        if (updateDialog == null) {
            return;
        }
        final BaseMenu options = updateDialog.onFindViewById(R.id.options);

        if (options != null) {
            options.update(R.menu.options);
        }
    }

    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        if (bundle == null) {
            return;
        }

        ReportEvent content = (ReportEvent) bundle.get("UpdateContent");
        if (content == null) {
            content = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + content);

        switch (content) {
            case REPORT_CLOSE:
                onClose(bundle);
                break;
            case REPORT_SUPPORT:
                onSupport(bundle);
                break;
            default:
                break;
        }
    }
}
