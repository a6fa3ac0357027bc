/*
 * Runs a long-screenshot session as a state machine fed by Handler messages. handleMessage maps
 * each message code to a LongshotMessage. onHandleMessage then tries to move mState to the next
 * StateType and, when the move is accepted, starts the matching TaskType with the message's
 * ConcurrentBundle. Results from stitching, comparing and scrolling refresh the preview through
 * ActionDispatcher.PREVIEW, but only while the screenshot state is ROLL. Trim data goes to the
 * TRIM task, or is stored in the LongshotContext when TRIM cannot be entered. TRIM_COMPLETE
 * launches the save service and returns the machine to IDLE.
 */
package com.coloros.screenshot.longshot.core;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.cache.EventDispatcher;
import task.ActionDispatcher;
import app.event.ReportEvent;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot.stitch.ReboundResult;
import app.longshot.state.StateType;
import app.longshot.task.TaskType;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;
import app.log.TimeTrace;
import app.shot.system.TopActivityTracker;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.state.ScreenshotState;
import com.coloros.screenshot.screenshot.ui.ScreenshotUIs;
import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import com.lanmenix.talnoren.R;

public class LongshotController implements Handler.Callback {

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotController");

    /** the state of longshot. [Default : STOP] */
    private StateType mState = StateType.STOP;

    /**
     * Shared session context that supplies the quitting and finishing flags, trim-data storage and
     * readiness, error reporting, the cache reference count, and the save service launcher.
     */
    private final LongshotContext mContext;

    public LongshotController(LongshotContext lContext) {
        mContext = lContext;
    }

   /**
    * change state of longshot {@link app.longshot.state.StateType}
    * [SUCCESS : REFUSED] = [true : false]
    *
    */
    public boolean changeState(StateType state) {
        // Asking for the current state is refused, so a duplicate message (for example a second
        // STOP_START while already STOP) returns false and the caller does not start the task
        // again.
        if (mState == state) {
            return false;
        }

        // Once the context is quitting, every transition is refused, so no handler branch can
        // start a new task.
        if (mContext.isQuiting()) {
            return false;
        }

        // The target state decides whether it may be entered from the current mState. mState
        // changes only when that check accepts, so a refused move leaves the machine where it was.
        if (state.handleEvent(mState)) {
            TimeTrace.logElapsed("Longshot : changeState", (mState + "=>" + state));
            mState = state;
            return true;
        } else {
            // Failed moves are logged for every target except RELEASE, which is logged only when
            // hover scrolling is enabled.
            if (showStateFailLog(state)) {
                Logger2.debug(TAG, "Longshot : changeState Failed : " + mState + "=>" + state);
            }
            return false;
        }
    }

