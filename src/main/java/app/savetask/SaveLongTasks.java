package app.savetask;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import save.service.SaveLongContext;
import app.task.BaseTask;
import app.task.DelegateTask;

/**
 * The manager for SaveLongTask
 *
 */
public enum SaveLongTasks {
    SAVE_LONG, UNKNOWN;

    /**
     * Each constant owns its own queue; the factory is given the constant itself so create() can
     * switch on which manager asked.
     */
    private final DelegateTask<SaveLongContext> manager = new DelegateTask<>(new SaveLongTaskFactory(this), 0L,
            LogCategory.TASK);

    /**
     * Release the task queue: quits the task and drops its context until enqueue runs again
     */
    public final void start() {
        manager.destroy();
    }

    /**
     * Execute the task
     *
     * @param bundle the task parameters
     */
    public final void post(ConcurrentBundle bundle) {
        manager.exec(bundle);
    }

    /**
     * Push the task into queue
     *
     * @param saveLongContext the context of the task
     */
    public final void enqueue(SaveLongContext saveLongContext) {
        // The submit key is built from the constant name, so SAVE_LONG and UNKNOWN never share a
        // key.
        manager.init("SaveLongTasks." + name(), new ValueHolder<>(saveLongContext));
    }

    /**
     * Whether the task queue is busy
     *
     * @return true if the task queue is busy
     */
    public final boolean isRunning() {
        return manager.isBusy();
    }

    /**
     * Factory to generate task according to the owner
     *
     */
    private static class SaveLongTaskFactory implements Factory<BaseTask, SaveLongContext> {
        /**
         * The manager ownet for factory
         */
        private final SaveLongTasks owner;

        /**
         * Constructor
         *
         * @param owner the manager owner for factory
         */
        public SaveLongTaskFactory(SaveLongTasks owner) {
            this.owner = owner;
        }

        @Override
        public BaseTask create(final ValueHolder<SaveLongContext> value, String name, ConcurrentBundle bundle) {
            // Only SAVE_LONG yields a task; UNKNOWN, and any constant added later without a case,
            // makes create() return null.
            switch (owner) {
            case SAVE_LONG:
                // Delay and log level are read per bundle from the owner's manager, not fixed at
                // construction.
                return new SaveLongTask(value.getValue(), name, owner.manager.getDelay(bundle),
                        owner.manager.getLogLevel(bundle));

            default:
                break;
            }
            return null;
        }
    }
}
