package app.savetask;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import save.service.SaveScreenContext;
import app.task.BaseTask;
import app.task.DelegateTask;

/**
 * The manager for SaveScreenTask
 *
 */
public enum SaveScreenTasks {
    SAVE_SCREEN, UNKNOWN;

    /**
     * Each constant owns its own queue; the factory is given the constant itself so create() can
     * switch on which manager asked.
     */
    private final DelegateTask<SaveScreenContext> manager = new DelegateTask<>(new SaveScreenTaskFactory(this), 0L,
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
     * @param saveScreenContext the context of the task
     */
    public final void enqueue(SaveScreenContext saveScreenContext) {

        // The submit key is built from the constant name, so SAVE_SCREEN and UNKNOWN never share a
        // key.
        manager.init("SaveScreenTasks." + name(), new ValueHolder<>(saveScreenContext));
    }

    /**
     * Factory to generate task according to param
     *
     */
    private static class SaveScreenTaskFactory implements Factory<BaseTask, SaveScreenContext> {
        /**
         * The manager ownet for factory
         */
        private final SaveScreenTasks owner;

        /**
         * Constructor
         *
         * @param owner the manager owner for factory
         */
        public SaveScreenTaskFactory(SaveScreenTasks owner) {
            this.owner = owner;
        }

        @Override
        public BaseTask create(final ValueHolder<SaveScreenContext> value, String name, ConcurrentBundle bundle) {
            // Only SAVE_SCREEN yields a task; UNKNOWN, and any constant added later without a
            // case, makes create() return null.
            switch (owner) {
            case SAVE_SCREEN:
                return new SaveScreenTask(value.getValue(), name, owner.manager.getDelay(bundle),
                        owner.manager.getLogLevel(bundle));

            default:
                break;
            }
            return null;
        }

    }

}
