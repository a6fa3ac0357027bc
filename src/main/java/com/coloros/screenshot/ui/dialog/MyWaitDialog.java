/*
 * Spinner wait dialog that sends cancel, dismiss, show, hide, preparation and volume keys through
 * a DialogDelegate. Only onCancel and onDismiss reach the superclass cancel and dismiss.
 * Preparation loads the message string resource from the params and shows it as both message and
 * title. mIsHiding records whether startHide was the last show or hide step.
 */
package com.coloros.screenshot.ui.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.calvofen.support.dialog.app.ColorRotatingSpinnerDialog;
import com.lanmenix.talnoren.R;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;

public class MyWaitDialog extends ColorRotatingSpinnerDialog implements Dialog2, DialogDelegate.DialogCallbacks {
    private final DialogDelegate mDelegate;
    /**
     * Set by startHide, and cleared by startShow, onCancel and onDismiss.
     */
    private boolean mIsHiding = false;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("MyWaitDialog");

    public final void doCancel() {
    }

    public final void doDismiss() {
    }

    public MyWaitDialog(DialogManager dialogManager, DialogParams dialogParams) {
        super(ShotUtils.wrapThemeContext(dialogManager.getContext(), R.style.DialogTheme_Wait), 0);

        mDelegate = new DialogDelegate(dialogManager, dialogParams.getHost(), this, this);
    }

    @Override
    public void onCancel() {
        // this.cancel() is routed to the delegate, so the real superclass cancel happens only
        // here, and onDismiss works the same way.
        super.cancel();
        mIsHiding = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDelegate.onCreate();
    }

    @Override
    public void onDismiss() {
        super.dismiss();
        mIsHiding = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down both go to the delegate's key-down handler, and all other keys take
        // the superclass path. onKeyUp below does the same with the key-up handler.
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                ? mDelegate.onKeyVolumeDown(keyCode, event)
                : super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
                ? mDelegate.onKeyVolumeUp(keyCode, event)
                : super.onKeyUp(keyCode, event);

    }

    @Override
    public void onPrepare(DialogParams dialogParams, WindowManager.LayoutParams layoutParams, int orientation) {
        // The delegate prepares the layout params before the message is set.
        mDelegate.onPrepare(dialogParams, layoutParams, orientation);
        // getString throws Resources.NotFoundException for an id that does not resolve, so the
        // params must carry a valid message resource.
        setMessage(getContext().getString(dialogParams.getMessageRes()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mDelegate.onStop();
    }

    @Override
    public void setMessage(CharSequence message) {
        super.setMessage(message);
        // The title mirrors the message, so any setMessage call updates both.
        setTitle(message);
    }

    public void setWindowAnimations(int animations) {
        getAttributes().windowAnimations = animations;
    }

    @Override
    public void startHide() {
        mDelegate.startHide();
        // The delegate runs first, and only then is the hiding flag set.
        mIsHiding = true;
    }

    @Override
    public void startShow(DialogParams dialogParams) {
        mDelegate.startShow(dialogParams);
        mIsHiding = false;
    }

    @Override
    public String toString() {
        // Example: the name "wait" with hash 0x1a2b gives MyWaitDialog:wait:0x00001a2b, because
        // %08x zero-pads to eight hex digits.
        return getClassName() + ":" + getName() + ":" + String.format("0x%08x", hashCode());
    }

    @Override
    public WindowManager.LayoutParams getAttributes() {
        return getWindow().getAttributes();
    }

    public ClassLoader getClassLoader() {
        return getContext().getClassLoader();
    }

    @Override
    public String getClassName() {
        return "MyWaitDialog";
    }

    public int getContentLayout() {
        return 0;
    }

    @Override
    public void setCancelOnOutside(boolean cancelOnOutside) {
    }

    @Override
    public View getDecorView() {
        return getWindow().getDecorView();
    }

    public DialogManager getDialogManager() {
        return mDelegate.getManager();
    }

    @Override
    public ConcurrentBundle getExtraData() {
        return mDelegate.getExtraData();
    }

    @Override
    public void setExtraData(ConcurrentBundle extraData) {
        mDelegate.setExtraData(extraData);
    }

    @Override
    public String getName() {
        return mDelegate.getName();
    }

    @Override
    public void cancel() {
        // Handed to the delegate. The superclass cancel runs only from onCancel, and dismiss below
        // works the same way with onDismiss.
        mDelegate.cancel();
    }

    @Override
    public void dismiss() {
        mDelegate.dismiss();
    }

    @Override
    public boolean isHiding() {
        return mIsHiding;
    }

    @Override
    public View onFindViewById(int id) {
        return findViewById(id);
    }

    @Override
    public void setName(String name) {
        mDelegate.setName(name);
    }

    @Override
    public void setAttributes(WindowManager.LayoutParams layoutParams) {
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Ignored ...
    }
}
