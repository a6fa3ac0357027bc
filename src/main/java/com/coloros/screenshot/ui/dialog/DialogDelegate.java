/*
 * Holds the logic common to dialog windows: the name, the extra data, the listeners taken from
 * DialogParams, and the show, hide, cancel and dismiss flows. Window work is forwarded to the
 * wrapped Dialog2. The final cancel, dismiss and window settings go back through DialogCallbacks,
 * which the concrete dialog implements. startShow stores the listeners, builds the window
 * attributes, lets the wrapped dialog fill them through onPrepare, applies them and then shows
 * with the stored layout. dismiss asks the DismissListener first and runs performDismiss only if
 * it does not intercept.
 */
package com.coloros.screenshot.ui.dialog;

import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.SuppressibleLog;
import app.shot.system.WindowCompat;
import com.coloros.screenshot.common.core.ComponentMarker;

import java.util.List;

public final class DialogDelegate implements Dialog2 {
    private final String TAG = "[TalnoRen]" + AppLog.padTag(getClassName());
    private final DialogManager manager;
    private final ComponentMarker core;
    private final Dialog2 delegate;
    private final SuppressibleLog timer;
    private final DialogCallbacks callbacks;
    private ConcurrentBundle extraData = null;
    private String name = null;
    private List<String> names = null;

    /**
     * Set while a dismissal is in progress and reset only in performDismiss, so an intercepted
     * dismiss leaves it set and later dismiss calls return early until performDismiss runs.
     */
    private boolean dismissing = false;
    /**
     * 0 means no layout, and applyLayout then skips it.
     */
    private int layoutResId = 0;
    private int state = 0;
    private VisibilityListener showListener2 = null;
    private DismissListener dismissInterceptor = null;
    private KeyListener keyListener = null;

    public DialogDelegate(DialogManager manager, ComponentMarker core, Dialog2 delegate, DialogCallbacks callbacks) {
        this.manager = manager;
        this.core = core;
        this.delegate = delegate;
        this.callbacks = callbacks;
        this.timer = new SuppressibleLog(delegate.getClassName());
    }

    private void applyLayout() {
        if (layoutResId != 0) {
            setContentView(layoutResId);
        }
    }

    private boolean adjustVolume(int direction) {
        if (keyListener != null) {
            return keyListener.onAdjustVolume(direction);
        }
        return false;
    }

    private void hideInternal() {
        hide();
        if (showListener2 != null) {
            showListener2.onDialogHide(this);
        }
    }

    private void showInternal() {
        // The layout goes in before show so the window opens with its content; the visibility
        // listener is told afterwards.
        applyLayout();
        show();
        if (showListener2 != null) {
            showListener2.onDialogShow(this);
        }
    }


    public void cancel() {
        boolean intercepted = false;
        // A true from the interceptor stops the cancel; otherwise the concrete dialog's onCancel
        // runs.
        if (dismissInterceptor != null && dismissInterceptor.onInterceptCancel()) {
            intercepted = true;
        }
        if (!intercepted) {
            notifyCancel();
        }
    }

    @Override
    public void dismiss() {
        if (dismissing) {
            return;//donothing
        }
        dismissing = true;
        boolean intercepted = false;
        AppLog.logInfo(LogCategory.DIALOG, TAG, "dismiss " + describe());
        if (dismissInterceptor != null && dismissInterceptor.onInterceptDismiss()) {
            intercepted = true;
        }
        if (!intercepted) {
            performDismiss();
        }
    }

    /**
     * Runs without asking the interceptor, so calling it directly completes a dismissal that
     * onInterceptDismiss held back; the interceptor's onDialogDismiss runs before the window is
     * dismissed through callbacks, and the flag is cleared last.
     */
    public void performDismiss() {
        AppLog.logInfo(LogCategory.DIALOG, TAG, "doDismiss " + describe());
        if (dismissInterceptor != null) {
            dismissInterceptor.onDialogDismiss();
        }
        callbacks.onDismiss();
        dismissing = false;
    }

