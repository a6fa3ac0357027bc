/*
 * Process-wide component that runs a capture session. obtain creates the singleton. start sets up
 * threads, scheduled tasks, UI parts and reject checks, registers broadcast, screen and in-call
 * listeners, and then either shows a refusal prompt and stops, or posts message 2 to proceed. stop
 * closes pending main-thread work and dialogs, tears down the same groups and the listeners,
 * notifies the controller and runs the stored finisher. Outgoing messages go to the controller
 * thread, and dialog-close and screen on/off broadcasts become message 3.
 */
package service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.common.receiver.ActionFilter;
import com.coloros.screenshot.common.receiver.GlobalReceiver;
import com.coloros.screenshot.common.receiver.InCallListener;
import com.coloros.screenshot.common.receiver.ReceiveListener;
import com.coloros.screenshot.common.receiver.ScreenCallback;
import com.coloros.screenshot.ui.dialog.DialogManager;
import com.lanmenix.talnoren.core.TalnorenController;
import com.lanmenix.talnoren.task.TalnorenTaskType;
import com.lanmenix.talnoren.task.TalnorenThread;
import com.lanmenix.talnoren.ui.TalnorenUIType;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;
import app.thread.EventListener;
import app.log.AppLog;
import app.log.Logger2;
import app.log.Prefs;
import app.log.ShotUtils;
import longshot.LongshotReject;
import permission.PermissionManager;
import thread.AppThreads;

public class TalnorenService extends ScreenshotComponent implements ReceiveListener {

    /**
     * Volatile because getInstance reads it without the lock, and it must see the object that
     * obtain published.
     */
    private static volatile TalnorenService instance = null;
    private PermissionManager store;
    private DialogManager dialogManager;
    private Prefs reporter;
    private GlobalReceiver globalReceiver;
    private ScreenCallback screenReceiver;
    private boolean quitting = false;
    private InCallListener inCallListener = null;
    private Runnable finisher = null;

    TalnorenController controller = new TalnorenController(this);

    private TalnorenService(Context context) {
        super(context, true);
        reporter = new Prefs(context);
        store = new PermissionManager();
    }

    /**
     * Creation happens under the class lock so concurrent callers share one instance; the first
     * caller's context is kept and any later context is ignored.
     */
    public static TalnorenService obtain(Context context) {
        synchronized (TalnorenService.class) {
            if (instance == null) {
                instance = new TalnorenService(context);
            }
        }
        return instance;
    }

    /**
     * Checks the reject values in declaration order and returns the first one that reports
     * rejection, so earlier constants win. If none reports rejection, it falls back to ACCEPTED.
     */
    private LongshotReject loadRejectReason() {
        LongshotReject[] rejects = LongshotReject.values();
        for (LongshotReject reject : rejects) {
            if (reject.checkRejected(true)) {
                Logger2.debug(TAG, "loadTalnorenReject isReject " + reject);
                return reject;
            }
        }
        LongshotReject reject = LongshotReject.ACCEPTED;
        Logger2.debug(TAG, "loadTalnorenReject : " + reject);
        return reject;
    }

    @Override
    protected void onSendMessage(Message msg, long delay) {
        // Messages sent through this component are forwarded, with their delay, to the controller
        // thread.
        TalnorenThread.CONTROLLER.onMessage(msg, delay);
    }

    protected void initTasks() {
        // stop never clears this field, so the dialog manager is created on the first start and
        // reused by later sessions.
        if (dialogManager == null) {
            dialogManager = DialogManager.create(getContext());
        }

        // The controller is registered on the CONTROLLER thread before the threads are
        // initialized; each thread is then sent an empty message 0.
        TalnorenThread.CONTROLLER.register(controller);
        TalnorenThread[] threads = TalnorenThread.values();
        for (TalnorenThread thread : threads) {
            thread.init();
            thread.sendEmptyMessage(0);
        }

        TalnorenTaskType[] taskTypes = TalnorenTaskType.values();
        for (TalnorenTaskType taskType : taskTypes) {
            taskType.schedule(this);
        }

        TalnorenUIType[] uiTypes = TalnorenUIType.values();
        for (TalnorenUIType uiType : uiTypes) {
            uiType.create(this);
        }

        LongshotReject[] rejects = LongshotReject.values();
        for (LongshotReject reject : rejects) {
            reject.register(this);
        }
    }

