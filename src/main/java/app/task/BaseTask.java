/*
 * Runs one unit of work through a fixed lifecycle of request, schedule, execute, finish and quit,
 * with subclasses supplying the scheduler and the hooks. post, postDelayed and start mark the task
 * running and hand it to the EventListener from getScheduler, or call onResult directly when there
 * is none. onResult runs onExecute and then onFinish, and clears the flags. running, executing and
 * stopping track progress, and quitting, once set by quit, makes every later request and onResult
 * reset the flags and return; failures inside each step are logged and routed to onException
 * instead of being thrown.
 */
package app.task;

import android.util.Log;

import app.thread.EventListener;
import app.thread.StartState;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.LogGroup;
import app.log.ResultCallback;
import app.log.ShotUtils;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public abstract class BaseTask<C extends ScreenshotComponent> implements ResultCallback {
    /**
     * Evaluated while the object is still being constructed, so getClassName runs before any
     * subclass constructor body.
     */
    protected final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    /**
     * Holds the parameters handed to quit until the finally block of onResult copies them into the
     * finishing bundle and clears them.
     */
    private final ConcurrentBundle extras = new ConcurrentBundle();
    private final LogGroup trace;
    private final String name;
    private final long delay;
    private final LogCategory logLevel;
    /**
     * Never cleared in this class, so once quit has run the task refuses all further requests.
     */
    private boolean quitting = false;

    protected final C handler;
    private boolean running = false;
    private boolean executing = false;
    /**
     * volatile so the wait loop in quit sees the write made when onResult finishes.
     */
    private volatile boolean stopping = false;

    public BaseTask(C component, String name, long delay, LogCategory logLevel) {
        handler = component;
        this.name = name;
        this.delay = delay;
        this.logLevel = logLevel;
        // One key per hook: each hook's default body suppresses its key, and the caller emits that
        // key after the hook returns.
        trace = new LogGroup(getClassName());
        trace.register("onException");
        trace.register("onExecute");
        trace.register("onFinish");
        trace.register("onQuit");
    }

    private void resetFlags() {
        running = false;
        stopping = false;
        executing = false;
    }

    protected boolean isStopPending() {
        return stopping;
    }

    public final boolean isQuitting() {
        return quitting;
    }

    public final String getName() {
        return name;
    }

    /**
     * This token goes with every scheduler call; a subclass can override it to supply a different
     * one.
     */
    protected int getToken() {
        return StartState.START.ordinal();
    }

    public final boolean isBusy() {
        return executing || running;
    }

    /**
     * request run exec.
     */
    public final void postDelayed(ConcurrentBundle params, long delay) {
        // A quitting task drops the request and clears all flags.
        if (quitting) {
            resetFlags();
            return;
        }
        try {
            // A negative delay selects the delay given at construction; for example, -1 with a
            // configured 300 sends 300, while 0 passes through as 0.
            if (delay < 0) {
                delay = this.delay;
            }
            AppLog.logVerbose(logLevel, logTag, "delay begin : delay=" + delay);
            running = true;
            if (params == null) params = new ConcurrentBundle();
            EventListener eventListener = getScheduler();
            if (null != eventListener) {
                // The scheduler receives this task as the ResultCallback to answer through
                // onResult; without a scheduler, execution runs synchronously on the calling
                // thread.
                eventListener.onPageCaptured(this, getToken(), params, delay);
            } else {
                onResult(params);
            }
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(params, "delay : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            } finally {
                // running is cleared here only on failure; on success it stays set until onResult
                // or stop clears it.
                running = false;
            }
        } finally {
            AppLog.logVerbose(logLevel, logTag, "delay finish");
        }
    }

    /**
     * send a message.
     */
    public final void sendMessageNow(int what, ConcurrentBundle params) {
        sendMessageDelayed(what, params, 0);
    }

    public final boolean isCancelled() {
        return stopping;
    }

    /**
     * override this to provide your schedule.
     */
    protected abstract EventListener getScheduler();

    /**
     * request post exec.
     */
    public final void post(ConcurrentBundle params) {
        if (quitting) {
            resetFlags();
            return;
        }
        try {
            AppLog.logVerbose(logLevel, logTag, "post begin");
            running = true;
            if (params == null) params = new ConcurrentBundle();
            EventListener eventListener = getScheduler();
            if (null != eventListener) {
                // Same flow as postDelayed, but with no delay and through the listener's onStart.
                eventListener.onStart(this, getToken(), params);
            } else {
                onResult(params);
            }
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(params, "post : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            } finally {
                running = false;
            }
        } finally {
            AppLog.logVerbose(logLevel, logTag, "post finish");
        }
    }

    /**
     * mark quitting, stop and wait while a stop is pending.
     */
    public final void quit(ConcurrentBundle params) {
        try {
            AppLog.logVerbose(logLevel, logTag, "quit begin");
            quitting = true;
            stop();
            onQuit(params);
            trace.emitKey("onQuit");
            // stop leaves stopping set while an execution is under way, so this loop polls until
            // the finally block of onResult clears it.
            while (isStopPending()) {
                ShotUtils.sleepQuietly(1, false);
            }
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(null, "quit : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            }
        } finally {
            AppLog.logVerbose(logLevel, logTag, "quit finish");
        }
    }

    /**
     * open user api, called while quitting.
     */
    protected void onQuit(ConcurrentBundle params) {
        // Only an execution that is already under way delivers these to onFinish, because onResult
        // returns early once quitting is set.
        if (null != params) extras.putAll(params);
        trace.suppressKey("onQuit");
    }

    /**
     * send a message.
     */
    public final void sendMessageDelayed(int what, ConcurrentBundle params, long delay) {
        // Clears executing and stopping before handing the message to the component; this also
        // ends any wait in quit.
        clearExecFlags();
        handler.sendMessageDelayed(what, params, delay);
    }

    /**
     * request start exec.
     */
    public final void start(ConcurrentBundle params) {
        if (quitting) {
            resetFlags();
            return;
        }
        try {
            AppLog.logVerbose(logLevel, logTag, "start begin");
            running = true;
            if (params == null) params = new ConcurrentBundle();
            EventListener eventListener = getScheduler();
            if (null != eventListener) {
                // start reaches the scheduler through the listener's onStop, with the same token
                // and params as the other request methods.
                eventListener.onStop(this, getToken(), params);
            } else {
                onResult(params);
            }
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(params, "start : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            } finally {
                running = false;
            }
        } finally {
            AppLog.logVerbose(logLevel, logTag, "start finish");
        }
    }

    /**
     * request stop exec.
     */
    public final void stop() {
        try {
            AppLog.logVerbose(logLevel, logTag, "stop begin");
            // Set before the scheduler is notified, so isCancelled already reports the stop during
            // the onStatus call.
            stopping = true;
            EventListener eventListener = getScheduler();
            if (null != eventListener) {
                eventListener.onStatus(getToken());
            }
            running = false;
            // With no execution in progress the stop completes at once; otherwise stopping stays
            // set until onResult finishes, which is what quit waits for.
            if (!executing) stopping = false;
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(null, "stop : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            }
        } finally {
            AppLog.logVerbose(logLevel, logTag, "stop finish : mExecuting=" + executing);
        }
    }

    public final void clearExecFlags() {
        executing = false;
        stopping = false;
    }

    /**
     * do exec, then finish.
     */
    @Override
    public final void onResult(ConcurrentBundle params) {
        if (quitting) {
            resetFlags();
            return;
        }
        try {
            AppLog.logVerbose(logLevel, logTag, "exec begin");
            // Moves from queued to executing before the hook runs, so isBusy stays true
            // throughout.
            running = false;
            executing = true;
            if (params == null) params = new ConcurrentBundle();
            onExecute(params);
            trace.emitKey("onExecute");
        } catch (OutOfMemoryError oom) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(oom));
                onException(params, "exec : " + oom.toString());
                trace.emitKey("onException");
            } catch (OutOfMemoryError oom2) {
                try {
                    AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(oom2));
                } catch (OutOfMemoryError oom3) {
                    AppLog.logDebug(LogCategory.ERROR, logTag, "ERROR : OutOfMemoryError@" + getClassName());
                }
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            }
        } catch (Exception exp) {
            try {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
                onException(params, "exec : " + exp.toString());
                trace.emitKey("onException");
            } catch (Exception exp2) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp2));
            }
        } finally {
            try {
                // Merges the quit parameters into the finishing bundle and then clears them, so
                // each set is delivered once.
                if (null != params) params.putAll(extras);
                extras.clear();
                onFinish(params);
                trace.emitKey("onFinish");
            } catch (Exception exp) {
                AppLog.logDebug(LogCategory.ERROR, logTag, Log.getStackTraceString(exp));
            } finally {
                // Placed in a finally block so the flags clear even when onFinish throws, which
                // also releases the wait loop in quit.
                executing = false;
                stopping = false;
            }
            AppLog.logVerbose(logLevel, logTag, "exec finish");
        }
    }

    /**
     * open user api.
     */
    protected void onException(ConcurrentBundle params, String exp) {
        // The default only suppresses the trace key; when called from quit or stop, params is
        // null.
        trace.suppressKey("onException");
    }

    protected void onExecute(ConcurrentBundle params) {
        trace.suppressKey("onExecute");
    }

    protected void onFinish(ConcurrentBundle params) {
        trace.suppressKey("onFinish");
    }
}