    public boolean handleBackPressed() {
        // ShowGuard decides first; the key listener is asked only when the guard does not
        // intercept.
        boolean intercepted = ShowGuard.shouldIntercept();
        if (!intercepted && keyListener != null) {
            intercepted = keyListener.onBackPressed();
        }
        return intercepted;
    }


    @Override // Dialog2
    public void onPrepare(DialogParams params, LayoutParams attrs, int flags) {
        timer.suppressNext();
        // getDimAmount returns 0, so no dimming is set here.
        attrs.dimAmount = getDimAmount();
        if (params.isBlurBackground()) {
            flags |= LayoutParams.FLAG_NOT_FOCUSABLE;
            AppLog.logVerbose(LogCategory.DIALOG, TAG, "onPrepare : isNotFocusable");
        }
        if (params.isCancelable()) {
            flags |= LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | LayoutParams.FLAG_NOT_TOUCH_MODAL;
            AppLog.logVerbose(LogCategory.DIALOG, TAG, "onPrepare : isOutsideTouch");
        }
        // Bits from getTitleRes are added, and bits from getLayoutRes are cleared after all
        // additions, so a bit in both ends up cleared, even the focus and touch flags set above.
        // For example, with blur and cancelable both true and getLayoutRes equal to
        // FLAG_NOT_TOUCH_MODAL, the incoming flags keep FLAG_NOT_FOCUSABLE and
        // FLAG_WATCH_OUTSIDE_TOUCH but lose FLAG_NOT_TOUCH_MODAL.
        flags |= params.getTitleRes();
        flags &= ~params.getLayoutRes();
        attrs.flags = flags;
        int screenOrientation;
        // -1 keeps the window's current orientation.
        if ((screenOrientation = params.getDialogId()) != -1) {
            attrs.screenOrientation = screenOrientation;
            AppLog.logVerbose(LogCategory.DIALOG, TAG, "onPrepare : screenOrientation=" + attrs.screenOrientation);
        }
        // Touch-outside cancel and cancelable are applied through the concrete dialog, not through
        // attrs.
        callbacks.setCancelOnOutside(params.isHideOnTouch());
        callbacks.setCancelable(params.isShowTitle());
        int backgroundColor = params.getAnimation();
        // 0 means leave the background untouched.
        if (backgroundColor != 0) {
            callbacks.setBackgroundColor(backgroundColor);
            AppLog.logVerbose(LogCategory.DIALOG, TAG, "onPrepare : backgroundColor=" + String.format("0x%08x", backgroundColor));
        }
        int navigationBarColor = params.getOffsetX();
        // 0 skips the navigation bar color.
        if (navigationBarColor != 0) {
            WindowCompat.applyNavigationBarColor(attrs, navigationBarColor, params.isKeepScreenOn());
            AppLog.logVerbose(LogCategory.DIALOG, TAG, "onPrepare : navigationBarColor=" + String.format("0x%08x", navigationBarColor));
        }
        WindowCompat.applyHasStatusBar(attrs, params.isClipToScreen());
        WindowCompat.applyHasNavigationBar(attrs, params.isAutoDismiss());
        WindowCompat.applySkipSystemUiVisibility(attrs, params.isFullScreen());
        WindowCompat.applyUseLastStatusBarTint(attrs, params.isDismissOnBack());
    }

    public void onStop() {
        AppLog.logInfo(LogCategory.DIALOG, TAG, "onStop " + describe());
        // Clears every registered back-press check, not only ones tied to this dialog.
        ShowGuard.clearAll();
    }

    @Override
    public void startHide() {
        AppLog.logInfo(LogCategory.DIALOG, TAG, "startHide " + describe());
        hideInternal();
    }

