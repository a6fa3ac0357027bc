/*
 * Process-wide singleton that ties an Android Service to the screenshot actions, task groups and
 * task types. Construction registers every GlobalAction, submits every TaskGroup, initialises
 * every TaskType and adds the global controller as a main-thread callback. onDestroy cancels,
 * destroys and runs them in turn, then clears the singleton. Each start request's id is recorded
 * by startAction and handed to the GlobalAction whose name matches the intent action. stopSelf
 * removes that id again once a service is attached, then logs which ids remain pending.
 */
package service2;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.global.core.GlobalController;

import app.log.AppLog;

import worker.TaskType;

import screenshot.action.GlobalAction;

import task2.TaskGroup;

import thread.AppThreads;

import java.util.ArrayList;
import java.util.List;

public final class ServiceContext extends ScreenshotComponent {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * context.
     */
    private static volatile ServiceContext instance = null;
    private final GlobalController globalController;
    // Start ids of the service requests that have not been stopped yet
    private final List<Integer> startIds;
    private int stopId;
    /**
     * Attached only by onCreate when its context is a Service, and cleared in onDestroy; while it
     * is null, stopSelf neither stops anything nor forgets the start id.
     */
    private Service service;

    private ServiceContext(Service service) {
        super(service, true);
        this.startIds = new ArrayList<>();
        this.service = null;
        this.stopId = 1000;
        this.globalController = new GlobalController(this);

        for (GlobalAction action : GlobalAction.values()) {
            action.register(this);
        }

        for (TaskGroup group : TaskGroup.values()) {
            group.submit(this);
        }

        for (TaskType type : TaskType.values()) {
            type.init();
        }

        AppThreads.MAIN.registerCallback(this.globalController);
    }

    /**
     * Returns the first GlobalAction whose action name equals str exactly, or null; str must be
     * non-null because equals is called on it.
     */
    private GlobalAction findAction(String str) {
        for (GlobalAction globalAction : GlobalAction.values()) {
            if (str.equals(globalAction.getActionName())) {
                AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "findAction : action=" + str);
                return globalAction;
            }
        }
        AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "findAction : not found : " + str);
        return null;
    }

    /**
     * Only the call that creates the instance uses the service argument; later calls ignore it and
     * get the existing context until onDestroy resets the field.
     */
    public static ServiceContext getInstance(Service service) {
        if (instance == null) {
            synchronized (ServiceContext.class) {
                if (instance == null) {
                    instance = new ServiceContext(service);
                }
            }
        }
        return instance;
    }

    /**
     * True when no start ids are pending, or when exactly one is pending and it equals i; pending
     * [5] with i=5 gives true, while [5, 7] gives false for any i.
     */
    public boolean isLastTask(int i) {
        AppLog.LogCategory logCategory = AppLog.LogCategory.SERVICE;
        AppLog.logInfo(logCategory, TAG, AppLog.LINE_HASH);
        if (this.startIds.isEmpty()) {
            AppLog.logDebug(logCategory, TAG, "TaskList empty : " + this.service);
            return true;
        } else if (this.startIds.size() == 1) {
            AppLog.logInfo(logCategory, TAG, "TaskList one (" + i + ") : " + this.service);
            return i == this.startIds.get(0).intValue();
        } else {
            for (int intValue : this.startIds) {
                AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "TaskList (" + intValue + ") : " + this.service);
            }
            return false;
        }
    }

    public void startAction(Intent intent, int i) {
        // The id is recorded before the null checks, so a request with no intent or action still
        // stays pending until stopSelf removes it.
        this.startIds.add(Integer.valueOf(i));
        if (intent == null) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "startAction : intent is null");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, "startAction : action is null");
            return;
        }
        AppLog.logVerbose(AppLog.LogCategory.SERVICE, TAG, "startAction : " + intent);
        GlobalAction findAction = findAction(action);
        if (findAction != null) {
            // getExtras returns null when the intent carries no extras, so the action may receive
            // null.
            findAction.start(intent.getExtras(), i);
        }
    }

    public void stopSelf(final int i) {
        // The callback is removed on every call, even when other start ids are still pending, and
        // nothing in this class registers it again.
        AppThreads.MAIN.unregisterCallback(this.globalController);
        Service service2 = this.service;
        if (service2 != null) {
            AppLog.logInfo(AppLog.LogCategory.SERVICE, TAG, "stopSelf (" + i + ") : " + this.service);
            service2.stopSelf(i);
            // Integer.valueOf selects remove(Object), so the id is dropped by value rather than as
            // the element at index i.
            this.startIds.remove(Integer.valueOf(i));
        }
        // The result is ignored; the call only logs what is still pending.
        isLastTask(i);
    }

    @Override
    protected void onCreate(Context context) {
        super.onCreate(context);
        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onCreate : " + this);
        if (context instanceof Service) {
            this.service = (Service) context;
        }
    }

    @Override
    protected void onDestroy() {
        AppLog.logInfo(AppLog.LogCategory.CONTEXT, TAG, "onDestroy : " + this);
        // Queued group tasks are cancelled before the task types are destroyed and the actions
        // run; instance is cleared last so the next getInstance builds a fresh context.
        for (TaskGroup group : TaskGroup.values()) {
            group.cancelAll();
        }
        for (TaskType type : TaskType.values()) {
            type.destroy();
        }
        for (GlobalAction globalAction : GlobalAction.values()) {
            globalAction.run();
        }
        this.service = null;
        super.onDestroy();
        instance = null;
    }

    @Override
    public String getClassName() {
        // Reports a fixed name instead of this class's own name.
        return "GlobalContext";
    }

    @Override
    public boolean isQuiting() {
        return false;
    }
}
