/*
 * Draws a guide as a bottom panel dialog and drives it from public show, update, hide, dismiss and
 * startTimer calls. Each call becomes a UIMessage that either runs its onResult at once or is sent
 * to the context's main-thread handler. Each onResult then calls the matching protected onUI* hook
 * under a lock. showDialog builds a PanelDialog from fixed settings plus the subclass's layout,
 * name and heights, and hands it to the context's DialogManager; the dialog callbacks onDialogShow
 * and onDialogHide then drive onInitDialog, onInitDecorView, onInitContentView and onHideDialog.
 * The dialog is looked up again by name through the DialogManager each time it is needed, so
 * isShowing, hide and dismiss act on whatever dialog carries getDialogName(). Each overridable
 * hook passes its own key to mSuperChecks.suppressKey, and the code that calls the hook passes the
 * same key to emitKey right after it returns.
 */
package com.coloros.screenshot.guide.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.coloros.screenshot.common.core.ScreenshotUiEvent;
import com.coloros.screenshot.common.ui.BaseUI;
import com.coloros.screenshot.guide.core.GuideContext;
import com.coloros.screenshot.ui.dialog.DialogConstants;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.dialog.DialogParams;
import com.coloros.screenshot.ui.dialog.DialogType;
import com.coloros.screenshot.ui.dialog.Dialog2;
import com.coloros.screenshot.ui.dialog.PanelDialog;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.NameProvider;
import app.log.ResultCallback;
import app.log.ShotUtils;
import app.talnoren.ui.EventType;
import app.thread.ReusableRequest;

/**
 * パネル形式の案内UIを描画する基底クラス
 */
