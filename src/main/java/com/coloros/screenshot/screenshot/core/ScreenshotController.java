/*
 * Routes screenshot messages from a Handler to the steps of a capture session and records which
 * ScreenshotState the session is in. handleMessage turns msg.what into a ScreenshotMessage, and
 * onHandleMessage then starts an ActionDispatcher step, shows, updates or dismisses a
 * ScreenshotUIs entry, or starts a platform service through the ScreenshotContext. Steps pass a
 * ConcurrentBundle along, and its keys (EndAction, FlushNeed, SaveFinish, RemoveLongshot) choose
 * what runs next. For example, a save that ends with an EndAction either flushes first or re-sends
 * that action as a new message. mState changes only through changeState, and stashState and
 * restoreState save and re-apply it.
 */
package com.coloros.screenshot.screenshot.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.coloros.screenshot.common.anim.AnimController;
import com.coloros.screenshot.common.anim.AnimStage;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import com.coloros.screenshot.setting.SettingsHelper;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.coloros.screenshot.ui.toast.QuickToast;

import app.notification.BannerHelper;

import app.cache.ScreenshotCache;

import app.event.NotifyType;
import app.event.ReportEvent;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;

import app.log.AppInfoReporter;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.log.ShotUtils;

import app.shot.system.TopActivityTracker;

import screenshot.action.GlobalAction;

import task.ActionDispatcher;

import translate.FullScreenTranslateHelper;

/**
 * The Handler.Callback entry point: handleMessage decodes each message and hands it to
 * onHandleMessage, which shares state with the context through calls such as setSavingScreen,
 * setToJump and setToClose.
 */
public class ScreenshotController implements Handler.Callback {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ScreenshotController");
    private final ScreenshotContext mContext;
    /**
     * Starts at NONE and is replaced only by changeState, which refuses a repeat of the same state
     * and any change while the context is quitting.
     */
    private ScreenshotState mState = ScreenshotState.NONE;
    /**
     * The state saved by stashState; null means nothing is stashed, and then restoreState does
     * nothing.
     */
    private ScreenshotState mStashState = null;

    public ScreenshotController(ScreenshotContext context) {
        mContext = context;
    }

    /**
     * Used when a save ends with no follow-up action. In SAVE or DONE the wait UI is left up;
     * FLUSH_COMPLETE and RECYCLE_COMPLETE dismiss it later without checking the state.
     */
    private void dismissWait(ConcurrentBundle bundle) {
        switch (getState()) {
            case SAVE:
            case DONE:
                // need wait
                break;
            default:
                ScreenshotUIs.WAIT.dismissUI(bundle, false);
                break;
        }
    }

    /**
     * Maps a message name to the NotifyType constant of the same name. A name with no such
     * constant makes valueOf throw; that is logged and DEFAULT is returned, so callers always get
     * a value.
     */
    private NotifyType getDebugCmd(String name) {
        try {
            NotifyType as = NotifyType.valueOf(name);
            if (null != as) {
                return as;
            }
        } catch (Exception ignoreEx) {
            AppLog.logDebug(LogCategory.CONTROL, TAG, "getDebugCmd ERROR : " + Log.getStackTraceString(ignoreEx));
        } finally {
            // do nothing
        }
        return NotifyType.DEFAULT;
    }

    /**
     * Same lookup for ReportEvent, used by updateMainUI. A message name such as
     * REPORT_AREA_DISMISS reaches the UI as the ReportEvent of that name when one exists, and as
     * DEFAULT otherwise.
     */
    private ReportEvent getEditCmd(String name) {
        try {
            ReportEvent as = ReportEvent.valueOf(name);
            if (null != as) {
                return as;
            }
        } catch (Exception ignoreEx) {
            AppLog.logDebug(LogCategory.CONTROL, TAG, "getEditCmd ERROR : " + Log.getStackTraceString(ignoreEx));
        } finally {
            // do nothing
        }
        return ReportEvent.DEFAULT;
    }

