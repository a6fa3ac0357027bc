package app.savetask;

import app.log.AppLog.LogCategory;
import save.service.SaveLongContext;
import app.task.BaseTask;

/**
 * Base task for long shot saving.
 *
 */
public abstract class SaveLongBaseTask extends BaseTask<SaveLongContext> {

    /**
     * Constructor
     *
     * @param context  the task context
     * @param name     the task name that distidentify mulit-tasks
     * @param delay    the delayed time of task execute
     * @param logLevel log level of task
     */
    public SaveLongBaseTask(SaveLongContext context, String name, long delay, LogCategory logLevel) {
        // Delay and log level come from the owning task manager per posted bundle; this class adds
        // no state so subclasses only supply the save steps.
        super(context, name, delay, logLevel);
    }

}
