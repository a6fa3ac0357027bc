/*
 * Base class for the screenshot flow's screens, each backed by one named dialog found through the
 * context's DialogManager. The public calls show, hide, dismiss, update and startTimer only post a
 * message to the main thread. The matching ResultCallback later runs the subclass hook under a
 * lock and then calls emitKey for that hook's name on mSuperChecks. Dialog show and hide events
 * arrive through Dialog2.VisibilityListener and run the dialog hooks under a separate lock. Each
 * overridable hook's base body calls suppressKey for its own key, and the show* builders fill a
 * DialogParams with this object as visibility listener before handing it to the DialogManager.
 */
package com.coloros.screenshot.screenshot.ui;

import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.ui.BaseUI;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.dialog.DialogParams;
import com.coloros.screenshot.ui.dialog.DialogType;

import app.talnoren.ui.EventType;
import app.security.screenshot.LongshotReject;
import thread.AppThreads;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.NameProvider;
import app.log.ResultCallback;
import app.log.ShotUtils;

import java.util.List;

public abstract class ScreenshotUI extends BaseUI<ScreenshotContext> implements Dialog2.VisibilityListener {
    /**
     * Hook names used as keys for mSuperChecks: each is registered in the constructor, passed to
     * suppressKey by the hook's base body, and passed to emitKey by the hook's caller after the
     * hook returns.
     */
    private static final String ON_UI_UPDATE = "onUIUpdate";
    private static final String ON_UI_PREPARE = "onUIPrepare";
    private static final String ON_UI_SHOW = "onUIShow";
    private static final String ON_UI_HIDE = "onUIHide";
    private static final String ON_UI_DISMISS = "onUIDismiss";
    private static final String ON_UI_TIMER = "onUITimer";
    private static final String ON_DIALOG_INIT = "onInitDialog";
    private static final String ON_DIALOG_HIDE = "onHideDialog";
    private static final String ON_EXCEPTION = "onException";
    private static final String ON_VIEW_INIT_DECOR = "onInitDecorView";
    private static final String ON_VIEW_INIT_CONTENT = "onInitContentView";

    /**
     * Callbacks posted to AppThreads.MAIN. Each is built once per UI and reused for every message
     * of its kind, and its onResult runs the matching hook.
     */
    protected final ResultCallback mUIUpdate = new UIUpdate(this);
    protected final ResultCallback mUIShow = new UIShow(this);
    protected final ResultCallback mUIHide = new UIHide(this);
    protected final ResultCallback mUIDismiss = new UIDismiss(this);
    protected final ResultCallback mUITimer = new UITimer(this);

    /**
     * Monitors for three kinds of hook: mDisplayLock guards the update, show, hide and dismiss
     * hooks, mDialogLock guards the dialog show/hide callbacks, and mTimerLock guards the timer
     * hook. Because the locks differ, a timer or dialog hook never waits on a display hook.
     */
    private final Object mDisplayLock = new Object[0];
    private final Object mDialogLock = new Object[0];
    private final Object mTimerLock = new Object[0];
    /**
     * Holds the last update bundle sent while the UI was not showing. update() replaces its whole
     * content on each such call, and getUpdateExtra hands out this same instance.
     */
    private final ConcurrentBundle mUpdateExtra = new ConcurrentBundle();

    public ScreenshotUI(ScreenshotContext context, String name) {
        super(context, name);
        // Hooks whose overrides are expected to call through to super
        mSuperChecks.register(ON_UI_UPDATE);
        mSuperChecks.register(ON_UI_PREPARE);
        mSuperChecks.register(ON_UI_SHOW);
        mSuperChecks.register(ON_UI_HIDE);
        mSuperChecks.register(ON_UI_DISMISS);
        mSuperChecks.register(ON_UI_TIMER);
        mSuperChecks.register(ON_DIALOG_INIT);
        mSuperChecks.register(ON_DIALOG_HIDE);
        mSuperChecks.register(ON_EXCEPTION);
        mSuperChecks.register(ON_VIEW_INIT_DECOR);
        mSuperChecks.register(ON_VIEW_INIT_CONTENT);
    }

    /**
     * Runs onUIUpdate for the message posted by update(), which posts only when the UI was showing
     * at call time.
     */
    private class UIUpdate extends UIMessage {
        public UIUpdate(NameProvider owner) {
            super(owner);
        }