    /**
     * Builds the platform Bundle handed to global services. It holds "fileUri" only when both the
     * shared data and its current file exist; otherwise it is an empty Bundle, never null.
     */
    private Bundle getFileUriBundle() {
        Bundle bundle = new Bundle();
        SharedData sd = mContext.getSharedData();
        if (null != sd) {
            FileData fd = sd.getCurrentFile();
            if (null != fd) {
                bundle.putParcelable("fileUri", fd.getCurrentUri());
            }
        }
        return bundle;
    }

    /**
     * Drops the first seven characters of the message name, which is the length of "GLOBAL_". For
     * example, GLOBAL_SEND becomes "SEND" and is looked up in GlobalAction. A name shorter than
     * seven characters, or with no matching action, throws inside the try, so the result is
     * UNKNOWN.
     */
    private GlobalAction getGlobalAction(ScreenshotMessage type) {
        try {
            GlobalAction as = GlobalAction.valueOf(type.name().substring(7));
            if (null != as) {
                return as;
            }
        } catch (Exception ignoreEx) {
            AppLog.logDebug(LogCategory.CONTROL, TAG, "getGlobalAction ERROR : " + Log.getStackTraceString(ignoreEx));
        } finally {
            // do nothing
        }
        return GlobalAction.UNKNOWN;
    }

    /**
     * Notify mode needs all of these: floating capture switched off, the context in full screen,
     * banner notifications enabled, and the context allowing banners. Any failed check returns
     * false.
     */
    private boolean isNotifyMode() {
        if (FeatureFlag.FLOAT_CAPTURE.isEnabled()) {
            return false;
        }
        if (!mContext.isFullScreen()) {
            return false;
        }
        return BannerHelper.getInstance(mContext).isNotificationEnabled() && mContext.isAllowBanner();
    }

