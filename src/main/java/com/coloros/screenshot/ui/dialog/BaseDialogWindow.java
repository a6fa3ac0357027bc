/*
 * Abstract base for a dialog-style window that keeps the Context it was built with, one
 * LayoutParams object it owns, and an optional WindowCallback. updateWindowParams copies new
 * values into that owned object and then passes the object itself to the callback. Subclasses
 * supply the content view and its layout resource, and findViewById2 searches inside that view.
 */
package com.coloros.screenshot.ui.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public abstract class BaseDialogWindow {
    private WindowCallback windowCallback = null;

    private final Context context;
    /**
     * Created once and never replaced. getWindowParams returns this same object, so a caller that
     * edits it changes the stored parameters without notifying the callback.
     */
    private final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();

    public interface WindowCallback {
        void onWindowFocusChanged(boolean hasFocus);

        void onWindowAttributesChanged(WindowManager.LayoutParams params);

        boolean dispatchKeyEvent(KeyEvent event);

        boolean dispatchTouchEvent(MotionEvent event);

        int  getBackgroundColor();
    }

    public BaseDialogWindow(Context context) {
        super();
        this.context = context;
    }

    protected void notifyWindowAttributesChanged(WindowManager.LayoutParams params) {
        if (this.windowCallback != null) {
            this.windowCallback.onWindowAttributesChanged(params);
        }
    }

    public void updateWindowParams(WindowManager.LayoutParams params) {
        // Copies the values instead of keeping the caller's reference, so later edits to params do
        // not reach this window.
        this.windowParams.copyFrom(params);
        notifyWindowAttributesChanged(this.windowParams);
    }

    public abstract View getContentView();

    public final WindowManager.LayoutParams getWindowParams() {
        return this.windowParams;
    }

    public final Context getContext() {
        return this.context;
    }

    public final WindowCallback getWindowCallback() {
        return this.windowCallback;
    }

    public abstract int getLayoutRes();

    public void setWindowCallback(WindowCallback windowCallback) {
        this.windowCallback = windowCallback;
    }

    public abstract void setContentView(int layoutRes);

    /**
     * Throws NullPointerException if getContentView returns null.
     */
    public View findViewById2(int id) {
        return getContentView().findViewById(id);
    }
}