    @Override
    public void onReceive(ActionFilter actionFilter, String extra, Object value) {
        // Each broadcast is recorded when an event session exists, with a null extra or value
        // written through toStringOrUnknown.
        EventRecorder eventSession = getEventSession();
        if (eventSession != null) {
            EventParams params = new EventParams();
            params.put("Action", actionFilter.getAction());
            params.put("Extra", ShotUtils.toStringOrUnknown(extra));
            params.put("Value", ShotUtils.toStringOrUnknown(value));
            eventSession.addEvent(EventType.BROADCAST, params);
        }
        // Dialog-close, screen-on and screen-off all post message 3; any other action is only
        // recorded.
        switch (actionFilter.getAction()) {
            case "android.intent.action.CLOSE_SYSTEM_DIALOGS":
            case "android.intent.action.SCREEN_ON":
            case "android.intent.action.SCREEN_OFF":
                sendEmptyMessage(3);
                break;
        }
    }

    public void start(Runnable requestThread, Bundle bundle, boolean fromService) {
        // Run by stop, so a binder caller learns that the session ended.
        finisher = requestThread;
        initTasks();

        // Each listener is created only when absent, so a second start without a stop does not
        // register it twice; stop clears them so the next start recreates them.
        if (globalReceiver == null) {
            globalReceiver = new GlobalReceiver(getContext(), this);
            globalReceiver.register();
        }

        if (screenReceiver == null) {
            screenReceiver = new ScreenCallback(getContext(), this);
            screenReceiver.register();
        }

        if (inCallListener == null) {
            inCallListener = new InCallListener(getTelephonyManager(), getPackageManager(), getContext(), this);
            inCallListener.register();
        }

        // For a refusal, the resource from getRejectCount is shown as the prompt and also passed
        // to stop as the reason; ACCEPTED posts message 2 instead.
        LongshotReject reject = loadRejectReason();
        switch (reject) {
            default: {
                showPrompt(getResources().getString(reject.getRejectCount()));
                stop(reject.getRejectCount(), false);
                break;
            }
            case ACCEPTED:
                sendEmptyMessage(2);
                break;
        }
    }

    public void start(Runnable requestThread, Bundle bundle) {
        start(requestThread, bundle, false);
    }

    public void stop(int reason, boolean fromService) {
        // removeCallbacksAndMessages(null) drops every pending callback and message on the main
        // handler, not only the ones for dialogs.
        if (dialogManager != null) {
            Handler handler = AppThreads.MAIN.getHandler();
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "close all dialog removeCallbacksAndMessages");
            }

            DialogManager dialogManager = getDialogManager();
            if (dialogManager != null) {
                dialogManager.closeAllDialogs();
            } else {
                AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, "Screenshot close getDialogManager : " + dialogManager);
            }
            this.dialogManager.waitAllDialogsClosed();
        }

        // Teardown walks the same groups that initTasks set up, in order: threads, task types, UI
        // types, then reject values.
        TalnorenThread[] threads = TalnorenThread.values();
        for (TalnorenThread thread : threads) {
            thread.destroy();
        }

        TalnorenTaskType[] taskTypes = TalnorenTaskType.values();
        for (TalnorenTaskType taskType : taskTypes) {
            taskType.cancel();
        }

        TalnorenUIType[] uiTypes = TalnorenUIType.values();
        for (TalnorenUIType uiType : uiTypes) {
            uiType.destroy();
        }

        LongshotReject[] rejects = LongshotReject.values();
        for (LongshotReject reject : rejects) {
            reject.start();
        }

        if (globalReceiver != null) {
            globalReceiver.unregister();
            globalReceiver = null;
        }

        if (screenReceiver != null) {
            screenReceiver.unregister();
            screenReceiver = null;
        }

        if (inCallListener != null) {
            inCallListener.unregister();
            inCallListener = null;
        }

        // finisher is cleared before it runs, so a later stop, even one started from inside the
        // callback, does not run it a second time.
        controller.onStopped();
        if (finisher != null) {
            Runnable runnable = finisher;
            finisher = null;
            runnable.run();
        }
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static TalnorenService getInstance() {
        return instance;
    }

    public PermissionManager getStore() {
        return store;
    }

    public Prefs getReporter() {
        return reporter;
    }

    public boolean isProcessing() {
        return controller.isProcessing();
    }

    @Override
    public String getClassName() {
        return TalnorenService.this.getClass().getSimpleName();
    }

    @Override
    public EventListener getMainThread() {
        return TalnorenThread.CONTROLLER;
    }

    public boolean isEdit() {
        return false;
    }

    @Override
    public boolean isLandscape() {
        // Odd rotation values count as landscape: for example, 3 % 2 gives 1 (landscape), while 0
        // and 2 give 0 (portrait).
        return (getScreenRotation() % 2) == 1;
    }

    @Override
    public boolean isQuiting() {
        return quitting;
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }
}