    /**
     * Returns true for every listed message type and false through default, which includes
     * UNKNOWN. msg.obj is cast to ConcurrentBundle in most cases, and several cases replace a null
     * bundle before writing keys into it.
     */
    private boolean onHandleMessage(Message msg, ScreenshotMessage type) {
        ConcurrentBundle data;
        Object result;
        switch (type) {
            case INIT_START:
                ActionDispatcher.INIT.start((ConcurrentBundle) msg.obj);
                break;
            case INIT_COMPLETE:
                // The capture step gets a delay of 0 when the GUI debug flag is on and -1
                // otherwise. The value is passed to startDelayed as is.
                long delay = FeatureFlag.DEBUG_GUI_ALL.isEnabled() ? 0 : -1;
                data = (ConcurrentBundle) msg.obj;
                if (null == data) {
                    data = new ConcurrentBundle();
                }

                // A null payload is replaced first so that the "EnqueueMessage" flag can always be
                // set for the capture step.
                data.put("EnqueueMessage", true);
                ActionDispatcher.CAPTURE.startDelayed(data, delay);
                break;
            case GUIDUMP_START:
                ActionDispatcher.GUIDUMP.startDelayed((ConcurrentBundle) msg.obj, -1);
                break;
            case CAPTURE_COMPLETE:
                ConcurrentBundle cb = (ConcurrentBundle) msg.obj;
                // The screen state is read once. When the screen is off, no UI or notification is
                // started in any branch, but clearStart still runs, and the normal branch still
                // saves.
                boolean isScreenOn = mContext.isScreenOn();
                AppLog.logVerbose(LogCategory.STATE, TAG, "CAPTURE_COMPLETE : isScreenOn=" + isScreenOn);
                // Branch priority: user guide, then three-finger area screenshot, then full-screen
                // translation, then normal capture. Only the normal branch calls startSaveScreen.
                if (mContext.getUserGuideController().isGuideShowing()) {
                    AppLog.logVerbose(LogCategory.STATE, TAG, "CAPTURE_COMPLETE : start guide page");
                    if (isScreenOn) {
                        startNotify(true);
                        ScreenshotUIs.GUIDE.showDelayed(cb, 0L);
                    }
                } else if (AreaScreenshotHelper.getInstance().isFromThreeFingers()) {
                    AppLog.logVerbose(LogCategory.STATE, TAG, "CAPTURE_COMPLETE : start area screenshot");
                    if (isScreenOn) {
                        startNotify(true);
                        ScreenshotUIs.AREA_SCREENSHOT.showDelayed(cb, 0L);
                    }
                } else if (FullScreenTranslateHelper.getInstance().isTranslating()) {
                    AppLog.logVerbose(LogCategory.STATE, TAG, "CAPTURE_COMPLETE : start screen translating");
                    if (isScreenOn) {
                        startNotify(true);
                        FullScreenTranslateHelper.getInstance().startTranslate();
                    }
                } else {
                    AppLog.logVerbose(LogCategory.STATE, TAG, "CAPTURE_COMPLETE : start normal capture");
                    if (isScreenOn) {
                        // In notify mode the notification is started with NeedStop false and the
                        // capture bundle is kept on the context, so that FULL_CLICK_SHOW can show
                        // the CAPTURE UI later.
                        if (isNotifyMode() && !FeatureFlag.FLOAT_CAPTURE.isEnabled()) {
                            startNotify(false);
                            mContext.setCaptureData(cb);
                        } else {
                            startNotify(true);
                            ScreenshotUIs.CAPTURE.showDelayed(cb, 0L);
                        }
                    }

                    // Saving starts even when the screen is off, because it sits outside the
                    // isScreenOn check.
                    startSaveScreen(cb);
                }

                // Runs for every branch, after the UI and save requests are issued.
                mContext.clearStart();
                break;
            case SAVE_SCREEN_COMPLETE:
                data = (ConcurrentBundle) msg.obj;
                // The saving flag is cleared before any next step, so a startFlush reached from
                // here does not show the wait UI.
                mContext.setSavingScreen(false);
                result = 0;
                if (null != data) {
                    // next action
                    result = data.get("EndAction");
                }

                // Example: with no EndAction the action is 0 and dismissWait runs. With EndAction
                // 5 and FlushNeed true, startFlush carries the bundle and FLUSH_COMPLETE later
                // sends 5. With FlushNeed absent, 5 is sent at once.
                int action = ShotUtils.asInt(result, 0);
                if (0 == action) {
                    dismissWait(data);
                } else if (null != data ? ShotUtils.asBoolean(data.get("FlushNeed"), false) : false) {
                    // need flush
                    startFlush(data);
                } else {
                    // jump to next
                    mContext.sendMessage(action, data);
                }
                break;
            case LONGSHOT_START:
                // The shared delay variable is reset. A blur delay is added only when no cached
                // bitmap exists and SHOW_EDIT_BLUR is on.
                delay = 0;
                if (null == ScreenshotCache.getInstance().getBitmap() && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                    delay = LongShotConfig.TimingParams.EDIT_START_DELAY.getValue();
                }

                // report app info
                AppInfoReporter.reportAppInfo(TopActivityTracker.getInstance(
                        mContext.getCompatible(), mContext.getActivityManager()), mContext, "long");

                ScreenshotUIs.LONGSHOT.showDelayed((ConcurrentBundle) msg.obj, delay);
                break;
            case LONGSHOT_COMPLETE:
                // Hides whichever UI is current, not only the long-shot UI.
                ScreenshotUIs.getCurrent().hideUI((ConcurrentBundle) msg.obj);
                break;
            case MODIFY_COMPLETE:
                ActionDispatcher.RENDER.start((ConcurrentBundle) msg.obj);
                break;
            case SAVE_LONG_COMPLETE:
                data = (ConcurrentBundle) msg.obj;
                // The long shot is stopped before deciding between recycling and preview.
                mContext.stopLongshot();
                action = 0;
                if (null != data) {
                    // next action
                    action = ShotUtils.asInt(data.get("EndAction"), 0);
                }
                // Recycles when a next action exists, a close is pending, or no UI is showing.
                // Otherwise the preview is started with SaveFinish true, which RECYCLE_COMPLETE
                // and REPORT_PREVIEW check later.
                boolean removal = 0 != action || mContext.isToClose() || !ScreenshotUIs.getCurrent().isShowing();
                if (removal) {
                    ActionDispatcher.RECYCLE.start(data);
                } else {
                    if (null == data) {
                        data = new ConcurrentBundle();
                    }
                    data.put("SaveFinish", true);
                    data.put("PreviewOnlyUpdateText", false);
                    ActionDispatcher.PREVIEW.start(data);
                }
                break;
            case FLUSH_COMPLETE:
                data = (ConcurrentBundle) msg.obj;
                // Dismisses the wait UI here whatever the state, then sends the EndAction that
                // SAVE_SCREEN_COMPLETE left in the bundle, if it is non-zero.
                ScreenshotUIs.WAIT.dismissUI(data, false);
                // on complete, next action
                action = ShotUtils.asInt(data.get("EndAction"), 0);
                if (0 != action) {
                    mContext.sendMessage(action, data);
                }
                break;
            case FREE_COMPLETE:
                // do nothing
                break;
            case FINISH_START:
                data = (ConcurrentBundle) msg.obj;
                // StopReason is used as the toast id, and 0 means no toast. FINISH then runs
                // through execute rather than start.
                int bubbleId = null != data ? ShotUtils.asInt(data.get("StopReason"), 0) : 0;
                showToast(type, bubbleId);
                ActionDispatcher.FINISH.execute(data);
                break;
            case QUIT_COMPLETE:
                // do nothing
                break;
            case RENDER_COMPLETE:
                data = (ConcurrentBundle) msg.obj;
                if (null == data) {
                    data = new ConcurrentBundle();
                }

                // Unless the render was flagged as an area screenshot without save, the screen is
                // saved with FlushNeed and RemoveLongshot set. The current UI gets REPORT_EDIT in
                // both cases.
                if (!ShotUtils.asBoolean(data.get("RenderAreaScreenshotWithoutSave"), false)) {
                    data.put("FlushNeed", true);
                    data.put("RemoveLongshot", true);
                    // save screen bmp
                    startSaveScreen(data);
                }
                updateMainUI(ScreenshotUIs.getCurrent(), ReportEvent.REPORT_EDIT.name(), data);
                break;
            case RECYCLE_COMPLETE:
                data = (ConcurrentBundle) msg.obj;
                ScreenshotUIs.WAIT.dismissUI(data, false);
                action = 0;
                boolean hide = false;
                if (null != data) {
                    // next action
                    action = ShotUtils.asInt(data.get("EndAction"), 0);
                    // SaveFinish takes priority over EndAction. When it is set, only a showing UI
                    // gets REPORT_PREVIEW, and the action is not sent.
                    hide = ShotUtils.asBoolean(data.get("SaveFinish"), false);
                }
                ScreenshotUIs ui;
                if (hide) {
                    ui = ScreenshotUIs.getCurrent();
                    if (ui.isShowing()) {
                        AppLog.logVerbose(LogCategory.SAVE, TAG, "RECYCLE_COMPLETE : isShowing " + ui);
                        updateMainUI(ui, ReportEvent.REPORT_PREVIEW.name(), data);
                    }
                } else if (0 == action) {
                    // The close flag is cleared before stopping, so a later RECYCLE_COMPLETE with
                    // no action does not stop again.
                    if (mContext.isToClose()) {
                        AppLog.logVerbose(LogCategory.SAVE, TAG, "RECYCLE_COMPLETE : isToClose");
                        mContext.setToClose(false);
                        mContext.stop(0, true);
                    } else {
                        AppLog.logVerbose(LogCategory.SAVE, TAG, "RECYCLE_COMPLETE : EDIT noShowing");
                    }
                } else {
                    AppLog.logVerbose(LogCategory.SAVE, TAG, "RECYCLE_COMPLETE : msgID=" + action);
                    // jump to next
                    mContext.sendMessage(action, data);
                }
                break;
            case CLOSE_ALL_DIALOGS:
                DialogManager dialoumanager = mContext.getDialogManager();
                if (null != dialoumanager) {
                    dialoumanager.closeAllDialogs();
                } else {
                    // Only logs, and the logged value is null here.
                    AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot close getDialogManager : " + dialoumanager);
                }
                break;
            case NOTIFY_SCROLL:
            case NOTIFY_STITCH:
                // update debug info
                updateDebugUI(type.name(), (ConcurrentBundle) msg.obj);
                break;
            case GLOBAL_EDIT:
                data = (ConcurrentBundle) msg.obj;
                // Shared data is told not to clear before the edit service starts.
                // startGlobalService locks the file data because GLOBAL_EDIT is not the settings
                // message.
                result = data.get("ActionQuit");
                mContext.getSharedData().setNeedClear(false);
                startGlobalService(type, getFileUriBundle());
                // An ActionQuit of true stops the session. Otherwise the jump flag is set, the UI
                // is hidden and PROTECT starts.
                if (ShotUtils.asBoolean(result, false)) {
                    mContext.stop(0, true);
                } else {
                    mContext.setToJump(true);
                    ScreenshotUIs.getCurrent().hideUI(data);
                    ActionDispatcher.PROTECT.start(data);
                }
                break;
            case JUMP_TO_OTHER:
                mContext.setToJump(true);
                ScreenshotUIs.getCurrent().hideUI((ConcurrentBundle) msg.obj);
                break;
            case BACK_FROM_JUMP:
                ScreenshotUIs.getCurrent().showDelayed((ConcurrentBundle) msg.obj, 0);
                break;
            case UPDATE_CONTENT:
                // Content updates are handed to the current state object and do not change mState.
                mState.update((ConcurrentBundle) msg.obj);
                break;
            case GLOBAL_SEND:
            case GLOBAL_SETTINGS:
                data = (ConcurrentBundle) msg.obj;
                result = data.get("ActionQuit");
                // Returning after the jump needs the feature flag on and ActionQuit false.
                // GLOBAL_SETTINGS never locks file data; startGlobalService marks a settings shot
                // instead.
                boolean backByJump = FeatureFlag.BACK_FROM_JUMP.isEnabled()
                        && !ShotUtils.asBoolean(result, false);
                if (backByJump && !ScreenshotMessage.GLOBAL_SETTINGS.equals(type)) {
                    mContext.getSharedData().lockFileData();
                }
                startGlobalService(type, getFileUriBundle());
                // Without backByJump the session is stopped right after the service start. For
                // GLOBAL_SETTINGS with backByJump, "startSetting" is written after hideUI and
                // before PROTECT starts.
                if (backByJump) {
                    mContext.setToJump(true);
                    ScreenshotUIs.getCurrent().hideUI(data);
                    if (ScreenshotMessage.GLOBAL_SETTINGS.equals(type)) {
                        // Marks the protect step as started for settings, which is set only after
                        // the UI is hidden.
                        data.put("startSetting", true);
                    }
                    ActionDispatcher.PROTECT.start(data);
                } else {
                    mContext.stop(0, true);
                }
                break;
            case REPORT_DONE:
            case REPORT_QUIT:
            case REPORT_STOP:
            case REPORT_ERROR:
            case REPORT_BOTTOM:
            case REPORT_CONFIG:
            case REPORT_CHANGE:
            case REPORT_LIMIT:
            case REPORT_AREA_SAVE_COMPLETE:
            case REPORT_AREA_CLICK_LONGSHOT:
            case REPORT_AREA_RANGE_ADJUSTED:
            case REPORT_AREA_DISMISS:
            case REPORT_SUPPORT:
                // on ui reported
                updateMainUI(ScreenshotUIs.getCurrent(), type.name(), (ConcurrentBundle) msg.obj);
                break;
            case PROMPT_START:
                data = (ConcurrentBundle) msg.obj;
                bubbleId = null != data ? ShotUtils.asInt(data.get("StopReason"), 0) : 0;
                showToast(type, bubbleId);
                break;
            case REPORT_PREVIEW:
                data = (ConcurrentBundle) msg.obj;
                // When SaveFinish is set the bundle goes through RECYCLE, and RECYCLE_COMPLETE
                // then refreshes a showing preview. Otherwise a showing UI is updated directly.
                boolean needFinished = null != data ? ShotUtils.asBoolean(data.get("SaveFinish"), false) : false;
                ui = ScreenshotUIs.getCurrent();
                if (needFinished) {
                    ActionDispatcher.RECYCLE.start(data);
                } else if (ui.isShowing()) {
                    updateMainUI(ui, type.name(), data);
                }
                break;
            case REPORT_CLOSE:
                data = (ConcurrentBundle) msg.obj;
                // The UI dismissed follows the same priority as CAPTURE_COMPLETE. The guide check
                // also sets the second argument of pendingStop, which is false when the guide was
                // showing.
                boolean isGuideCloseNeedToStop = mContext.getUserGuideController().isGuideShowing();
                if (isGuideCloseNeedToStop) {
                    ScreenshotUIs.GUIDE.dismissUI(data, false);
                } else if (AreaScreenshotHelper.getInstance().isFromThreeFingers()) {
                    ScreenshotUIs.AREA_SCREENSHOT.dismissUI(data, false);
                } else {
                    ScreenshotUIs.CAPTURE.dismissUI(data, false);
                }

                ui = ScreenshotUIs.getCurrent();
                if (ui.isShowing()) {
                    updateMainUI(ui, type.name(), data);
                } else {
                    AppLog.logDebug(LogCategory.UI, TAG, "no showing UI, directly stop service.");
                    mContext.pendingStop(0, !isGuideCloseNeedToStop);
                }
                break;
            case FULL_CLICK_SHOW:
                // Shows the CAPTURE UI with the bundle kept in notify mode during
                // CAPTURE_COMPLETE.
                data = mContext.getCaptureData();
                ScreenshotUIs.CAPTURE.showDelayed(data, LongShotConfig.TimingParams.UNKNOWN.getValue());
                break;
            case LOAD_SOUND_AWAIT_TIMEOUT:
                // Timeout handlers count the latch down so that waiters are released. They are
                // null-guarded because the shared data or its latch may not exist.
                if (mContext.getSharedData() != null && mContext.getSharedData().getReadyLatch() != null) {
                    mContext.getSharedData().getReadyLatch().countDown();
                }
                break;
            case LOAD_FORCE_SOUND_AWAIT_TIMEOUT:
                if (mContext.getSharedData() != null && mContext.getSharedData().getDeleteLatch() != null) {
                    mContext.getSharedData().getDeleteLatch().countDown();
                }
                break;
            case DEBUG_START:
                ScreenshotUIs.DEBUG.showDelayed((ConcurrentBundle) msg.obj, 0L);
                break;
            case DEBUG_COMPLETE:
                ScreenshotUIs.DEBUG.dismissUI((ConcurrentBundle) msg.obj, false);
                break;
            case FLOAT_DELAY_DISMISS:
                ui = ScreenshotUIs.CAPTURE;
                if (ui.isShowing()) {
                    ui.dismissUI((ConcurrentBundle) msg.obj, false);
                }
                // The long-shot animation phase is marked ready even when the CAPTURE UI was not
                // showing.
                AnimController.setPhaseReady(AnimStage.AFTER_END_START_LONGSHOT, true);
                break;
            case LONGSHOT_DELETE:
                mContext.stop(0, true);
                break;
            case EDIT_START:
                delay = 0;
                // Uses the same blur delay rule as LONGSHOT_START.
                if (null == ScreenshotCache.getInstance().getBitmap() && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                    delay = LongShotConfig.TimingParams.EDIT_START_DELAY.getValue();
                }
                ScreenshotUIs.EDIT.showDelayed((ConcurrentBundle) msg.obj, delay);
                break;
            case DELETE_START:
                ScreenshotUIs.DELETE.showDelayed((ConcurrentBundle) msg.obj, 0L);
                break;
            case GLOBAL_DELETE:
                data = (ConcurrentBundle) msg.obj;
                // The delete service gets no Bundle, so no file URI is passed. The current UI is
                // then told DELETE_EXIT.
                startGlobalService(type, null);
                updateMainUI(ScreenshotUIs.getCurrent(), ReportEvent.DELETE_EXIT.name(), data);
                break;
            case ACTION_START:
                // Shares the flush path used after saves, including the wait UI when a save is
                // still running.
                startFlush((ConcurrentBundle) msg.obj);
                break;
            case LONGSHOT_DONE:
                delay = 0;
                // Ignored entirely when auto long shot is off. The blur delay applies only inside
                // that check.
                if (FeatureFlag.AUTO_LONGSHOT.isEnabled()) {
                    if (null == ScreenshotCache.getInstance().getBitmap() && FeatureFlag.SHOW_EDIT_BLUR.isEnabled()) {
                        delay = LongShotConfig.TimingParams.EDIT_START_DELAY.getValue();
                    }

                    ScreenshotUIs.LONGSHOT_DONE.showDelayed((ConcurrentBundle) msg.obj, delay);
                }
                break;
            case AUTO_LONGSHOT_DISMISS:
                // Starts the long-shot UI only when auto long shot is on and that UI is already
                // showing.
                if (FeatureFlag.AUTO_LONGSHOT.isEnabled() && ScreenshotUIs.LONGSHOT.isShowing()) {
                    ScreenshotUIs.LONGSHOT.startUI();
                }
                break;
            case AUTO_EDIT_DISMISS:
                if (FeatureFlag.AUTO_LONGSHOT.isEnabled() && ScreenshotUIs.EDIT.isShowing()) {
                    ScreenshotUIs.EDIT.startUI();
                }
                break;
            case REPORT_TRANSLATE_DISMISS:
                ui = ScreenshotUIs.getCurrent();
                if (ui.isShowing()) {
                    updateMainUI(ui, type.name(), (ConcurrentBundle) msg.obj);
                } else {
                    // With nothing showing, the session is closed under the "translate_complete"
                    // reason.
                    mContext.close("translate_complete");
                }
                break;
            default:
                return false;
        }

        return true;
    }