    private boolean showStateFailLog(StateType state) {
        return (mContext.shouldHoverScroll() || (state != StateType.RELEASE));
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes with no known mapping become UNKNOWN. They skip the verbose log and hit the
        // default branch, which returns false, so the Handler goes on to its own handleMessage.
        LongshotMessage lMessage = LongshotMessage.fromValue(msg.what);
        boolean result = false;
        try {
            if (LongshotMessage.UNKNOWN != lMessage) {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG,(lMessage + "(" + msg.what + ") : " + msg.obj + " [" + mState + "]"));
            }
            result = onHandleMessage(msg, lMessage);
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : " + msg.obj + " [" + mState + "]\n"
                    + Log.getStackTraceString(e)));
            String errorMsg = "LongshotController handleMessage : " + e.toString();
            mContext.reportError(errorMsg);
        }
        return result;
    }

    /**
     * state change {@link app.longshot.state.StateType}
     */
    private boolean onHandleMessage(Message msg, LongshotMessage lMessage) {
        switch (lMessage) {
            case STOP_START: {
                if (changeState(StateType.STOP)) {
                    ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                    TaskType.STOP.begin(data);
                }
                return true;
            }
            case PREPARE_START: {
                if (changeState(StateType.PREPARE)) {
                    TaskType.PREPARE.pause(null);
                }
                return true;
            }
            case PREPARE_COMPLETE: {
                if (changeState(StateType.OBTAIN)) {
                    TaskType.OBTAIN.pause(null);
                }
                // call after changeState
                ConcurrentBundle data = new ConcurrentBundle();
                data.put("UpdateContent", ReportEvent.REPORT_READY);
                ScreenshotState.ROLL.update(data);
                return true;
            }
            case OBTAIN_COMPLETE: {
                // A finished capture is acted on only after an end has moved the machine to WAIT,
                // and only while the context is not finishing. In every other case it just
                // refreshes the preview text while ROLL is showing.
                if ((mState != StateType.WAIT)
                    || mContext.isFinishing()) {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : do nothing"));
                    ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
                    if ((screenshotContext != null)
                            && ScreenshotState.ROLL.equals(screenshotContext.getState())) {
                        ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                        // msg.obj may be null, so a fresh bundle is made to carry the preview
                        // flag.
                        if (data == null) {
                            data = new ConcurrentBundle();
                        }
                        data.put("PreviewOnlyUpdateText", true);
                        ActionDispatcher.PREVIEW.dispatch(data);
                    } else {
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : current state is not ROLL"));
                    }
                    return true;
                }
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                // Trim is attempted when the bundle carries TrimHeight or the context already
                // reports trim data ready. Otherwise nothing changes.
                if (checkTrimData(data)) {
                    if (changeState(StateType.TRIM)) {
                        TaskType.TRIM.pause(data);
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG,
                                (lMessage + "(" + msg.what + ") : changState trim while obtain is running, start trim again"));
                    } else {
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG,
                                (lMessage + "(" + msg.what + ") : can not change state to TRIM, do nothing"));
                    }
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG,
                            (lMessage + "(" + msg.what + ") : no trim data, do nothing"));
                }
                return true;
            }
            case STITCH_UPDATE: {
                ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
                if ((screenshotContext != null)
                        && ScreenshotState.ROLL.equals(screenshotContext.getState())) {
                    //update preview view
                    ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                    if (data == null) {
                        data = new ConcurrentBundle();
                    }
                    data.put("PreviewOnlyUpdateText", false);
                    ActionDispatcher.PREVIEW.dispatch(data);
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : current state is not ROLL"));
                }
                return true;
            }
            case STITCH_COMPLETE: {
                // A null payload is replaced up front because the same bundle is used for the
                // preview, the SCROLL task and trim storage below.
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                if (data == null) {
                    data = new ConcurrentBundle();
                }
                // update preview image
                ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
                if ((screenshotContext != null)
                        && ScreenshotState.ROLL.equals(screenshotContext.getState())) {
                    //update preview view
                    data.put("PreviewOnlyUpdateText", false);
                    ActionDispatcher.PREVIEW.dispatch(data);
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : current state is not ROLL"));
                }
                // After a stitch the first choice is another scroll. If SCROLL is refused, the
                // machine moves to TRIM when trim data exists; otherwise the data is kept in the
                // context.
                if (changeState(StateType.SCROLL)) {
                    TaskType.SCROLL.pause(data);
                } else if (checkTrimData(data)) {
                    if (changeState(StateType.TRIM)) {
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : start trim"));
                        TaskType.TRIM.pause(data);
                    } else {
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG,
                                (lMessage + "(" + msg.what + ") : do not start trim"));
                    }
                } else {
                    // Trim data is kept in the context here because TRIM is not entered from this
                    // branch.
                    mContext.saveTrimData(data);
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : do nothing"));
                }
                return true;
            }
            case COMPARE_COMPLETE: {
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                if (data != null) {
                    // CompareResult is read through ShotUtils.asInt with UNKNOWN's ordinal as the
                    // fallback. A missing value therefore lands in the default branch, which
                    // reports an error and dismisses the wait UI.
                    ReboundResult result = ReboundResult.fromOrdinal(ShotUtils.asInt(
                            data.get("CompareResult"), ReboundResult.UNKNOWN.ordinal()));
                    AppLog.logVerbose(AppLog.LogCategory.COMPARE, TAG,(lMessage + "(" + msg.what + ") : " + result));
                    switch (result) {
                        case IS_REBOUND: {
                            // The bottom is reported to the context before the shared
                            // trim-or-preview handling runs.
                            mContext.reportBottom(true);
                            onCompareComplete(msg, lMessage, data);
                            break;
                        }
                        case NO_REBOUND: {
                            // With no rebound, scrolling continues. If SCROLL is refused, the
                            // result is handled like the other completed comparisons.
                            if (changeState(StateType.SCROLL)) {
                                TaskType.SCROLL.pause(data);
                            } else {
                                onCompareComplete(msg, lMessage, data);
                            }
                            break;
                        }
                        case NO_COMPARE: {
                            onCompareComplete(msg, lMessage, data);
                            break;
                        }
                        case NOT_MATCHED: {
                            mContext.reportError("Comapre error : " + lMessage);
                            onCompareComplete(msg, lMessage, data);
                            break;
                        }
                        default: {
                            mContext.reportError("Comapre error : " + result);
                            ScreenshotUIs wait = ScreenshotUIs.WAIT;
                            if (wait.isShowing()) {
                                wait.dismissUI(data, false);
                            }
                            break;
                        }
                    }
                } else {
                    // Here data is null, so dismissUI receives null as its payload.
                    mContext.reportError("Comapre complete without ExtraData");
                    ScreenshotUIs wait = ScreenshotUIs.WAIT;
                    if (wait.isShowing()) {
                        wait.dismissUI(data, false);
                    }
                }
                return true;
            }
            case SCROLL_COMPLETE: {
                // Each finished scroll leads to another capture. If OBTAIN is refused, only the
                // preview text is refreshed while ROLL is showing.
                if (changeState(StateType.OBTAIN)) {
                    TaskType.OBTAIN.pause((ConcurrentBundle) msg.obj);
                } else {
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : do nothing"));
                    ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
                    if ((screenshotContext != null)
                        && ScreenshotState.ROLL.equals(screenshotContext.getState())) {
                        ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                        if (data == null) {
                            data = new ConcurrentBundle();
                        }
                        data.put("PreviewOnlyUpdateText", true);
                        ActionDispatcher.PREVIEW.dispatch(data);
                    } else {
                        AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : current state is not ROLL"));
                    }
                }
                return true;
            }
            case END_START: {
                // Two moves are made in turn, first to END and then to WAIT. The wait UI with the
                // longshot_wait text is shown at once only if WAIT is accepted. The END task still
                // starts whenever END itself was accepted, even if WAIT is refused.
                if (changeState(StateType.END)) {
                    ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                    if (changeState(StateType.WAIT)) {
                        if (data == null) {
                            data = new ConcurrentBundle();
                        }
                        data.put("WaitMessage", R.string.longshot_wait);
                        ScreenshotUIs.WAIT.showDelayed(data, 0L);
                    }
                    TaskType.END.pause(data);
                }
                return true;
            }
            case END_COMPLETE: {
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                if (changeState(StateType.TRIM)) {
                    // TRIM is started even without trim data; the missing data is only logged at
                    // debug level.
                    if (!checkTrimData(data)) {
                        AppLog.logDebug(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") ERROR : no trim data"));
                    }
                    TaskType.TRIM.pause(data);
                } else {
                    // When TRIM is refused, the data is kept in the context instead.
                    mContext.saveTrimData(data);
                    AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : do nothing"));
                }
                return true;
            }
            case TRIM_COMPLETE: {
                ConcurrentBundle data = (ConcurrentBundle) msg.obj;
                // When the save service starts, a SAVE event carrying the top activity and bitmap
                // height is recorded if an event session exists, and the machine moves to IDLE.
                // When it fails to start, the machine still goes to IDLE and the context is
                // stopped with 0.
                if (startSaveLong(data)) {
                    EventRecorder eventSession = mContext.getEventSession();
                    if (eventSession != null) {
                        EventParams eventParams = new EventParams();
                        eventParams.put("TopActivity", getTopActivityName());
                        // This height comes from EventDispatcher's current bitmap, not from the
                        // TrimHeight in the bundle.
                        eventParams.put("TrimHeight", getTrimHeight());
                        eventSession.addEvent(EventType.SAVE, eventParams);
                    }
                    changeState(StateType.IDLE);
                } else {
                    changeState(StateType.IDLE);
                    mContext.stop(0);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Copies into an Android Bundle only those keys whose values have the expected boxed type:
     * Integer for EndAction, TrimTop, TrimSize and TrimHeight, and Float for TrimScale. The Bundle
     * is created on first need, so it stays null when none match. For example, input holding only
     * TrimTop=120 yields a Bundle with TrimTop 120 and nothing else.
     */
    private boolean startSaveLong(ConcurrentBundle data) {
        Bundle saveData = null;
        if (data != null) {
            Object t = data.get("EndAction");
            if (t instanceof Integer) {
                int endAction = ShotUtils.asInt(t, 0);
                // EndAction is the first key checked, so this always creates a new Bundle.
                saveData = checkBundle(null);
                saveData.putInt("EndAction", endAction);
            }
            t = data.get("TrimTop");
            if (t instanceof Integer) {
                int trimTop = ShotUtils.asInt(t, 0);
                saveData = checkBundle(saveData);
                saveData.putInt("TrimTop", trimTop);
            }
            t = data.get("TrimSize");
            if (t instanceof Integer) {
                int trimSize = ShotUtils.asInt(t, 0);
                saveData = checkBundle(saveData);
                saveData.putInt("TrimSize", trimSize);
            }
            t = data.get("TrimHeight");
            if (t instanceof Integer) {
                int trimHeight = ShotUtils.asInt(t, 0);
                saveData = checkBundle(saveData);
                saveData.putInt("TrimHeight", trimHeight);
            }
            t = data.get("TrimScale");
            if (t instanceof Float) {
                float trimScale = ShotUtils.asFloat(t, 1.0f);
                saveData = checkBundle(saveData);
                saveData.putFloat("TrimScale", trimScale);
            }
        }
        // A cache reference is taken before the service is launched and given back if the launch
        // fails. The reference is therefore kept only when the save service has started.
        cacheIncreaseRef();
        if (!mContext.startSaveService("com.coloros.screenshot.service.SaveLongService.SAVE", saveData, true)) {
            cacheRelease();
            return false;
        }
        return true;
    }

    /**
     * Returns the given bundle unchanged, or a new empty one when it is null, so successive puts
     * collect in one Bundle.
     */
    private Bundle checkBundle(Bundle b) {
        Bundle result = b;
        if (result == null) {
            result = new Bundle();
        }
        return result;
    }

    /**
     * Shared tail for compare outcomes. It moves to TRIM when trim data exists and the move is
     * accepted. Otherwise it stores the data in the context and, while ROLL is showing, sends a
     * full preview update rather than a text-only one.
     */
    private void onCompareComplete(Message msg, LongshotMessage lMessage, ConcurrentBundle data) {
        boolean hasTrimData = checkTrimData(data);
        // hasTrimData is checked first, so changeState is not even tried when there is no trim
        // data.
        if (hasTrimData && changeState(StateType.TRIM)) {
            TaskType.TRIM.pause(data);
        } else {
            if (!hasTrimData) {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : no trim data"));
            }
            mContext.saveTrimData(data);
            AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : do nothing"));
            ScreenshotContext screenshotContext = ScreenshotContext.peekInstance();
            if ((screenshotContext != null)
                    && ScreenshotState.ROLL.equals(screenshotContext.getState())) {
                //update preview view
                if (data == null) {
                    data = new ConcurrentBundle();
                }
                data.put("PreviewOnlyUpdateText", false);
                ActionDispatcher.PREVIEW.dispatch(data);
            } else {
                AppLog.logVerbose(AppLog.LogCategory.CONTROL, TAG, (lMessage + "(" + msg.what + ") : current state is not ROLL"));
            }
        }
    }

    private boolean checkTrimData(ConcurrentBundle b) {
        // A bundle with a TrimHeight entry, for example TrimHeight=800, counts at once. A null
        // bundle or one without that key falls back to the context's isTrimDataReady.
        boolean result = (b != null) && (b.get("TrimHeight") != null);
        if (!result) {
            result = mContext.isTrimDataReady();
        }
        return result;
    }

    private void cacheIncreaseRef() {
        mContext.cacheIncreaseRef();
    }

    private void cacheRelease() {
        mContext.cacheRelease();
    }

    /**
     * @return String
     */
    private String getPageCount() {
        // The context's shot count as a decimal string, so 5 shots give "5".
        return String.valueOf(mContext.getShotCount());
    }

    private String getTopActivityName() {
        // Stays "Unknown" when no tracker is current or it has no cached top activity. Otherwise
        // it is ComponentName.toShortString, the "{package/class}" form.
        String result = "Unknown";
        TopActivityTracker tTracker = TopActivityTracker.getCurrent();
        if(tTracker != null) {
            ComponentName componentName = tTracker.getCachedTopActivity();
            if (componentName != null) {
                result = componentName.toShortString();
            }
        }
        return result;
    }

    private String getTrimHeight() {
        // Height in pixels of EventDispatcher's current bitmap, as a decimal string.
        return String.valueOf(EventDispatcher.getInstance().getCurrentBitmap().getHeight());
    }

    public StateType getState() {
        return mState;
    }
}
