/*
 * Popup variant of CustomDialog that, after the base preparation, copies the params' width,
 * height, x, y and gravity directly into the window layout params.
 */
package com.coloros.screenshot.ui.dialog;

import android.view.WindowManager;

public class MyPopupDialog extends CustomDialog {
    @Override
    public void onPrepare(DialogParams dialogParams, WindowManager.LayoutParams layoutParams, int i) {
        // Runs first, so the five assignments below override whatever the base class set for those
        // fields.
        super.onPrepare(dialogParams, layoutParams, i);

        layoutParams.width = dialogParams.getWidth();
        layoutParams.height = dialogParams.getHeight();
        layoutParams.x = dialogParams.getX();
        layoutParams.y = dialogParams.getY();
        layoutParams.gravity = dialogParams.getGravity();
    }

    public MyPopupDialog(DialogManager dialogManager, DialogParams dialogParams) {
        super(dialogManager, dialogParams.getHost());
    }

    @Override
    public String getClassName() {
        return "MyPopupDialog";
    }
}