    /**
     * Does nothing for a bubble id of 0 or when the context has no QuickToast. Otherwise it shows
     * the toast with a duration argument of 2000.
     */
    private void showToast(ScreenshotMessage name, int bubbleId) {
        if (0 == bubbleId) {
            return;
        }
        QuickToast toast = mContext.getQuickToast();
        if (null != toast) {
            AppLog.logVerbose(LogCategory.TOAST, TAG, "showToast : " + name.name());
            toast.show(bubbleId, 2000);
        }
    }

    private void startFlush(ConcurrentBundle bundle) {
        // user wait during save screen
        if (mContext.isSavingScreen()) {
            ScreenshotUIs.WAIT.showDelayed(bundle, 0);
        }
        // go on flush
        ActionDispatcher.FLUSH.start(bundle);
    }

    private void startGlobalService(ScreenshotMessage type, Bundle data) {
        // Every global message except settings locks the file data. Settings marks a settings shot
        // instead.
        if (!ScreenshotMessage.GLOBAL_SETTINGS.equals(type)) {
            // lock filedata way
            mContext.getSharedData().lockFileData();
        } else {
            // settings shot way
            SettingsHelper.setSettingsShot(true);
        }

        GlobalAction action = getGlobalAction(type);
        // The service action name comes from the GlobalAction derived from the message name, which
        // is UNKNOWN when no match exists.
        mContext.startGlobalService(action.getActionName(), data);
    }

