/*
 * Names each kind of dialog window and builds a new dialog of the matching class from the manager
 * and params. UNKNOWN, like any unmatched value, yields null, which DialogManager treats as
 * nothing to show.
 */
package com.coloros.screenshot.ui.dialog;

public enum DialogType {
    ACTIVITY,
    ALERT,
    POPUP,
    WAIT,
    PANEL,
    UNKNOWN;

    public Dialog2 create(DialogManager parent, DialogParams params) {
        switch (this) {
            case ACTIVITY:
                return new MyActivityDialog(parent, params);
            case ALERT:
                return new AlertDialogWrapper(parent, params);
            case POPUP:
                return new MyPopupDialog(parent, params);
            case WAIT:
                return new MyWaitDialog(parent, params);
            case PANEL:
                return new MyPanelDialog(parent, params);
            case UNKNOWN:
            default:
                return null;
        }
    }

}
