/*
 * A concrete CustomDialog that takes its host marker from DialogParams. When prepared, it takes
 * its lifecycle listener and show listener from the same params.
 */
package com.coloros.screenshot.ui.dialog;

import android.view.WindowManager;

public class MyActivityDialog extends CustomDialog {

    @Override
    public String getClassName() {
        return "MyActivityDialog";
    }

    public MyActivityDialog(DialogManager manager, DialogParams params) {
        super(manager, params.getHost());
    }

    @Override
    public void onPrepare(DialogParams params, WindowManager.LayoutParams lp, int theme) {
        super.onPrepare(params, lp, theme);
        setLifeCycleListner(params.getWindowListener());
        setOnShowListener(params.getShowListener());
    }
}
