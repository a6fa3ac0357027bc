/*
 * Adapts a support-library AlertDialog to the Dialog2 contract, sharing the common show, hide and
 * dismiss logic with a DialogDelegate. It passes itself to that delegate both as the wrapped
 * dialog and as the callback target. A cancel from the alert goes to dismiss(). The delegate then
 * consults its interceptor and calls back onDismiss, which dismisses the alert, and the alert's
 * dismiss listener finally calls the delegate's onStop. Volume key events become volume steps for
 * the delegate's key listener, and window reads and writes fall back quietly when the alert has no
 * window.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

import color.support.v7.app.AlertDialog;

import com.lanmenix.talnoren.R;

public class AlertDialogWrapper implements Dialog2, DialogDelegate.DialogCallbacks {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("MyAlertDialog");

    private final AlertDialog alert;
    private final DialogDelegate delegate;
    /**
     * True from startHide until the next startShow, onCancel or onDismiss; isHiding reports it.
     */
    private boolean dismissing = false;

    public AlertDialogWrapper(DialogManager manager, final DialogParams params) {
        // The message and the neutral and negative button texts come from params getters, and both
        // buttons share params.getClickListener().
        alert = new AlertDialog.Builder(
                ShotUtils.wrapThemeContext(manager.getContext(), R.style.DialogTheme_Custom_Alert))
                .setMessage(params.getExtraRes())
                .setNeutralButton(params.getExitAnim(), params.getClickListener())
                .setNegativeButton(params.getEnterAnim(), params.getClickListener())
                .create();

        delegate = new DialogDelegate(manager, params.getHost(), this, this);

        // Must follow the assignment above: onCreate logs describe(), which prints this wrapper's
        // toString, and toString reads delegate.getName().
        delegate.onCreate();

        alert.setOnDismissListener(di -> onDismissed(di));
        alert.setOnCancelListener(di -> onCancelled(di));
        alert.setOnKeyListener((di, keyCode, event) -> onKey(di, keyCode, event));
    }

    private boolean onKey(DialogInterface di, int keyCode, KeyEvent event) {
        final int action = event.getAction();
        // Only down and up actions are routed; any other action returns false, so the alert's own
        // key handling runs.
        if (action == KeyEvent.ACTION_DOWN) {
            return onKeyDown(keyCode, event);
        }
        if (action == KeyEvent.ACTION_UP) {
            return onKeyUp(keyCode, event);
        }
        return false;
    }

    @Override
    public LayoutParams getAttributes() {
        // Without a window a new LayoutParams is returned, so edits made to it are lost because
        // setAttributes then does nothing.
        return alert.getWindow() != null ? alert.getWindow().getAttributes() : new LayoutParams();
    }

    @Override
    public void onCancel() {
        alert.cancel();
        dismissing = false;
    }

    @Override
    public void onDismiss() {
        alert.dismiss();
        dismissing = false;
    }

    @Override
    public void setAttributes(LayoutParams attrs) {
        if (alert.getWindow() != null) {
            alert.getWindow().setAttributes(attrs);
        }
    }

    @Override
    public void startHide() {
        delegate.startHide();
        dismissing = true;
    }

    @Override
    public void startShow(DialogParams params) {
        delegate.startShow(params);
        dismissing = false;
    }

    @Override
    public String toString() {
        return getClassName() + ":" + getName() + ":" + String.format("0x%08x", this.hashCode());
    }

    private void onDismissed(final DialogInterface dialog) {
        delegate.onStop();
    }

    /**
     * Cancelling through the alert ends in dismiss(), so cancel and dismiss share the delegate's
     * interceptor and the dismissal path that follows it.
     */
    private void onCancelled(final DialogInterface dialog) {
        dismiss();
    }

    private boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;
        // Either volume key counts, and the && below short-circuits, so the delegate is asked only
        // for volume keys; on key down both keys go to onKeyVolumeDown.
        handle |= keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        return handle && delegate.onKeyVolumeDown(keyCode, event);
    }

    private boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handle = false;
        handle |= keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN;
        return handle && delegate.onKeyVolumeUp(keyCode, event);
    }

    @Override
    public void dismiss() {
        delegate.dismiss();
    }

    @Override
    public String getClassName() {
        return "MyAlertDialog";
    }

    @Override
    public View getDecorView() {
        return alert.getWindow() != null ? alert.getWindow().getDecorView() : null;
    }

    @Override
    public ConcurrentBundle getExtraData() {
        return delegate.getExtraData();
    }

    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public void hide() {
        alert.hide();
    }

    @Override
    public boolean isHiding() {
        return dismissing;
    }

    @Override
    public boolean isShowing() {
        return alert.isShowing();
    }

    @Override
    public View onFindViewById(int id) {
        return alert.findViewById(id);
    }

    @Override
    public void onPrepare(DialogParams params, LayoutParams attrs, int windowId) {
        delegate.onPrepare(params, attrs, windowId);
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {

    }

    @Override
    public void setCancelOnOutside(boolean cancel) {
        alert.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setCancelable(boolean cancelable) {
        alert.setCancelable(cancelable);
    }

    @Override
    public void setContentView(int layoutResId) {
        alert.setContentView(layoutResId);
    }

    @Override
    public void setExtraData(ConcurrentBundle bundle) {
        delegate.setExtraData(bundle);
    }

    @Override
    public void setName(String name) {
        delegate.setName(name);
    }

    @Override
    public void show() {
        alert.show();
    }
}
