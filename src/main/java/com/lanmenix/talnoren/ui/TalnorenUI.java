/*
 * Provides the base for talnoren screens that run as a named Dialog2 on the main app thread.
 * Public calls such as show, update, hide, dismiss and startTimer post messages to
 * AppThreads.MAIN, and the matching handler object then calls the overridable onUIXxx hook there.
 * Each hook's base version calls suppressKey for its key, and the caller calls emitKey right after
 * the hook; the constructor registers every key with mSuperChecks. Dialogs are found by
 * getDialogName through the context's DialogManager, so two screens with the same name act on the
 * same dialog.
 */
package com.lanmenix.talnoren.ui;

import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.ui.BaseUI;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.dialog.DialogParams;
import com.coloros.screenshot.ui.dialog.DialogType;
import com.lanmenix.talnoren.R;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.NameProvider;
import app.log.ResultCallback;
import app.log.ShotUtils;
import service.TalnorenService;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import thread.AppThreads;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for talnoren screens shown as a named Dialog2. Every onXxx hook below is registered with
 * mSuperChecks, so a subclass override must call super or the verify after the hook will fail.
 */
public abstract class TalnorenUI extends BaseUI<TalnorenService>
        implements Dialog2.VisibilityListener, Dialog2.DismissListener, Dialog2.KeyListener {
    /**
     * Key names used with mSuperChecks, one per overridable hook; each must match the string
     * registered in the constructor and passed to suppressKey and emitKey.
     */
    private static final String ON_DIALOG_INIT = "onInitDialog";
    private static final String ON_DIALOG_HIDE = "onHideDialog";
    private static final String ON_VIEW_INIT_DECOR = "onInitDecorView";
    private static final String ON_VIEW_INIT_CONTENT = "onInitContentView";
    private static final String ON_UI_DISMISS = "onUIDismiss";
    private static final String ON_UI_HIDE = "onUIHide";
    private static final String ON_UI_PREPARE = "onUIPrepare";
    private static final String ON_UI_SHOW = "onUIShow";
    private static final String ON_UI_TIMER = "onUITimer";
    private static final String ON_UI_UPDATE = "onUIUpdate";
    private static final String ON_EXCEPTION = "onException";
    /**
     * Each handler is the message target for one UI event; its onResult runs the matching hook and
     * emits the key.
     */
    protected final ResultCallback mUIUpdate = new UIUpdateHandler(this);
    protected final ResultCallback mUIShow = new UIShowHandler(this);
    protected final ResultCallback mUIHide = new UIHideHandler(this);
    protected final ResultCallback mUIDismiss = new UIDismissHandler(this);
    protected final ResultCallback mUITimer = new UITimerHandler(this);
    /**
     * mDisplayLock is shared by the show, update, hide and dismiss handlers so their hooks never
     * interleave; timer and dialog callbacks each use their own lock.
     */
    private final Object mDisplayLock = new Object[0];
    private final Object mDialogLock = new Object[0];
    private final Object mTimerLock = new Object[0];
    /**
     * Passed as the dialog items in showUI; subclasses fill it before showing.
     */
    protected List<String> mDepends = new ArrayList<String>();

    /**
     * Holds the extra from the latest update call made while no dialog was showing.
     */
    private final ConcurrentBundle mUpdateExtra = new ConcurrentBundle();

    /**
     * Removes any pending timer first, so a queued onUITimer cannot fire after the dismiss is
     * posted; the dismiss itself is queued, not run at once.
     */
    protected boolean cancelDialog() {
        AppLog.logInfo(LogCategory.UI, TAG, "cancelDialog");
        cancelTimer();
        startDismiss(null);
        return true;
    }

    public final void cancelTimer() {
        AppLog.logVerbose(LogCategory.UI, TAG, "cancelTimer");
        // Removes every pending message with the timer ordinal, which is exactly what startTimer
        // posts.
        AppThreads.MAIN.removeMessages(ScreenshotUiEvent.SCREENSHOT_UI_TIMER.ordinal());
    }

    /**
     * Fills the builder from the overridable getters: the dialog id comes from getOrientation, the
     * position from getWindowType and the title resource from getWindowFlags. Back presses never
     * dismiss, and the dialog is always full screen.
     */
    protected void configBuilder(DialogParams builder) {
        builder.setDialogId(getOrientation());
        builder.addFlags(1);
        builder.setItemSelectListener(this);
        builder.setCheckListener(this);
        builder.setName(getDialogName());
        builder.setPosition(getWindowType());
        builder.setType(getDialogType());
        builder.setTitleRes(getWindowFlags());
        builder.setLayoutRes(0);
        builder.setClipToScreen(hasStatusBar());
        builder.setFullScreen(true);
        builder.setDismissOnBack(false);
        builder.setStateListener(this);
        builder.setTitle(getWindowTitle());
        builder.setWindowListener(DialogConstants.windowListener);
        builder.setShowListener(DialogConstants.showListener);
    }

    @Override
    public final void dismiss(ConcurrentBundle extra, boolean immediately) {
        try {
            AppLog.logVerbose(LogCategory.UI, TAG, "dismiss : " + immediately);
            ResultCallback handler = mUIDismiss;
            int message = ScreenshotUiEvent.SCREENSHOT_UI_DISMISS.ordinal();
            // A null extra is replaced so the EnqueueMessage marker can always be set.
            if (extra == null) extra = new ConcurrentBundle();
            extra.put("EnqueueMessage", Boolean.TRUE);
            // With immediately true, sendSync is used; otherwise the dismiss is posted and this
            // call returns before the dialog closes.
            if (immediately) {
                AppThreads.MAIN.sendSync(handler, message, extra);
            } else {
                AppThreads.MAIN.sendMessage(handler, message, extra);
            }
        } catch (Exception e) {
            // If onException itself throws, only the stack trace is logged, so dismiss never
            // propagates an exception.
            try {
                onException(e, "dismiss", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e2) {
                AppLog.logDebug(LogCategory.ERROR, TAG, Log.getStackTraceString(e2));
            }
        }
    }

    @Override
    public final void dismissDialog() {
        // Does nothing unless AnimController is both ready and idle, so a dismiss requested
        // mid-animation is dropped, not deferred.
        if (!AnimController.getInstance().isReady())
            return;
        if (!AnimController.getInstance().isIdle())
            return;
        String name = getDialogName();
        dismissDialogByName(name);
    }

    public final void dismissDialogByName(String name) {
        Dialog2 dialog = findDialogByName(name);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void dismissDialogs() {
        dismissDialogsByName(getDialogName());
    }

    /**
     * Unlike dismissDialogByName, which dismisses only the dialog found by name, this asks the
     * manager to dismiss all dialogs with that name.
     */
    public final void dismissDialogsByName(String name) {
        DialogManager manager = mContext.getDialogManager();
        if (manager != null) {
            manager.dismissDialogsByName(name);
        }
    }

    public final Dialog2 findDialog() {
        return findDialogByName(getDialogName());
    }

    /**
     * Returns null when the context has no DialogManager or no dialog has that name.
     */
    public final Dialog2 findDialogByName(String name) {
        Dialog2 dialog = null;
        DialogManager manager = mContext.getDialogManager();
        if (manager != null) {
            dialog = manager.findByName(name);
        }
        return dialog;
    }

    @Override
    public String getClassName() {
        return null;
    }

    protected abstract String getDialogName();

    protected DialogType getDialogType() {
        return DialogType.ACTIVITY;
    }

    protected abstract int getMessage();

    /**
     * Rotation value 1 maps to fixed landscape; every other rotation maps to sensor landscape.
     */
    protected int getOrientation() {
        int orientation;
        if (1 == mContext.getScreenRotation()) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        }
        return orientation;
    }

    /**
     * Returns null when no dialog with this screen's name exists.
     */
    public final ConcurrentBundle getExtraData() {
        Dialog2 dialog = findDialog();
        return (dialog != null) ? dialog.getExtraData() : null;
    }

    /**
     * Used by configBuilder as the title resource value.
     */
    protected int getWindowFlags() {
        return WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * Returns the live bundle, not a copy; a later update while hidden clears and refills it.
     */
    public final ConcurrentBundle getUpdateExtra() {
        return mUpdateExtra;
    }

    protected String getWindowTitle() {
        return null;
    }

    protected app.talnoren.ui.EventType getWindowType() {
        return app.talnoren.ui.EventType.CAPTURE;
    }

    @Override
    public final void hide(ConcurrentBundle extra) {
        try {
            AppLog.logVerbose(LogCategory.UI, TAG, "hide");
            // Posted without the EnqueueMessage marker; extra may be null here.
            AppThreads.MAIN.sendMessage(mUIHide, ScreenshotUiEvent.SCREENSHOT_UI_HIDE.ordinal(), extra);
        } catch (Exception e) {
            try {
                onException(e, "hide", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e2) {
                AppLog.logDebug(LogCategory.ERROR, TAG, Log.getStackTraceString(e2));
            }
        }
    }

    protected boolean hasStatusBar() {
        return false;
    }

    public final void hideDialog() {
        String name = getDialogName();
        hideDialogByName(name);
    }

    public final void hideDialogByName(String name) {
        Dialog2 dialog = findDialogByName(name);
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public final boolean isHiding() {
        final Dialog2 dialog = findDialog();
        // Both state queries report false when no dialog is found.
        return (dialog != null) ? dialog.isHiding() : false;
    }

    @Override
    public final boolean isShowing() {
        final Dialog2 dialog = findDialog();
        return (dialog != null) ? dialog.isShowing() : false;
    }

    /**
     * Writes only rect.left and rect.right, leaving top and bottom as given. Without a display
     * cutout or shared data, rect is unchanged. The navigation bar height goes on one side and a
     * cutout safe inset on the other, chosen by rotation. For example, with rotation 1, a
     * navigation bar height of 120 and a safe left inset of 80, left becomes 80 and right becomes
     * 120. Rotation values outside 0 to 3 leave rect unchanged.
     */
    protected void loadWindowInsets(final Rect rect) {
        SharedData sharedData = mContext.getSharedData();
        DisplayCutout cutout = null;
        if (mContext.getWindowManager() != null && mContext.getWindowManager().getDefaultDisplay() != null) {
            cutout = mContext.getWindowManager().getDefaultDisplay().getCutout();
        }

        if (cutout != null && sharedData != null) {
            // Rect's constructor order is left, top, right, bottom, so safeRect.top holds the
            // cutout's top inset, and so on.
            Rect safeRect = new Rect(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(), cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
            int navigationBarHeight = sharedData.getNavigationbarHeight();
            switch (mContext.getScreenRotation()) {
                case 0:
                    rect.right = navigationBarHeight;
                    rect.left = safeRect.top;
                    break;
                case 1:
                    rect.right = navigationBarHeight;
                    rect.left = safeRect.left;
                    break;
                case 2:
                    rect.left = navigationBarHeight;
                    rect.right = safeRect.bottom;
                    break;
                case 3:
                    rect.left = navigationBarHeight;
                    rect.right = safeRect.right;
                    break;
                default:
                    break;
            }
        }
        Log.e(TAG, rect.toShortString());
    }

    @Override
    public boolean onAdjustVolume(int direction) {
        // Returns the feature flag's state as the result, so the volume key is consumed only when
        // that flag is enabled.
        boolean invalid = FeatureFlag.NO_VOLUME_ON_OTHER.isEnabled();
        AppLog.logVerbose(LogCategory.UI, TAG, "onAdjustVolume " + direction + " : " + getClassName() + "=" + invalid);
        return invalid;
    }

    @Override
    public boolean onBackPressed() {
        AppLog.logVerbose(LogCategory.UI, TAG, "onBackPressed : " + getClassName());
        EventRecorder session = mContext.getEventSession();
        if (session != null) {
            EventParams params = new EventParams();
            params.put("UIState", "Capture");
            session.addEvent(EventType.BACKKEY, params);
        }
        return true;
    }

    @Override
    public final void onDialogHide(Dialog2 dialog) {
        // Runs the subclass hook and its key check as one step under mDialogLock.
        synchronized (mDialogLock) {
            onHideDialog(dialog);
            mSuperChecks.emitKey(ON_DIALOG_HIDE);
        }
    }

    @Override
    public final void onDialogShow(Dialog2 dialog) {
        synchronized (mDialogLock) {
            onInitDialog(dialog);
            mSuperChecks.emitKey(ON_DIALOG_INIT);
        }
    }

    /**
     * Subclasses that override this must call super, because dismiss, hide, show and update emit
     * this key after calling it.
     */
    protected void onException(Exception e, String event, ConcurrentBundle extra) {
        AppLog.logDebug(LogCategory.ERROR, TAG, event + " : " + Log.getStackTraceString(e));
        mSuperChecks.suppressKey(ON_EXCEPTION);
    }

    protected void onHideDialog(Dialog2 dialog) {
        mSuperChecks.suppressKey(ON_DIALOG_HIDE);
    }

    protected void onInitContentView(View view) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_CONTENT);
    }

    protected void onInitDecorView(View view) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_DECOR);
    }

    /**
     * Runs the decor-view hook first, then looks up the content view by ShotUtils.getContentViewId
     * inside the decor. The content hook runs only when that view is found; otherwise an error is
     * logged. The content key is emitted in both cases, and the dialog-init key is suppressed last
     * for onDialogShow to emit.
     */
    protected void onInitDialog(Dialog2 dialog) {
        View decor = dialog.getDecorView();
        onInitDecorView(decor);
        mSuperChecks.emitKey(ON_VIEW_INIT_DECOR);
        View content = decor.findViewById(ShotUtils.getContentViewId());
        if (content != null) {
            onInitContentView(content);
        } else {
            AppLog.logDebug(LogCategory.ERROR, TAG, "onIniitDialog ERROR : contentView is null");
        }
        mSuperChecks.emitKey(ON_VIEW_INIT_CONTENT);
        mSuperChecks.suppressKey(ON_DIALOG_INIT);
    }

    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    protected void onQuit() {
        super.onQuit();
    }

    protected void onUIDismiss(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_DISMISS);
    }

    protected void onUIHide(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_HIDE);
    }

    protected void onUIPrepare(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_PREPARE);
    }

    protected void onUIShow(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_SHOW);
    }

    protected void onUITimer(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_TIMER);
    }

    protected void onUIUpdate(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_UPDATE);
    }

    @Override
    public void setViewVisibility() {
    }

    /**
     * onUIPrepare runs at once on the calling thread; onUIShow runs later on the main thread after
     * delay milliseconds, under the message number from getMessage.
     */
    @Override
    public final void show(ConcurrentBundle extra, long delay) {
        try {
            AppLog.logVerbose(LogCategory.UI, TAG, "show");
            onUIPrepare(extra);
            mSuperChecks.emitKey(ON_UI_PREPARE);

            AppThreads.MAIN.sendMessageDelayed(mUIShow, getMessage(), extra, delay);
        } catch (Exception e) {
            try {
                onException(e, "show", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e2) {
                AppLog.logDebug(LogCategory.ERROR, TAG, Log.getStackTraceString(e2));
            }
        }
    }

    /**
     * Closes every dialog already open under this name before building a new one, so only one
     * instance is shown. Theme, items, extra and the enter animation style are set before
     * configBuilder runs; configBuilder may override the base settings, but it does not touch
     * these four. Always returns true.
     */
    protected boolean showUI(ConcurrentBundle extra, int themeRes) {
        dismissDialogs();
        AppLog.logDebug(LogCategory.UI, TAG, "onUIShow : show talnoren list screen");
        DisplayMetrics metrics = new DisplayMetrics();
        mContext.getSharedData().getDisplay().getMetrics(metrics);
        DialogParams params = new DialogParams(this);
        params.setThemeRes(themeRes);
        params.setItems(mDepends);
        params.setExtraData(extra);
        params.setStyleRes(R.style.ScreenshotDialogEnterAnim);
        configBuilder(params);
        startDialog(params);

        return true;
    }

    /**
     * Does nothing when the context has no DialogManager.
     */
    protected void startDialog(DialogParams params) {
        DialogManager manager = mContext.getDialogManager();
        if (manager != null) {
            manager.startDialog(params);
        }
    }

    protected void startDismiss(ConcurrentBundle extra) {
        dismiss(extra, false);
    }

    public final void startTimer(ConcurrentBundle extra, long delay) {
        AppLog.logVerbose(LogCategory.UI, TAG, "startTimer");
        // The delayed message can be removed by cancelTimer before it fires.
        AppThreads.MAIN.sendMessageDelayed(mUITimer, ScreenshotUiEvent.SCREENSHOT_UI_TIMER.ordinal(), extra, delay);
    }

    @Override
    public final void update(ConcurrentBundle extra) {
        try {
            // The visibility check decides between delivering now and storing for later.
            final boolean showing = isShowing();
            AppLog.logVerbose(LogCategory.UI, TAG, "update : showing=" + showing + ", [extra=" + extra + "]");
            if (showing) {
                // While showing, the extra gets the EnqueueMessage marker and goes to onUIUpdate
                // on the main thread.
                if (extra == null) extra = new ConcurrentBundle();
                extra.put("EnqueueMessage", Boolean.TRUE);
                AppThreads.MAIN.sendMessage(mUIUpdate, ScreenshotUiEvent.SCREENSHOT_UI_UPDATE.ordinal(), extra);
            } else {
                // While not showing, only the latest extra is kept, read through getUpdateExtra; a
                // null extra leaves the stored bundle empty.
                mUpdateExtra.clear();
                if (extra != null) {
                    mUpdateExtra.putAll(extra);
                }
            }
        } catch (Exception e) {
            try {
                onException(e, "update", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception e2) {
                AppLog.logDebug(LogCategory.ERROR, TAG, Log.getStackTraceString(e2));
            }
        }
    }

    /**
     * Registers all eleven hook keys, which emitKey and suppressKey use later.
     */
    public TalnorenUI(final TalnorenService thread, final String name) {
        super(thread, name);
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
     * Message target for startTimer; each handler's getSuffix returns a fixed label used with the
     * provider's name.
     */
    protected class UITimerHandler extends BaseUI<TalnorenService>.SuffixedInfo {
        public UITimerHandler(final NameProvider provider) {
            super(provider);
        }

        @Override
        public void onResult(final ConcurrentBundle extra) {
            synchronized (mTimerLock) {
                onUITimer(extra);
                mSuperChecks.emitKey(ON_UI_TIMER);
            }
        }

        @Override
        public String getSuffix() {
            return "UITimer";
        }
    }

    protected class UIShowHandler extends BaseUI<TalnorenService>.SuffixedInfo {
        public UIShowHandler(final NameProvider provider) {
            super(provider);
        }

        @Override
        public void onResult(final ConcurrentBundle extra) {
            synchronized (mDisplayLock) {
                onUIShow(extra);
                mSuperChecks.emitKey(ON_UI_SHOW);
            }
        }

        @Override
        public String getSuffix() {
            return "UIShow";
        }
    }

    protected class UIUpdateHandler extends BaseUI<TalnorenService>.SuffixedInfo {
        public UIUpdateHandler(final NameProvider provider) {
            super(provider);
        }

        @Override
        public void onResult(final ConcurrentBundle extra) {
            synchronized (mDisplayLock) {
                onUIUpdate(extra);
                mSuperChecks.emitKey(ON_UI_UPDATE);
            }
        }

        @Override
        public String getSuffix() {
            return "UIUpdate";
        }
    }

    protected class UIDismissHandler extends BaseUI<TalnorenService>.SuffixedInfo {
        public UIDismissHandler(final NameProvider provider) {
            super(provider);
        }

        @Override
        public void onResult(final ConcurrentBundle extra) {
            // Attaches the extra to the dialog before dismissing it, so it travels with that
            // dialog; onUIDismiss runs even when no dialog is found.
            synchronized (mDisplayLock) {
                Dialog2 dialog = findDialog();
                if (dialog != null) {
                    dialog.setExtraData(extra);
                    dialog.dismiss();
                }
                onUIDismiss(extra);
                mSuperChecks.emitKey(ON_UI_DISMISS);
            }
        }

        @Override
        public String getSuffix() {
            return "UIDismiss";
        }
    }

    protected class UIHideHandler extends BaseUI<TalnorenService>.SuffixedInfo {
        public UIHideHandler(final NameProvider provider) {
            super(provider);
        }

        @Override
        public void onResult(final ConcurrentBundle extra) {
            // Begins the dialog's hide with startHide, not hide; the extra is attached first, and
            // onUIHide runs whether or not a dialog exists.
            synchronized (mDisplayLock) {
                Dialog2 dialog = findDialog();
                if (dialog != null) {
                    dialog.setExtraData(extra);
                    dialog.startHide();
                }
                onUIHide(extra);
                mSuperChecks.emitKey(ON_UI_HIDE);
            }
        }

        @Override
        public String getSuffix() {
            return "UIHide";
        }
    }
}
