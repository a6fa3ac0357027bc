/*
 * Final step of a long-screenshot run: onExecute calls the context's finish with finishing allowed
 * only for that call. When the task framework finishes the task, END_COMPLETE is sent with the
 * same bundle.
 */
package app.longshot.task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.thread.EventListener;
import app.longshot4.ModuleLifecycle;

public class EndTask extends BaseTask {


    public EndTask(LongshotContext longshotRunner, String logTag, long delay, AppLog.LogCategory logLevel) {
        super(longshotRunner, logTag, delay, logLevel);
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        // The ending flag is set only while finish runs and is cleared right after.
        context.setFinishAllowed(true);
        context.finish(data);
        context.setFinishAllowed(false);
        super.onExecute(data);
    }

    @Override
    protected void onFinish(ConcurrentBundle data) {
        // Sent before the parent's finish handling runs.
        this.sendMessageNow(LongshotMessage.END_COMPLETE.getValue(), data);
        super.onFinish(data);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.END;
    }

    @Override
    public String getClassName() {
        return "TaskEnd";
    }

    /**
     * Always reports that no stop is pending for this task.
     */
    @Override
    protected boolean isStopPending() {
        return false;
    }

}
