/*
 * Wraps a lazily built BaseTask and forwards lifecycle calls to it. The superclass receives a
 * bundle carrying the default delay and log category, which getDelay and getLogLevel read back.
 * post, runDelayed, start, exec and stop build the task through create when none exists yet, while
 * isBusy, isQuitting and quit act only on an existing task. reset quits the current task and drops
 * it.
 */
package app.task;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;
import app.log.ShotUtils;

import com.coloros.screenshot.common.core.ScreenshotComponent;

public final class DelegateTask<C extends ScreenshotComponent>
        extends LazyHolder<BaseTask, C> {
    public DelegateTask(Factory<BaseTask, C> factory, long delay, LogCategory logLevel) {
        super(factory, buildParams(delay, logLevel));
    }

    /**
     * The keys "Delay" and "LogOpt" must match the ones read back by getDelay and getLogLevel.
     */
    private static ConcurrentBundle buildParams(long delay, LogCategory logLevel) {
        ConcurrentBundle params = new ConcurrentBundle();
        params.put("Delay", delay);
        params.put("LogOpt", logLevel);
        return params;
    }

    public final void runDelayed(ConcurrentBundle params, long delay) {
        if (null == instance) create();
        // If create leaves instance null, the call is dropped without notice.
        if (null != instance) instance.postDelayed(params, delay);
    }

    public final boolean isQuitting() {
        return null != instance ? instance.isQuitting() : false;
    }

    public long getDelay(ConcurrentBundle params) {
        // 0L is the default handed to ShotUtils.asLong for this entry.
        return ShotUtils.asLong(params.get("Delay"), 0L);
    }

    public LogCategory getLogLevel(ConcurrentBundle params) {
        final Object OBJ = params.get("LogOpt");
        // Any value that is not a LogCategory, null included, reads as OFF.
        return OBJ instanceof LogCategory ? (LogCategory) OBJ : LogCategory.OFF;
    }

    public final boolean isBusy() {
        return null != instance ? instance.isBusy() : false;
    }

    public final void post(ConcurrentBundle params) {
        if (null == instance) create();
        if (null != instance) instance.post(params);
    }

    /**
     * Does not build a task, so quitting before any use does nothing.
     */
    public final void quit(ConcurrentBundle params) {
        if (null != instance) {
            AppLog.logVerbose(LogCategory.DEBUG, logTag, instance.getName() + " : quit");
            instance.quit(params);
        }
    }

    public final void start(ConcurrentBundle params) {
        if (null == instance) create();
        if (null != instance) instance.start(params);
    }

    public final void stop() {
        // Without construction arguments no task can be built, so stop returns at once.
        if (null == argHolder) return;
        if (null == instance) create();
        if (null != instance) instance.stop();
    }

    /**
     * Quits the task built so far and drops it; the next call builds a new one for the same
     * context.
     */
    public final void reset() {
        if (null != instance) {
            onDestroy(instance);
            instance = null;
        }
    }

    public final void exec(ConcurrentBundle params) {
        if (null == instance) create();
        if (null != instance) instance.onResult(params);
    }

    @Override
    protected void onDestroy(BaseTask obj) {
        // Quits with no parameters, so nothing is merged into the finish of an execution still
        // running.
        obj.quit(null);
    }

    @Override
    public String getClassName() {
        return "DelegateTask";
    }
}
