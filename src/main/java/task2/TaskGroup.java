/*
 * Each constant owns one delegate runner whose factory builds the concrete task for that group.
 * submit initializes the runner with a tag such as "GlobalTasks.DELETE" and the service context.
 * stop starts the runner with a bundle, and cancelAll destroys it. For DELETE the factory reads
 * the delay and log level from the bundle through the same runner, while UNKNOWN yields no task.
 */
package task2;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import service2.ServiceContext;
import app.task.BaseTask;
import app.task.DelegateTask;

public enum TaskGroup {
    DELETE,
    UNKNOWN;

    /**
     * Created once per constant with zero delay and the TASK log category, and the factory keeps a
     * reference to its own constant.
     */
    private final DelegateTask<ServiceContext> taskRunner = new DelegateTask<>(new TaskFactory(this), 0L, LogCategory.TASK);

    public final void cancelAll() {
        taskRunner.destroy();
    }

    public final void submit(ServiceContext data) {
        String taskTag = "GlobalTasks." + name();

        taskRunner.init(taskTag, new ValueHolder<>(data));
    }

    public final void stop(ConcurrentBundle bundle) {
        taskRunner.start(bundle);
    }

    private static class TaskFactory implements Factory<BaseTask, ServiceContext> {
        private final TaskGroup owner;

        public TaskFactory(TaskGroup owner) {
            this.owner = owner;
        }

        @Override
        public BaseTask create(ValueHolder<ServiceContext> dataHolder, String name, ConcurrentBundle bundle) {
            switch (owner) {
                case DELETE:
                    // Read when the task is created, by which time the taskRunner field is already
                    // set.
                    long delay = owner.taskRunner.getDelay(bundle);
                    LogCategory logCategory = owner.taskRunner.getLogLevel(bundle);

                    return new DeleteTask(dataHolder.getValue(), name, delay, logCategory);

                case UNKNOWN:
                default:
                    // Returns null for UNKNOWN and for any other constant.
                    return null;
            }
        }
    }
}