    private void startNotify(boolean stopNeed) {
        Bundle data = new Bundle();
        // NeedStop is false only in notify mode during normal capture.
        data.putBoolean("NeedStop", stopNeed);
        mContext.startNotifyService("Fullscreen_notify_action", data);
    }

    /**
     * Copies EndAction, FlushNeed and RemoveLongshot into the service Bundle only when their types
     * match. An EndAction stored as a String, for example, is dropped and reaches
     * SAVE_SCREEN_COMPLETE as absent.
     */
    private boolean startSaveScreen(ConcurrentBundle bundle) {
        Bundle data = new Bundle();
        if (null != bundle) {
            // next action
            Object result = bundle.get("EndAction");
            if (result instanceof Integer) {
                data.putInt("EndAction", ShotUtils.asInt(result, 0));
            }

            // flush need
            result = bundle.get("FlushNeed");
            if (result instanceof Boolean) {
                data.putBoolean("FlushNeed", ShotUtils.asBoolean(result, false));
            }

            result = bundle.get("RemoveLongshot");
            if (result instanceof Boolean) {
                data.putBoolean("RemoveLongshot", ShotUtils.asBoolean(result, false));
            }
        }

        // The cache is acquired before the save service starts. If the start fails the cache is
        // released again and the saving flag stays unset, and the method returns false.
        ScreenshotCache.getInstance().acquire();
        String action = "com.coloros.screenshot.service.SaveScreenService.SAVE";
        if (mContext.startSaveService(action, data, false)) {
            mContext.setSavingScreen(true);
            return true;
        }
        ScreenshotCache.release();
        return false;

    }