        @Override
        public void onResult(ConcurrentBundle b) {
            synchronized (mDisplayLock) {
                onUIUpdate(b);
                mSuperChecks.emitKey(ON_UI_UPDATE);
            }
        }

        @Override
        protected String getUIName() {
            return "UIUpdate";
        }
    }

    /**
     * Runs onUIShow when the show message, possibly delayed, reaches the main thread.
     */
    private class UIShow extends UIMessage {
        public UIShow(NameProvider owner) {
            super(owner);
        }

        @Override
        public void onResult(ConcurrentBundle b) {
            synchronized (mDisplayLock) {
                onUIShow(b);
                mSuperChecks.emitKey(ON_UI_SHOW);
            }
        }

        @Override
        protected String getUIName() {
            return "UIShow";
        }
    }

    private class UIHide extends UIMessage {
        public UIHide(NameProvider owner) {
            super(owner);
        }

        @Override
        public void onResult(ConcurrentBundle b) {
            synchronized (mDisplayLock) {
                // The dialog is given the bundle and asked to startHide before onUIHide runs. When
                // no dialog of this name exists, only the hook runs.
                Dialog2 dialog2 = findDialog();
                if (dialog2 != null) {
                    dialog2.setExtraData(b);
                    dialog2.startHide();
                }
                onUIHide(b);
                mSuperChecks.emitKey(ON_UI_HIDE);
            }
        }

        @Override
        protected String getUIName() {
            return "UIHide";
        }
    }

    private class UIDismiss extends UIMessage {
        public UIDismiss(NameProvider owner) {
            super(owner);
        }

        @Override
        public void onResult(ConcurrentBundle b) {
            synchronized (mDisplayLock) {
                // Same order as UIHide: the dialog gets the bundle and is dismissed first, then
                // onUIDismiss runs, whether or not a dialog was found.
                Dialog2 dialog2 = findDialog();
                if (dialog2 != null) {
                    dialog2.setExtraData(b);
                    dialog2.dismiss();
                }
                onUIDismiss(b);
                mSuperChecks.emitKey(ON_UI_DISMISS);
            }
        }

        @Override
        protected String getUIName() {
            return "UIDismiss";
        }
    }

    private class UITimer extends UIMessage {
        public UITimer(NameProvider owner) {
            super(owner);
        }

        @Override
        public void onResult(ConcurrentBundle b) {
            // Timer messages take mTimerLock rather than mDisplayLock.
            synchronized (mTimerLock) {
                onUITimer(b);
                mSuperChecks.emitKey(ON_UI_TIMER);
            }
        }

        @Override
        protected String getUIName() {
            return "UITimer";
        }
    }

    /**
     * Base of the five message callbacks. getClassName joins the owner's name and the message
     * name, so an owner reporting "UICapture" gives "UICapture.UIShow".
     */
    private abstract class UIMessage implements ResultCallback {
        protected final NameProvider owner;

        public UIMessage(NameProvider owner) {
            this.owner = owner;
        }
        @Override
        public String getClassName() {
            return owner.getClassName() + "." + getUIName();
        }

        protected abstract String getUIName();
    }

    /**
     * Hook for the dialog's hide callback; it runs inside onDialogHide while mDialogLock is held.
     */
    protected void onHideDialog(Dialog2 dialog2) {
        mSuperChecks.suppressKey(ON_DIALOG_HIDE);
    }

    /**
     * Final, so subclasses customise onHideDialog instead, and the lock and the emitKey always
     * wrap that hook.
     */
    @Override
    public final void onDialogHide(Dialog2 dialog2) {
        synchronized (mDialogLock) {
            onHideDialog(dialog2);
            mSuperChecks.emitKey(ON_DIALOG_HIDE);
        }
    }

    @Override
    public void setViewVisibility() {

    }

