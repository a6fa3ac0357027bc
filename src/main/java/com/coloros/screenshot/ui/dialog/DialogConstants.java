/*
 * Interface constants, all null, for a string list and four listener slots of the same types that
 * DialogParams stores.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.DialogInterface;

import java.util.List;

public interface DialogConstants {
    List<String> items = null;
    Dialog2.DismissListener checkListener = null;
    Dialog2.KeyListener stateListener = null;
    Dialog2.DialogLifecycle windowListener = null;
    DialogInterface.OnShowListener showListener = null;
}
