/*
 * Handles dispatches in the editing state. The bundle's "UpdateContent" event selects closing,
 * refreshing the editor, reloading the options menu, or forwarding a click-state reset to
 * ScreenshotState.MAIN. On an edit event the context's edit launcher updates its photo and moves
 * to the CLIP page, and the options menu is shown with this object hiding the shot and noshot
 * items. No item-click listener is set here.
 */
package com.coloros.screenshot.screenshot.state;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.coloros.screenshot.ui.dialog.Dialog2;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.widget.BaseMenu;
import com.coloros.screenshot.ui.widget.MenuLayout;
import com.oppo.cobox.dataset.Solution;
import com.oppo.photoeditor.fragment.FragmentLauncher;
import com.lanmenix.talnoren.R;
import app.event.ReportEvent;

public class StateEdit extends BaseScreenState implements BaseMenu.OnPrepareMenuListener {
    public StateEdit(ScreenshotContext context, String tag) {
        super(context, tag);
    }

    private void onClose(ConcurrentBundle bundle) {
        context.stop(0, true);
    }

    private void onEdit(ConcurrentBundle bundle) {
        // Without an "UpdateDialog" the method returns before the edit launcher is touched.
        Dialog2 updateDialog = (Dialog2) bundle.get("UpdateDialog");

        if (updateDialog == null) {
            return;
        }
        FragmentLauncher editLauncher = context.getEditLauncher();
        // Update the picture in the editor and switch to the clipping page
        if(editLauncher != null){
            editLauncher.updatePhoto();
            editLauncher.changePage(Solution.Type.CLIP);
        }

        MenuLayout menuLayout = updateDialog.onFindViewById(R.id.menu);
        if (menuLayout != null) {
            BaseMenu options = menuLayout.findViewById(R.id.options);
            if (options != null) {
                options.setOnPrepareMenuListener(this);
                options.update(R.menu.options);
                options.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Reloads the options menu found directly on the dialog, without registering a prepare
     * listener; it does nothing if the dialog or the options view is missing.
     */
    private void onSupport(ConcurrentBundle bundle) {
        Dialog2 updateDialog = (Dialog2) bundle.get("UpdateDialog");

        if (updateDialog == null) {
            return;
        }

        final BaseMenu options = updateDialog.onFindViewById(R.id.options);

        if (options != null) {
            options.update(R.menu.options);
        }
    }

    @Override
    public void onPrepareMenu(Menu menu) {
        MenuItem shot = menu.findItem(R.id.shot);
        if (shot != null) {
            shot.setVisible(false);
        }

        MenuItem noshot = menu.findItem(R.id.noshot);
        if (noshot != null) {
            noshot.setVisible(false);
        }
    }

    @Override
    public void onDispatch(ConcurrentBundle bundle) {
        if (bundle == null) {
            return;
        }

        // A missing event becomes DEFAULT, and DEFAULT or any unlisted event is ignored.
        ReportEvent content = (ReportEvent) bundle.get("UpdateContent");

        if (content == null) {
            content = ReportEvent.DEFAULT;
        }
        AppLog.logVerbose(AppLog.LogCategory.UI, tag, "onUpdate " + content);



        switch (content) {
            case REPORT_CLOSE:
                onClose(bundle);
                break;
            case REPORT_EDIT:
                onEdit(bundle);
                break;
            case REPORT_SUPPORT:
                onSupport(bundle);
                break;
            case REPORT_RESET_CLICK_STATE:
                // The reset is handed, with the same bundle, to the MAIN state instead of being
                // handled here.
                ScreenshotState.MAIN.update(bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public String getClassName() {
        return "StateEdit";
    }
}