    private void updateDebugUI(String action, ConcurrentBundle data) {
        if (null == data) {
            data = new ConcurrentBundle();
        }
        // Writes the NotifyType into a fresh bundle when none was given, so the debug UI always
        // gets the key.
        data.put("DebugUpdate", getDebugCmd(action));
        ScreenshotUIs.DEBUG.updateUI(data);
    }

    private void updateMainUI(ScreenshotUIs ui, String action, ConcurrentBundle data) {
        if (null == data) {
            data = new ConcurrentBundle();
        }
        // Writes the ReportEvent under "EditUpdate" and updates the UI that was passed in, which
        // is not always the current one.
        data.put("EditUpdate", getEditCmd(action));
        ui.updateUI(data);
    }

    /**
     * A transition succeeds only when the state differs, the context is not quitting, and the
     * target state accepts the current one through handleEvent. On success it returns true and
     * mState is replaced. Otherwise mState is kept.
     */
    public boolean changeState(ScreenshotState state) {
        if (mState == state) {
            return false;
        }

        if (mContext.isQuiting()) {
            // when quiting, cannot change state
            return false;
        }

        if (state.handleEvent(mState)) {
            if (LogCategory.STATE.isEnabled()) {
                Logger2.debug(TAG, AppLog.LINE_DASH);
                Logger2.debug(TAG, "Screenshot : changeState : " + mState + "=>" + state);
            }
            mState = state;
            return true;
        }

        AppLog.logVerbose(LogCategory.STATE, TAG, "Screenshot : changeState Failed : " + mState + "=>" + state);
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // An UNKNOWN code is not logged, but it still goes to onHandleMessage, which returns false
        // for it.
        ScreenshotMessage type = ScreenshotMessage.fromCode(msg.what);
        boolean result = false;
        try {
            if (ScreenshotMessage.UNKNOWN != type) {
                AppLog.logVerbose(LogCategory.CONTROL, TAG, type + "(" + msg.what + ") : " + msg.obj);
            }
            result = onHandleMessage(msg, type);
        } catch (Exception ignoreEx) {
            AppLog.logDebug(LogCategory.CONTROL, TAG, type + "(" + msg.what + ") : " + msg.obj + "\n" + Log.getStackTraceString(ignoreEx));
        }

        return result;
    }

    /**
     * The stash is not cleared here, and changeState may refuse the restore, for example while
     * quitting or when the state already matches.
     */
    public void restoreState() {
        Logger2.debug(TAG, "Screenshot : restoreState: mStashState=" + mStashState);
        if (null != mStashState) {
            changeState(mStashState);
        }
    }

    public void stashState() {
        // Takes a snapshot of the current state; a later stash overwrites it.
        mStashState = getState();
        Logger2.debug(TAG, "Screenshot : stashState: mStashState=" + mStashState);
    }

    public void clearStashState() {
        mStashState = null;
        Logger2.debug(TAG, "Screenshot : clearStashState: mStashState=" + mStashState);
    }

    public ScreenshotState getState() {
        return mState;
    }
}
