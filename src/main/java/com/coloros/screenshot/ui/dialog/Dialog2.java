/*
 * Contract shared by the dialog windows and their delegate, plus the listener interfaces that
 * dialog parameters hand to a shown dialog.
 */
package com.coloros.screenshot.ui.dialog;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import app.log.ConcurrentBundle;
import app.log.NameProvider;
import app.talnoren.ui.ViewFinder;

public interface Dialog2 extends NameProvider, ViewFinder, DialogConstants {

    void dismiss();

    LayoutParams getAttributes();

    View getDecorView();

    ConcurrentBundle getExtraData();

    String getName();

    void hide();

    boolean isHiding();

    boolean isShowing();

    void onPrepare(DialogParams params, LayoutParams attrs, int windowId);

    void setAttributes(LayoutParams attrs);

    void setContentView(int layoutResId);

    void setExtraData(ConcurrentBundle extras);

    void setName(String name);

    void show();

    void startHide();

    void startShow(DialogParams params);

    interface DialogLifecycle {
        void onDialogCreate();

        void onDialogStart();

        void onDialogResume();

        void onDialogPause();

        void onDialogStop();

        void onDialogDestroy();
    }

    /**
     * onAdjustVolume receives -1 or +1 from DialogDelegate, and its result becomes the key
     * handler's result.
     */
    interface KeyListener {
        boolean onBackPressed();

        boolean onAdjustVolume(int direction);
    }

    /**
     * Returning true from an intercept method stops that cancel or dismiss; onDialogDismiss runs
     * only when a dismissal goes ahead.
     */
    interface DismissListener {
        boolean onInterceptCancel();

        boolean onInterceptDismiss();

        void onDialogDismiss();
    }

    /**
     * Called by DialogDelegate after the window is shown or hidden.
     */
    interface VisibilityListener {
        void onDialogShow(Dialog2 dialog);

        void onDialogHide(Dialog2 dialog);
    }
}
