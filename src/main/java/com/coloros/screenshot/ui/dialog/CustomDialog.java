/*
 * Puts a DialogDelegate in front of BaseDialog. The public cancel, dismiss, show, hide, naming and
 * extra-data calls go to the delegate, which receives this dialog as its callbacks. onCancel and
 * onDismiss are the only paths here to BaseDialog's own cancel and dismiss, which the final
 * overrides otherwise hide. Back and volume keys go to the delegate first, and window parameters
 * are read and written through the BaseDialogWindow.
 */
package com.coloros.screenshot.ui.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import app.log.ConcurrentBundle;

import com.coloros.screenshot.common.core.ComponentMarker;
import com.lanmenix.talnoren.R;

public abstract class CustomDialog extends BaseDialog implements Dialog2, DialogDelegate.DialogCallbacks {

    private final DialogDelegate mDelegate;

    /**
     * BaseDialog's constructor runs before mDelegate is assigned, so getClassName must not depend
     * on the delegate.
     */
    public CustomDialog(DialogManager dialogManager, ComponentMarker name) {
        super(dialogManager.getContext(), R.style.DialogTheme);
        mDelegate = new DialogDelegate(dialogManager, name, this, this);
    }

    @Override
    public void onBackPressed() {
        // An unhandled back press falls to BaseDialog, whose cancel() call lands back in this
        // class's cancel and therefore in the delegate.
        if (!mDelegate.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are answered by the delegate's result alone and never reach BaseDialog's
        // back handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return mDelegate.onKeyVolumeDown(keyCode, event);
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return mDelegate.onKeyVolumeUp(keyCode, event);
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onStop() {
        // BaseDialog calls onStop from dismissDialog after the view is removed; the delegate is
        // told after the base step.
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    public final void setAttributes(WindowManager.LayoutParams params) {
        getWindow().updateWindowParams(params);
    }

    public final void setWindowAnimations(int resId) {
        BaseDialogWindow win = getWindow();
        // Read-modify-write: only windowAnimations changes, and every other window param is
        // written back unchanged.
        WindowManager.LayoutParams p = win.getWindowParams();
        p.windowAnimations = resId;
        win.updateWindowParams(p);
    }

    @Override
    public String toString() {
        // The hash code is printed as eight hex digits; for example, a hashCode of 255 prints as
        // 0x000000ff.
        return getClassName() + ":" + getName() + ":"
                + String.format("0x%08x", hashCode());
    }

    @Override
    public final void cancel() {
        mDelegate.cancel();
    }

    @Override
    public final void dismiss() {
        mDelegate.dismiss();
    }

    public final void doCancel() {

    }

    public final void doDismiss() {

    }

    @Override
    public final WindowManager.LayoutParams getAttributes() {
        return getWindow().getWindowParams();
    }

    public ClassLoader getClassLoader() {
        return getContext().getClassLoader();
    }

    @Override
    public abstract String getClassName();

    @Override
    public final View getDecorView() {
        return getWindow().getContentView();
    }

    public final DialogManager getDialogManager() {
        return mDelegate.getManager();
    }

    @Override
    public final ConcurrentBundle getExtraData() {
        return mDelegate.getExtraData();
    }

    @Override
    public final String getName() {
        return mDelegate.getName();
    }

    @Override
    public final void onCancel() {
        // BaseDialog.cancel fires the cancel message and then calls the virtual dismiss(), which
        // reaches this class's dismiss and so the delegate.
        super.cancel();
    }

    @Override
    public final void onDismiss() {
        // Runs dismissDialog directly on the handler's looper, or posts it there from other
        // threads.
        super.dismiss();
    }

    @Override
    public final View onFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void onPrepare(DialogParams params, WindowManager.LayoutParams lp, int theme) {
        mDelegate.onPrepare(params, lp, theme);
    }

    @Override
    public final void setExtraData(ConcurrentBundle extra) {
        mDelegate.setExtraData(extra);
    }

    @Override
    public final void setName(String name) {
        mDelegate.setName(name);
    }

    @Override
    public final void startHide() {
        mDelegate.startHide();
    }

    @Override
    public final void startShow(DialogParams params) {
        mDelegate.startShow(params);
    }

}