    protected void onInitDecorView(View view) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_DECOR);
    }

    protected void onInitContentView(View view) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_CONTENT);
    }

    /**
     * Runs when the dialog shows: the decor view is handled first, then the view found inside it
     * by ShotUtils.getContentViewId(). When that view is missing, onInitContentView is skipped and
     * an error is logged, but emitKey for the content key still runs.
     */
    protected void onInitDialog(Dialog2 dialog2) {
        View decorView = dialog2.getDecorView();
        onInitDecorView(decorView);
        mSuperChecks.emitKey(ON_VIEW_INIT_DECOR);
        View contentView = decorView.findViewById(ShotUtils.getContentViewId());
        if (contentView != null) {
            onInitContentView(contentView);
        } else {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "onIniitDialog ERROR : contentView is null");
        }
        mSuperChecks.emitKey(ON_VIEW_INIT_CONTENT);
        mSuperChecks.suppressKey(ON_DIALOG_INIT);
    }

    @Override
    public final void onDialogShow(Dialog2 dialog2) {
        synchronized (mDialogLock) {
            onInitDialog(dialog2);
            mSuperChecks.emitKey(ON_DIALOG_INIT);
        }
    }

    /**
     * Default error handling for the posting entry points: it logs the failing method's name
     * together with the stack trace.
     */
    protected void onException(Exception e, String method, ConcurrentBundle b) {
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, method + " : " + Log.getStackTraceString(e));
        mSuperChecks.suppressKey(ON_EXCEPTION);
    }

    /**
     * Runs on the caller's thread inside show(), before the show message is posted. It is
     * therefore the only show hook that runs before the delay.
     */
    protected void onUIPrepare(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_PREPARE);
    }

    @Override
    public final void show(ConcurrentBundle b, long delay) {
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "show");
            onUIPrepare(b);
            mSuperChecks.emitKey(ON_UI_PREPARE);
            AppThreads.MAIN.sendMessageDelayed(mUIShow, getMessage(), b, delay);
        } catch (Exception e) {
            try {
                onException(e, "show", b);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e1) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e1));
            }
        }
    }

    /**
     * Message code for the show message that show() posts.
     */
    protected abstract int getMessage();

    @Override
    public final void hide(ConcurrentBundle b) {
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "hide");
            // Unlike show, hide uses the fixed SCREENSHOT_UI_HIDE ordinal as its code and posts
            // without delay.
            AppThreads.MAIN.sendMessage(mUIHide, ScreenshotUiEvent.SCREENSHOT_UI_HIDE.ordinal(), b);
        } catch (Exception e) {
            try {
                onException(e, "hide", b);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e1) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e1));
            }
        }
    }

    @Override
    public final void dismiss(ConcurrentBundle b, boolean sync) {
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "dismiss : " + sync);
            ResultCallback callback = mUIDismiss;
            int what = ScreenshotUiEvent.SCREENSHOT_UI_DISMISS.ordinal();
            // A null bundle is replaced so that the flag can be set. A non-null bundle from the
            // caller is changed in place and keeps the flag afterwards.
            if (b == null) {
                b = new ConcurrentBundle();
            }
            b.put("EnqueueMessage", Boolean.TRUE);
            // When sync is true the call goes through AppThreads.MAIN.sendSync; otherwise the
            // message is queued with sendMessage, as hide does.
            if (sync) {
                AppThreads.MAIN.sendSync(callback, what, b);
            } else {
                AppThreads.MAIN.sendMessage(callback, what, b);
            }
        } catch (Exception e) {
            try {
                onException(e, "dismiss", b);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e1) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e1));
            }
        }
    }

    /**
     * Returns the bundle last set on this UI's dialog, for example by the hide or dismiss message,
     * or null when no such dialog is found.
     */
    public final ConcurrentBundle getExtraData() {
        Dialog2 dialog2 = findDialog();
        return dialog2 != null ? dialog2.getExtraData() : null;
    }

    @Override
    public final boolean isHiding() {
        // False when no dialog of this name exists; isShowing below behaves the same way.
        Dialog2 dialog2 = findDialog();
        return dialog2 != null && dialog2.isHiding();
    }

    @Override
    public final boolean isShowing() {
        Dialog2 dialog2 = findDialog();
        return dialog2 != null && dialog2.isShowing();
    }

    /**
     * Posts mUITimer with the SCREENSHOT_UI_TIMER code after delay milliseconds. Repeated calls
     * post repeated messages.
     */
    public final void startTimer(ConcurrentBundle b, long delay) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "startTimer");
        AppThreads.MAIN.sendMessageDelayed(mUITimer, ScreenshotUiEvent.SCREENSHOT_UI_TIMER.ordinal(), b, delay);
    }

    public final void cancelTimer() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "cancelTimer");
        // Removal is requested by the timer code alone, with no callback or bundle given.
        AppThreads.MAIN.removeMessages(ScreenshotUiEvent.SCREENSHOT_UI_TIMER.ordinal());
    }

    protected void onUIUpdate(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_UPDATE);
    }

    @Override
    public final void update(ConcurrentBundle b) {
        try {
            // The showing state is read at call time. If the UI is shown, the bundle is flagged
            // and posted; if not, it is kept in mUpdateExtra instead. For example, a call with
            // {a=1} and then one with null while hidden leaves mUpdateExtra empty.
            boolean showing = isShowing();
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "update : showing=" + showing + ", [extra=" + b + "]");
            if (showing) {
                if (b == null) {
                    b = new ConcurrentBundle();
                }
                b.put("EnqueueMessage", Boolean.TRUE);
                AppThreads.MAIN.sendMessage(mUIUpdate, ScreenshotUiEvent.SCREENSHOT_UI_UPDATE.ordinal(), b);
            } else {
                mUpdateExtra.clear();
                if (b != null) {
                    mUpdateExtra.putAll(b);
                }
            }
        } catch (Exception e) {
            try {
                onException(e, "update", b);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e1) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e1));
            }
        }
    }

    protected void onUIDismiss(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_DISMISS);
    }

    protected void onUIHide(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_HIDE);
    }

    protected void onUIShow(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_SHOW);
    }

    protected void onUITimer(ConcurrentBundle b) {
        mSuperChecks.suppressKey(ON_UI_TIMER);
    }

    protected abstract String getDialogName();

    /**
     * Does nothing when the context has no DialogManager, so a show* call then creates no dialog
     * and reports no error.
     */
    private void startDialog(DialogParams dialogParams) {
        DialogManager dialogManager = mContext.getDialogManager();
        if (dialogManager != null) {
            dialogManager.startDialog(dialogParams);
        }
    }

    public final void hideDialogByName(String name) {
        Dialog2 dialog2 = findDialogByName(name);
        if (dialog2 != null) {
            // Uses Dialog2.hide directly, whereas the UIHide message calls startHide.
            dialog2.hide();
        }
    }

    public final void dismissDialogByName(String name) {
        Dialog2 dialog2 = findDialogByName(name);
        if (dialog2 != null) {
            // Dismisses only the single dialog that findByName returns; dismissDialogsByName
            // instead asks the manager to dismiss every dialog with that name.
            dialog2.dismiss();
        }
    }

    public final void dismissDialogsByName(String name) {
        DialogManager dialogManager = mContext.getDialogManager();
        if (dialogManager != null) {
            dialogManager.dismissDialogsByName(name);
        }
    }

    public final void dismissDialogs() {
        dismissDialogsByName(getDialogName());
    }

    @Override
    public final void dismissDialog() {
        // Dismissal by this method happens only when the UI switch is ready and idle. Otherwise
        // the call does nothing, so callers that need a guaranteed dismissal should use
        // dismissDialogs() or dismiss().
        if (AnimController.getInstance().isEnabled() && AnimController.getInstance().isIdle()) {
            dismissDialogByName(getDialogName());
        }
    }

    public final void hideDialog() {
        hideDialogByName(getDialogName());
    }

    public final Dialog2 findDialog() {
        // Every lookup of this UI's own dialog goes through getDialogName(). The result is null
        // when the context has no DialogManager.
        return findDialogByName(getDialogName());
    }

    public final Dialog2 findDialogByName(String name) {
        DialogManager dialogManager = mContext.getDialogManager();
        if (dialogManager != null) {
            return dialogManager.findByName(name);
        }
        return null;
    }

    /**
     * A missing or non-LongshotReject "UpdateReject" value counts as ACCEPTED. The bundle must not be
     * null.
     */
    protected LongshotReject getReject(final ConcurrentBundle b) {
        final Object reject = b.get("UpdateReject");
        if (reject instanceof LongshotReject) {
            return (LongshotReject) reject;
        }
        return LongshotReject.ACCEPTED;
    }

    /**
     * An ACCEPTED value from the bundle is not stored: the context reloads its own value with
     * loadLongshotReject(false), and that value is returned. Any other value is first written to
     * the context, so it becomes both the context's current reject and the return value.
     */
    protected LongshotReject getLongshotReject(final ConcurrentBundle b) {
        final LongshotReject reject = getReject(b);
        if (reject == LongshotReject.ACCEPTED) {
            mContext.loadLongshotReject(false);
            return mContext.getLongshotReject();
        }
        mContext.setLongshotReject(reject);
        return reject;
    }

    /**
     * Builds a POPUP dialog that is neither focusable nor modal. This UI is set as visibility
     * listener, so onDialogShow and onDialogHide reach the hooks above.
     */
    public final void showPopup(Dialog2.DismissListener dismissListener, int titleRes, int direction, String method, List<String> targetTypes, EventType recognizeType, ConcurrentBundle extraData, int offsetX, int offsetY, int shadowRadius, boolean hideTitle, boolean hideShadow, boolean hideGuide, int offsetType, int shadowColor, int titleLayout, Dialog2.KeyListener keyListener, int marginLeft, int marginTop, int marginRight, int marginBottom, int position, boolean shadowEnabled, boolean outsideTouchable) {
        DialogParams dialogParams = new DialogParams(this);
        dialogParams.setDirection(direction);
        dialogParams.setVisibilityListener(this);
        dialogParams.setDismissListener(dismissListener);
        dialogParams.setThemeRes(titleRes);
        dialogParams.setMethod(method);
        dialogParams.setTargetTypes(targetTypes);
        dialogParams.setExtraData(extraData);
        dialogParams.setRecognizeType(recognizeType);
        dialogParams.setType(DialogType.POPUP);
        dialogParams.setOffsetX(offsetX);
        dialogParams.setAnimation(offsetY);
        dialogParams.setShadowRadius(shadowRadius);
        dialogParams.setHideTitle(hideTitle);
        dialogParams.setHideShadow(hideShadow);
        dialogParams.setHideGuide(hideGuide);
        dialogParams.setOffsetType(offsetType);
        dialogParams.setShadowColor(shadowColor);
        dialogParams.setTitleLayout(titleLayout);
        dialogParams.setKeyListener(keyListener);
        dialogParams.setMarginLeft(marginLeft);
        dialogParams.setMarginTop(marginTop);
        dialogParams.setMarginRight(marginRight);
        dialogParams.setMarginBottom(marginBottom);
        dialogParams.setPosition(position);
        dialogParams.setShadowEnabled(shadowEnabled);
        dialogParams.setOutsideTouchable(outsideTouchable);
        dialogParams.setFocusable(false);
        dialogParams.setModal(false);
        startDialog(dialogParams);
    }

    /**
     * Takes the same common fields as showPopup, but with type WAIT, layoutRes as the message
     * resource, and no touch outside. Focus and modality stay at the DialogParams defaults.
     */
    public final void showWaiting(Dialog2.DismissListener dismissListener, int titleRes, int direction, String method, List<String> targetTypes, EventType recognizeType, ConcurrentBundle extraData, int offsetX, int offsetY, int shadowRadius, boolean hideTitle, boolean hideShadow, boolean hideGuide, int offsetType, int shadowColor, int titleLayout, int layoutRes) {
        DialogParams dialogParams = new DialogParams(this);
        dialogParams.setDirection(direction);
        dialogParams.setVisibilityListener(this);
        dialogParams.setDismissListener(dismissListener);
        dialogParams.setThemeRes(titleRes);
        dialogParams.setMethod(method);
        dialogParams.setTargetTypes(targetTypes);
        dialogParams.setExtraData(extraData);
        dialogParams.setRecognizeType(recognizeType);
        dialogParams.setType(DialogType.WAIT);
        dialogParams.setOffsetX(offsetX);
        dialogParams.setAnimation(offsetY);
        dialogParams.setShadowRadius(shadowRadius);
        dialogParams.setHideTitle(hideTitle);
        dialogParams.setHideShadow(hideShadow);
        dialogParams.setHideGuide(hideGuide);
        dialogParams.setOffsetType(offsetType);
        dialogParams.setShadowColor(shadowColor);
        dialogParams.setTitleLayout(titleLayout);
        dialogParams.setMessageRes(layoutRes);
        dialogParams.setOutsideTouchable(false);
        startDialog(dialogParams);
    }

    /**
     * ALERT is the only kind here that is set modal. The content layout, custom size and margin,
     * click listener and selectMask are set only for this kind.
     */
    public final void showAlert(Dialog2.DismissListener dismissListener, int titleRes, int direction, String method, List<String> targetTypes, EventType recognizeType, ConcurrentBundle extraData, int offsetX, int offsetY, int shadowRadius, boolean hideTitle, boolean hideShadow, boolean hideGuide, int offsetType, int shadowColor, int titleLayout, int contentLayout, int customMargin, int customWidth, int customHeight, DialogInterface.OnClickListener onClickListener, int selectMask) {
        DialogParams dialogParams = new DialogParams(this);
        dialogParams.setDirection(direction);
        dialogParams.setVisibilityListener(this);
        dialogParams.setDismissListener(dismissListener);
        dialogParams.setThemeRes(titleRes);
        dialogParams.setMethod(method);
        dialogParams.setTargetTypes(targetTypes);
        dialogParams.setExtraData(extraData);
        dialogParams.setRecognizeType(recognizeType);
        dialogParams.setType(DialogType.ALERT);
        dialogParams.setOffsetX(offsetX);
        dialogParams.setAnimation(offsetY);
        dialogParams.setShadowRadius(shadowRadius);
        dialogParams.setHideTitle(hideTitle);
        dialogParams.setHideShadow(hideShadow);
        dialogParams.setHideGuide(hideGuide);
        dialogParams.setOffsetType(offsetType);
        dialogParams.setShadowColor(shadowColor);
        dialogParams.setTitleLayout(titleLayout);
        dialogParams.setContentLayout(contentLayout);
        dialogParams.setCustomMargin(customMargin);
        dialogParams.setCustomWidth(customWidth);
        dialogParams.setCustomHeight(customHeight);
        dialogParams.setOnClickListener(onClickListener);
        dialogParams.setSelectMask(selectMask);
        dialogParams.setModal(true);
        startDialog(dialogParams);
    }

    /**
     * ACTIVITY dialogs add full-screen, status-bar, key-listener, lifecycle and show-listener
     * settings, and leave modality, focus and outside touch unset.
     */
    public final void showActivity(Dialog2.DismissListener dismissListener, int titleRes, int direction, String method, List<String> targetTypes, EventType recognizeType, ConcurrentBundle extraData, int offsetX, int offsetY, int shadowRadius, boolean hideTitle, boolean hideShadow, boolean hideGuide, int offsetType, int shadowColor, int titleLayout, boolean fullScreen, boolean hideStatusBar, Dialog2.KeyListener keyListener, Dialog2.DialogLifecycle dialogLifecycle, DialogInterface.OnShowListener onShowListener) {
        DialogParams dialogParams = new DialogParams(this);
        dialogParams.setDirection(direction);
        dialogParams.setVisibilityListener(this);
        dialogParams.setDismissListener(dismissListener);
        dialogParams.setThemeRes(titleRes);
        dialogParams.setMethod(method);
        dialogParams.setTargetTypes(targetTypes);
        dialogParams.setExtraData(extraData);
        dialogParams.setRecognizeType(recognizeType);
        dialogParams.setType(DialogType.ACTIVITY);
        dialogParams.setOffsetX(offsetX);
        dialogParams.setAnimation(offsetY);
        dialogParams.setShadowRadius(shadowRadius);
        dialogParams.setHideTitle(hideTitle);
        dialogParams.setHideShadow(hideShadow);
        dialogParams.setHideGuide(hideGuide);
        dialogParams.setOffsetType(offsetType);
        dialogParams.setShadowColor(shadowColor);
        dialogParams.setTitleLayout(titleLayout);
        dialogParams.setFullScreen(fullScreen);
        dialogParams.setHideStatusBar(hideStatusBar);
        dialogParams.setKeyListener(keyListener);
        dialogParams.setDialogLifecycle(dialogLifecycle);
        dialogParams.setOnShowListener(onShowListener);
        startDialog(dialogParams);
    }

    /**
     * Returns the live bundle rather than a copy; it holds what update() stored while the UI was
     * not showing.
     */
    public final ConcurrentBundle getUpdateExtra() {
        return mUpdateExtra;
    }
}