    @Override
    public void startShow(DialogParams params) {
        AppLog.logVerbose(LogCategory.DIALOG, TAG, "startShow : " + describe());
        // The listeners are replaced on each show, so a dialog reused with new params takes that
        // call's listeners, null included.
        setExtraData(params.getExtraData());
        setShowListener(params.getItemSelectListener());
        setDismissInterceptor(params.getCheckListener());
        setKeyListener(params.getStateListener());
        // Edits go to the wrapped dialog's current attributes and take effect only at
        // setAttributes below.
        LayoutParams attrs = getAttributes();
        attrs.type = resolveWindowType(params, attrs.type);
        attrs.format = PixelFormat.TRANSLUCENT;
        attrs.windowAnimations = params.getStyleRes();
        attrs.privateFlags |= 0x10;
        delegate.onPrepare(params, attrs, android.R.id.background);
        timer.log("onPrepare");
        if (params.getTitle() != null) {
            attrs.setTitle(params.getTitle());
        } else {
            attrs.setTitle(buildTitle());
        }
        setAttributes(attrs);
        // Stored only; showInternal applies it through applyLayout.
        setLayoutResId(params.getThemeRes());
        showInternal();
    }

    private String describe() {
        // The wrapped dialog is added through its toString.
        return getName() + "|" + delegate;
    }

    /**
     * Package name, then "/Longshot", then the name with no separator; a null name appends the
     * text null.
     */
    private String buildTitle() {
        return manager.getContext().getPackageName() + "/Longshot" + getName();
    }

    /**
     * A non-zero code from params.getPosition() overrides the window type; 0 keeps the current
     * type.
     */
    private int resolveWindowType(DialogParams params, int defaultType) {
        int type = params.getPosition().getCode();
        return (type != 0) ? type : defaultType;
    }

    private void setDismissInterceptor(DismissListener listener) {
        dismissInterceptor = listener;
    }

    private void setShowListener(VisibilityListener listener) {
        showListener2 = listener;
    }

    private void setKeyListener(KeyListener listener) {
        keyListener = listener;
    }

    public void notifyCancel() {
        callbacks.onCancel();
    }

    public void setLayoutResId(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public DialogManager getManager() {
        return manager;
    }

    @Override
    public LayoutParams getAttributes() {
        return delegate.getAttributes();
    }

    @Override
    public String getClassName() {
        return "DialogDelegate";
    }

    @Override
    public View getDecorView() {
        return delegate.getDecorView();
    }

    @Override
    public ConcurrentBundle getExtraData() {
        return extraData;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void hide() {
        delegate.hide();
    }

    @Override
    public boolean isHiding() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    public float getDimAmount() {
        return 0.0F;
    }

    public void onCreate() {
        AppLog.logInfo(LogCategory.DIALOG, TAG, "onCreate " + describe());
    }

    /**
     * keyCode and event are ignored; the listener gets only -1 here, or +1 in onKeyVolumeUp.
     */
    public boolean onKeyVolumeDown(int keyCode, KeyEvent event) {
        return adjustVolume(-1);
    }

    @Override
    public View onFindViewById(int id) {
        return delegate.onFindViewById(id);
    }

    public boolean onKeyVolumeUp(int keyCode, KeyEvent event) {
        return adjustVolume(+1);
    }

    @Override
    public void setAttributes(LayoutParams attrs) {
        delegate.setAttributes(attrs);
    }

    @Override
    public void setContentView(int layoutResId) {
        delegate.setContentView(layoutResId);
    }

    @Override
    public void setExtraData(ConcurrentBundle bundle) {
        extraData = bundle;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void show() {
        delegate.show();
    }

    /**
     * Implemented by the concrete dialog to do the real window cancel, dismiss and settings;
     * AlertDialogWrapper passes itself.
     */
    public interface DialogCallbacks {
        void onCancel();

        void onDismiss();

        void setBackgroundColor(int backgroundColor);

        void setCancelOnOutside(boolean cancel);

        void setCancelable(boolean cancelable);
    }

}
