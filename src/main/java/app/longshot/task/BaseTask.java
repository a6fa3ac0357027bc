/*
 * Base for the long-screenshot tasks: it keeps the shared LongshotContext, and on an exception it
 * runs the parent handling first and then reports the message, tagged with this task's class name,
 * to the context.
 */
package app.longshot.task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;

public abstract class BaseTask extends app.task.BaseTask<LongshotContext> {
    protected final LongshotContext context;

    public BaseTask(LongshotContext longshotRunner, String logTag, long delay, AppLog.LogCategory logLevel) {
        super(longshotRunner, logTag, delay, logLevel);
        context = longshotRunner;
    }

    @Override
    protected void onException(ConcurrentBundle data, String msg) {
        super.onException(data, msg);
        context.reportError("Exception at " + this.getClassName() + " : " + msg);
    }

}
