/*
 * Runs the stop step of a long screenshot. It resumes the HIDE task if that task is still busy,
 * reports the quit with the given bundle, then quits the context while its stopping flag is set.
 */
package app.longshot.task;

import app.longshot4.ModuleLifecycle;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.thread.EventListener;

public class TaskStop extends BaseTask {

    @Override
    protected void onExecute(ConcurrentBundle context) {
        // Only the HIDE task is checked; if it is busy it is resumed before quitting.
        TaskType taskType = TaskType.HIDE;

        final boolean running = taskType.isBusy();

        if (running) {
            AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, this.getClassName() + " isRunning");
            taskType.resume(context);
        }

        this.context.reportQuit(context);

        // The stopping flag is set only for the duration of quit and is cleared as soon as quit
        // returns.
        this.context.setStopping(true);
        this.context.quit();
        this.context.setStopping(false);

        super.onExecute(context);
    }

    public TaskStop(LongshotContext context, String logTag, long delayMs, AppLog.LogCategory logCategory) {
        super(context, logTag, delayMs, logCategory);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.STOP;
    }

    @Override
    public String getClassName() {
        return "TaskStop";
    }

    @Override
    protected boolean isStopPending() {
        return false;
    }
}