public abstract class BaseGuidePanelUI extends BaseUI<GuideContext> implements
        Dialog2.VisibilityListener,
        Dialog2.KeyListener,
        DialogInterface.OnShowListener,
        Dialog2.DismissListener,
        Dialog2.DialogLifecycle {

    /**
     * Keys shared by each hook and its caller: the base hook passes one to
     * mSuperChecks.suppressKey, and the caller passes the same one to emitKey after the hook
     * returns.
     */
    private static final String ON_VIEW_INIT_CONTENT = "onInitContentView";
    private static final String ON_VIEW_INIT_DECOR = "onInitDecorView";
    private static final String ON_DIALOG_INIT = "onInitDialog";
    private static final String ON_DIALOG_HIDE = "onHideDialog";
    private static final String ON_UI_PREPARE = "onUIPrepare";
    private static final String ON_UI_UPDATE = "onUIUpdate";
    private static final String ON_UI_SHOW = "onUIShow";
    private static final String ON_UI_HIDE = "onUIHide";
    private static final String ON_UI_DISMISS = "onUIDismiss";
    private static final String ON_UI_TIMER = "onUITimer";
    private static final String ON_EXCEPTION = "onException";

    /**
     * The show, update, hide and dismiss results all synchronize on this object, so their hooks
     * never run at the same time for one UI.
     */
    private final Object mDisplayLock = new Object[0];
    private final Object mDialogLock = new Object[0];
    private final Object mTimerLock = new Object[0];

    // Updateメッセージ情報
    private final ConcurrentBundle mUpdateExtra = new ConcurrentBundle();

    /**
     * One message object per event kind. Each one removes or cancels only handler messages whose
     * what value equals its own ScreenshotUiEvent ordinal.
     */
    private final UIMessage mUIUpdate = new UpdateUIMessage(this);
    private final UIMessage mUIShow = new ShowUIMessage(this);
    private final UIMessage mUIHide = new HideUIMessage(this);
    private final UIMessage mUIDismiss = new DismissUIMessage(this);
    private final UIMessage mUITimer = new TimerUIMessage(this);

    /**
     * コンストラクタ
     *
     * @param context 共通コンテキスト
     * @param name    名前
     */
    public BaseGuidePanelUI(GuideContext context, String name) {
        super(context, name);
    }

    @Override
    public void onDialogCreate() {
    }

    @Override
    public void onDialogStart() {
    }

    @Override
    public void onDialogResume() {
    }

    @Override
    public void onDialogPause() {
    }

    @Override
    public void onDialogStop() {
    }

    @Override
    public void onDialogDestroy() {
    }

    @Override
    public void onDialogDismiss() {
    }

    /**
     * 案内パネルを表示する
     *
     * @param extra ダイアログ表示に必要な情報
     */
    public final void showDialog(ConcurrentBundle extra) {
        // Fixed settings come first, then onPrepareDialog lets a subclass change them; name,
        // layout, heights, extras and listeners are set after it so a subclass cannot override
        // them.
        // The settings go into the DialogParams slots the dialog classes read (see
        // DialogDelegate.onPrepare and MyPanelDialog.onPrepare).
        final PanelDialog dialog = new PanelDialog(this);
        dialog.setItems(DialogConstants.items);
        dialog.setSystemUiVisibility(0);
        dialog.setStatusBarVisibility(0);
        dialog.setNavigationBarVisibility(0);
        dialog.setPosition(EventType.GUIDE_PANEL);
        dialog.setWidth(0);
        dialog.setHeight(0);
        dialog.setCancelable(true);
        dialog.setHideOnTouch(true);
        dialog.setBlurBackground(false);
        dialog.setFullScreen(false);
        dialog.setSecure(false);
        // The dialog id is taken from the screen orientation as it is at the moment showDialog
        // runs.
        dialog.setDialogId(mContext.getScreenOrientation());
        onPrepareDialog(dialog);
        dialog.setName(getDialogName());
        dialog.setThemeRes(getContentLayout());
        dialog.addFlags(getDialogPopupType());
        dialog.setCollapsedHeight(getPanelPeekHeight());
        dialog.setSheetState(getPanelMaxHeight());
        dialog.setExtraData(extra);
        dialog.setItemSelectListener(this);
        dialog.setStateListener(this);
        dialog.setShowListener(this);
        dialog.setCheckListener(this);
        dialog.setWindowListener(this);
        dialog.setType(DialogType.PANEL);
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "showDialog : extra" + extra);
        // When the context returns no DialogManager, startDialog skips silently and no dialog is
        // started.
        startDialog(dialog);
    }

    /**
     * ダイアログの準備
     *
     * @param dialog ダイアログ
     */
    protected void onPrepareDialog(PanelDialog dialog) {
    }

    /**
     * Passed to dialog.addFlags after onPrepareDialog has run, so overriding this method is the
     * only way a subclass can change that value.
     */
    protected int getDialogPopupType() {
        return 2;
    }

    @Override
    public void setViewVisibility() {
    }

    /**
     * キー押下時の動作
     *
     * @return Backキーのイベント消費の有無
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Volumeキー押下時の動作
     *
     * @param keyCode キーコード
     * @return Volumeキーのイベント消費の有無
     */
    @Override
    public boolean onAdjustVolume(final int keyCode) {
        return false;
    }

    /**
     * ダイアログ表示後に呼ばれる
     *
     * @param dialogInterface 表示したダイアログ
     */
    @Override
    public void onShow(final DialogInterface dialogInterface) {
    }

    /**
     * ダイアログdismiss中処理
     *
     * @return dismiss中処理呼び出しの有無
     */
    @Override
    public boolean onInterceptDismiss() {
        return false;
    }

    /**
     * ダイアログハイド中処理
     *
     * @return ハイド中処理呼び出しの有無
     */
    @Override
    public boolean onInterceptCancel() {
        return false;
    }

    @Override
    public final void onDialogShow(Dialog2 dialog) {
        // mDialogLock keeps this initialization and onHideDialog from running at the same time.
        synchronized (mDialogLock) {
            onInitDialog(dialog);
            mSuperChecks.emitKey(ON_DIALOG_INIT);
        }
    }

    @Override
    public final void onDialogHide(Dialog2 dialog) {
        synchronized (mDialogLock) {
            onHideDialog(dialog);
            mSuperChecks.emitKey(ON_DIALOG_HIDE);
        }
    }

    /**
     * 指定された名前のダイアログクローズ処理
     *
     * @param dialogName 名前
     */
    public final void dismissDialogByName(String dialogName) {
        // Does nothing when there is no DialogManager or no dialog carries that name.
        Dialog2 dialog = findDialogByName(dialogName);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 指定された名前のダイアログハイド処理
     *
     * @param dialogName 名前
     */
    public final void hideDialogByName(String dialogName) {
        Dialog2 dialog = findDialogByName(dialogName);
        if (dialog != null) {
            dialog.hide();
        }
    }

    /**
     * 指定された名前のダイアログ情報を取得
     *
     * @param dialogName 名前
     * @return ダイアログ情報
     */
    public final Dialog2 findDialogByName(String dialogName) {
        Dialog2 dialog = null;
        DialogManager manager = mContext.getDialogManager();
        if (manager != null) {
            dialog = manager.findByName(dialogName);
        }
        return dialog;
    }

    /**
     * ダイアログ情報を取得
     *
     * @return ダイアログ情報
     */
    public final Dialog2 findDialog() {
        // Uses the same getDialogName() value that showDialog sets on the dialog, so this finds
        // the panel this UI started.
        return findDialogByName(getDialogName());
    }

    /**
     * ダイアログクローズ処理
     */
    @Override
    public final void dismissDialog() {
        dismissDialogByName(getDialogName());
    }

    /**
     * ダイアログハイド処理
     */
    public final void hideDialog() {
        hideDialogByName(getDialogName());
    }

    @Override
    public final boolean isShowing() {
        // Returns false both when the dialog reports it is not showing and when no dialog with
        // this name can be found.
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    @Override
    public final boolean isHiding() {
        Dialog2 dialog = findDialog();
        if (dialog != null) {
            return dialog.isHiding();
        }
        return false;
    }

    /**
     * ダイアログ構成Class名を取得
     *
     * @return ダイアログ構成Class名
     */
    @Override
    public abstract String getClassName();

    /**
     * 案内UI表示処理
     *
     * @param extra 案内ダイアログ表示情報
     */
    @Override
    public void show(ConcurrentBundle extra, long delayTimeMillis) {
        // onUIPrepare runs synchronously on the caller's thread before anything is scheduled; only
        // onUIShow is deferred.
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "show");
            onUIPrepare(extra);
            mSuperChecks.emitKey(ON_UI_PREPARE);
            // Extra usually carries no EnqueueMessage flag, so takeEnqueueFlag reads false and
            // first removes any pending show message. With a delay of 0 on the main thread
            // onUIShow then runs inline; a 300 ms delay always becomes a delayed handler message.
            // A null extra makes takeEnqueueFlag throw a NullPointerException, which is routed to
            // onException.
            mUIShow.enqueue(mContext.getMainThreadHandler(), extra, delayTimeMillis);
        } catch (Exception e) {
            // Failures in the prepare or scheduling steps go to onException, and a failure inside
            // onException is only logged, so no Exception leaves show.
            try {
                onException(e, "show", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception ex) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, ex.toString());
            }
        }
    }

    /**
     * 案内UI更新処理
     *
     * @param extra 案内ダイアログ表示情報
     */
    @Override
    public void update(ConcurrentBundle extra) {
        try {
            boolean showing = isShowing();
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "update : showing=" + showing
                    + ", [extra=" + extra + "]");
            // Only a visible panel gets an update message. Otherwise the extras are kept in
            // mUpdateExtra, replacing whatever an earlier update stored there.
            if (showing) {
                // The bundle must exist because the flag is written into it.
                if (extra == null) {
                    extra = new ConcurrentBundle();
                }
                // A true flag means pending update messages are not removed, and this update
                // always goes through the handler queue, even on the main thread. It therefore
                // runs after messages that are already queued.
                extra.put("EnqueueMessage", true);
                mUIUpdate.enqueue(mContext.getMainThreadHandler(), extra, 0L);
            } else {
                mUpdateExtra.clear();
                if (extra != null) {
                    mUpdateExtra.putAll(extra);
                }
            }
        } catch (Exception e) {
            try {
                onException(e, "update", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception ex) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, ex.toString());
            }
        }
    }

    /**
     * 案内UI非表示処理
     *
     * @param extra ダイアログ非表示情報
     */
    @Override
    public void hide(ConcurrentBundle extra) {
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "hide");
            // No flag is added here, so unless the caller set EnqueueMessage to true, any pending
            // hide message is removed before this one is sent.
            mUIHide.enqueue(mContext.getMainThreadHandler(), extra, 0L);
        } catch (Exception e) {
            try {
                onException(e, "hide", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception ex) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, ex.toString());
            }
        }
    }

    /**
     * 案内UI解放(このUIはもう表示しない)
     *
     * @param extra       ダイアログ解放退避情報
     * @param immediately 即時解放である
     */
    @Override
    public void dismiss(ConcurrentBundle extra, boolean immediately) {
        try {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "dismiss : " + immediately);
            if (extra == null) {
                // 退避情報をnullにならないように、ケアする
                extra = new ConcurrentBundle();
            }
            // The flag is true in both branches, so neither path removes an earlier pending
            // dismiss message.
            extra.put("EnqueueMessage", true);
            if (immediately) {
                // post always sends with enqueue false. On the main thread with no delay, onResult
                // runs synchronously inside this call; from another thread it is still queued.
                mUIDismiss.post(mContext.getMainThreadHandler(), extra, 0L);
            } else {
                // The true flag forces a handler message even on the main thread, so this dismiss
                // runs after messages already queued, such as a pending hide.
                mUIDismiss.enqueue(mContext.getMainThreadHandler(), extra, 0L);
            }
        } catch (Exception e) {
            try {
                onException(e, "dismiss", extra);
                mSuperChecks.emitKey(ON_EXCEPTION);
            } catch (Exception ex) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, ex.toString());
            }
        }
    }

    /**
     * The method argument names the public entry point that failed, for example update.
     */
    protected void onException(Exception e, String method, ConcurrentBundle extra) {
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, method + " : " + e);
        mSuperChecks.suppressKey(ON_EXCEPTION);
    }

    /**
     * 案内UI準備
     *
     * @param extra 案内ダイアログ表示情報
     */
    protected void onUIPrepare(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_PREPARE);
    }

    /**
     * 案内UI表示処理
     *
     * @param extra 案内ダイアログ表示情報
     */
    protected void onUIShow(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_SHOW);
    }

    /**
     * 案内UI更新
     *
     * @param extra 案内ダイアログ更新情報
     */
    protected void onUIUpdate(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_UPDATE);
    }

    /**
     * 案内UI非表示処理
     *
     * @param extra 案内ダイアログ非表示情報
     */
    protected void onUIHide(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_HIDE);
    }

    /**
     * 案内UI取り消し処理
     *
     * @param extra 案内ダイアログ取り消し情報
     */
    protected void onUIDismiss(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_DISMISS);
    }

    /**
     * ダイアログ内容構成View情報
     */
    protected abstract int getContentLayout();

    protected abstract String getDialogName();

    /**
     * 案内パネル高さ(Peek状態)
     *
     * @return 案内パネル高さ(Peek状態)
     */
    protected abstract int getPanelPeekHeight();

    /**
     * 案内パネル最大高さ
     *
     * @return 案内パネル最大高さ
     */
    protected abstract int getPanelMaxHeight();

    /**
     * View初期化
     *
     * @param dialog 共通ダイアログ
     */
    protected void onInitDialog(Dialog2 dialog) {
        // ダイアログ初期化
        View decorView = dialog.getDecorView();
        // Decor initialization always runs, before the content view is looked up.
        onInitDecorView(decorView);
        mSuperChecks.emitKey(ON_VIEW_INIT_DECOR);
        View contentView = decorView.findViewById(ShotUtils.getContentViewId());
        // When no view has the content id, onInitContentView is skipped and only an error is
        // logged, but ON_VIEW_INIT_CONTENT is still emitted below.
        if (contentView != null) {
            onInitContentView(contentView);
        } else {
            final String message = ON_DIALOG_INIT + " ERROR : contentView is null";
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, message);
        }
        mSuperChecks.emitKey(ON_VIEW_INIT_CONTENT);
        mSuperChecks.suppressKey(ON_DIALOG_INIT);
    }

    /**
     * デコレーション初期化
     *
     * @param decorView デコレーションView
     */
    protected void onInitDecorView(View decorView) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_DECOR);
    }

    /**
     * ダイアログ内容初期化
     *
     * @param contentView 内容View
     */
    protected void onInitContentView(View contentView) {
        mSuperChecks.suppressKey(ON_VIEW_INIT_CONTENT);
    }

    /**
     * ダイアログハイド状態処理
     *
     * @param dialog ダイアログ
     */
    protected void onHideDialog(Dialog2 dialog) {
        mSuperChecks.suppressKey(ON_DIALOG_HIDE);
    }

    /**
     * 指定メッセージのタイムアウトタイマーキャンセル処理
     */
    public final void cancelTimer() {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "cancelTimer");
        // Removes every timer message that has not yet run from the main handler; a timer result
        // that is already running is not affected.
        mUITimer.cancel(mContext.getMainThreadHandler());
    }

    /**
     * 指定メッセージのタイムアウトタイマー開始
     *
     * @param extra       メッセージ情報
     * @param delayMillis タイムアウト時間(ミリ秒)
     */
    public final void startTimer(ConcurrentBundle extra, long delayMillis) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "startTimer");
        if (extra == null) {
            extra = new ConcurrentBundle();
        }
        // A false flag makes takeEnqueueFlag drop any pending timer first, so a new call restarts
        // the countdown instead of adding a second timer. For example, startTimer(x, 3000)
        // followed by startTimer(y, 5000) leaves one timer, which fires 5000 ms after the second
        // call.
        extra.put("EnqueueMessage", false);
        mUITimer.enqueue(mContext.getMainThreadHandler(), extra, delayMillis);
    }

    /**
     * タイムアウトタイマー時処理
     *
     * @param extra 案内ダイアログタイムアウトメッセージ情報
     */
    protected void onUITimer(ConcurrentBundle extra) {
        mSuperChecks.suppressKey(ON_UI_TIMER);
    }

    private void startDialog(DialogParams params) {
        DialogManager manager = mContext.getDialogManager();
        if (manager != null) {
            manager.startDialog(params);
        }
    }

    /**
     * uiEvent更新メッセージ
     */
    private class UpdateUIMessage extends UIMessage {

        public UpdateUIMessage(NameProvider owner) {
            super(owner);
        }

        @Override
        public String getEventName() {
            return "UIUpdate";
        }

        @Override
        protected ScreenshotUiEvent getPanelEvent() {
            return ScreenshotUiEvent.PANEL_UI_UPDATE;
        }

        @Override
        public void onResult(ConcurrentBundle extras) {
            synchronized (mDisplayLock) {
                onUIUpdate(extras);
                mSuperChecks.emitKey(ON_UI_UPDATE);
            }
        }
    }

    /**
     * uiEvent表示メッセージ
     */
    private class ShowUIMessage extends UIMessage {

        public ShowUIMessage(NameProvider owner) {
            super(owner);
        }

        @Override
        public String getEventName() {
            return "UIShow";
        }

        @Override
        protected ScreenshotUiEvent getPanelEvent() {
            return ScreenshotUiEvent.PANEL_UI_SHOW;
        }

        @Override
        public void onResult(ConcurrentBundle extras) {
            synchronized (mDisplayLock) {
                onUIShow(extras);
                mSuperChecks.emitKey(ON_UI_SHOW);
            }
        }
    }

    /**
     * uiEvent非表示メッセージ
     */
    private class HideUIMessage extends UIMessage {

        public HideUIMessage(NameProvider owner) {
            super(owner);
        }

        @Override
        public String getEventName() {
            return "UIHide";
        }

        @Override
        protected ScreenshotUiEvent getPanelEvent() {
            return ScreenshotUiEvent.PANEL_UI_HIDE;
        }

        @Override
        public void onResult(ConcurrentBundle extras) {
            synchronized (mDisplayLock) {
                // The hide extras are put on the dialog before startHide. onUIHide and its key
                // still run when no dialog is found.
                Dialog2 dialog = findDialog();
                if (dialog != null) {
                    // 処理情報を設定
                    dialog.setExtraData(extras);
                    // ダイアログをHide状態に設定する
                    dialog.startHide();
                }
                onUIHide(extras);
                mSuperChecks.emitKey(ON_UI_HIDE);
            }
        }
    }

    /**
     * uiEvent取り消しメッセージ
     */
    private class DismissUIMessage extends UIMessage {

        public DismissUIMessage(NameProvider owner) {
            super(owner);
        }

        @Override
        public String getEventName() {
            return "UIDismiss";
        }

        @Override
        protected ScreenshotUiEvent getPanelEvent() {
            return ScreenshotUiEvent.PANEL_UI_DISMISS;
        }

        @Override
        public void onResult(ConcurrentBundle extras) {
            synchronized (mDisplayLock) {
                // The extras are attached before dismiss is called. onUIDismiss still runs when no
                // dialog with this name exists.
                Dialog2 dialog = findDialog();
                if (dialog != null) {
                    // 処理情報を設定
                    dialog.setExtraData(extras);
                    // ダイアログをクリアする
                    dialog.dismiss();
                }
                onUIDismiss(extras);
                mSuperChecks.emitKey(ON_UI_DISMISS);
            }
        }
    }

    /**
     * uiEventタイムアウトメッセージ
     */
    private class TimerUIMessage extends UIMessage {

        public TimerUIMessage(NameProvider owner) {
            super(owner);
        }

        @Override
        public String getEventName() {
            return "UITimer";
        }

        @Override
        protected ScreenshotUiEvent getPanelEvent() {
            return ScreenshotUiEvent.PANEL_UI_TIMER;
        }

        @Override
        public void onResult(ConcurrentBundle extras) {
            // The timer has its own lock, so a timeout can be handled while a show, update, hide
            // or dismiss result holds mDisplayLock.
            synchronized (mTimerLock) {
                onUITimer(extras);
                mSuperChecks.emitKey(ON_UI_TIMER);
            }
        }
    }

    /**
     * uiEventメッセージ
     */
    private abstract class UIMessage implements ResultCallback {

        // メッセージノーティファイ対象
        protected final NameProvider owner;

        /**
         * コンストラクタ
         *
         * @param owner メッセージノーティファイ対象
         */
        public UIMessage(NameProvider owner) {
            this.owner = owner;
        }

        /**
         * メッセージ名を取得
         *
         * @return メッセージ名
         */
        protected abstract String getEventName();

        /**
         * uiEvent取得
         *
         * @return uiEvent
         */
        protected abstract ScreenshotUiEvent getPanelEvent();

        @Override
        public String getClassName() {
            // For example, an owner named GestureGuidePanelUI with the show message gives
            // GestureGuidePanelUI.UIShow.
            return owner.getClassName() + "." + getEventName();
        }

        /**
         * Enqueueフラグを取り出し、falseなら同じメッセージを取り消す
         *
         * @return Enqueueフラグ
         */
        private boolean takeEnqueueFlag(Handler handler, ConcurrentBundle extra) {
            // A missing value is read with the default false.
            final boolean enqueued = ShotUtils.asBoolean(extra.get("EnqueueMessage"),
                    false);
            // The flag is removed, so it never reaches the hook's extras.
            extra.remove("EnqueueMessage");
            // A false flag clears pending messages of this event kind, so the new message replaces
            // them; a true flag lets it queue behind them.
            if (!enqueued) {
                handler.removeMessages(getPanelEvent().ordinal());
            }
            return enqueued;
        }

        /**
         * post always sends with enqueue false, so here the flag only decides whether pending
         * messages are removed, not whether the call may run inline.
         */
        public void post(Handler handler, ConcurrentBundle extra, long delayMillis) {
            takeEnqueueFlag(handler, extra);
            send(handler, extra, delayMillis, false);
        }

        /**
         * Here the flag controls removal and, when true, also forces the handler path.
         */
        public void enqueue(Handler handler, ConcurrentBundle extra, long delayMillis) {
            final boolean enqueued = takeEnqueueFlag(handler, extra);
            send(handler, extra, delayMillis, enqueued);
        }

        private void send(Handler handler, ConcurrentBundle extra, long delayMillis, boolean enqueue) {
            AppLog.logVerbose(AppLog.LogCategory.UI, TAG, mName
                    + " send : msg=" + getPanelEvent() + " (" + getClassName() + "), delay="
                    + delayMillis);
            if (handler != null) {
                // Runs synchronously only when all three hold: the call is not forced to enqueue,
                // there is no delay, and the caller is already on the handler's looper thread. For
                // example, show(extra, 0) from the main thread runs onUIShow inline, but from a
                // worker thread it becomes a handler message.
                if (enqueue || delayMillis > 0 || !isOnLooperThread(handler)) {
                    // メッセージをハンドラーに送る
                    ReusableRequest request = ReusableRequest.obtain();
                    request.setListener(this);
                    request.setExtras(extra);
                    // Both branches send a pooled ReusableRequest carrying this callback and the
                    // extras. The message's what value is the event ordinal, which is what cancel
                    // and takeEnqueueFlag match on.
                    if (delayMillis > 0) {
                        // 遅延メッセージ
                        Message msg = Message.obtain(handler, getPanelEvent().ordinal(), request);
                        handler.sendMessageDelayed(msg, delayMillis);
                    } else {
                        // メッセージを後回し処理をする
                        Message msg = Message.obtain(handler, getPanelEvent().ordinal(), request);
                        handler.sendMessage(msg);
                    }
                } else {
                    onResult(extra);
                }
            } else {
                // Without a handler the event is only logged and no hook runs.
                AppLog.logDebug(AppLog.LogCategory.UI, TAG, mName + " send ERROR: no handler");
            }
        }

        /**
         * Compares the calling thread's Looper with the handler's Looper.
         */
        private boolean isOnLooperThread(Handler handler) {
            return Looper.myLooper() == handler.getLooper();
        }

        // 取り消し
        public void cancel(Handler handler) {
            if (handler != null) {
                handler.removeMessages(getPanelEvent().ordinal());
            }
        }

        @Override
        public String toString() {
            return getClassName() + "." + getPanelEvent();
        }
    }
}
