/*
 * Lists the long-screenshot steps and gives each constant its own DelegateTask runner, built from
 * a TaskFactory bound to that constant together with a delay and log category. HIDE uses delay 50
 * with logging OFF; every other constant uses delay 0 and the TASK category. start initializes the
 * runner with the context, and the other methods forward to the runner. When the runner needs a
 * task, the factory builds the concrete class for the constant, or returns null for UNKNOWN.
 */
package app.longshot.task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import app.longshot.LongshotContext;
import app.task.DelegateTask;

public enum TaskType {
    COMPARE,
    END,
    HIDE(50L, AppLog.LogCategory.OFF),
    MATCH,
    OBTAIN,
    PREPARE,
    SCROLL,
    STOP,
    STITCH,
    TRIM,
    UNKNOWN;

    private final DelegateTask<LongshotContext> runner;

    TaskType(long delay, AppLog.LogCategory level) {
        // The factory stores this constant and reads its runner only inside create, after the
        // constant is fully built.
        this.runner = new DelegateTask<>(new TaskFactory(this), delay, level);
    }

    TaskType(long delay) {
        this(delay, AppLog.LogCategory.TASK);
    }

    TaskType() {
        // Delay 0 chains to the two-argument constructor with the TASK category.
        this(0);
    }

    public final void execute(ConcurrentBundle data, long delay) {
        this.runner.runDelayed(data, delay);
    }

    public final void reset() {
        this.runner.reset();
    }

    public final void start(LongshotContext owner) {
        // The runner is named "LongshotTasks." plus the constant name, e.g. "LongshotTasks.HIDE",
        // and given the context wrapped in a ValueHolder.
        this.runner.init("LongshotTasks." + name(), new ValueHolder<>(owner));
    }

    /**
     * Returns the runner's isQuitting state.
     */
    public final boolean isQuitting() {
        return this.runner.isQuitting();
    }

    public final boolean isBusy() {
        return this.runner.isBusy();
    }

    public final void begin(ConcurrentBundle data) {
        // begin forwards to the runner's post.
        this.runner.post(data);
    }

    public final void resume(ConcurrentBundle data) {
        // resume forwards to the runner's quit, so callers get the runner's quit behaviour under
        // this name.
        this.runner.quit(data);
    }

    public final void pause(ConcurrentBundle data) {
        // pause forwards to the runner's start.
        this.runner.start(data);
    }

    public final void finish() {
        // finish forwards to the runner's stop.
        this.runner.stop();
    }

    /** Builds the concrete task for a type, using the delay and log category resolved from the bundle. */
    private static class TaskFactory implements Factory<app.task.BaseTask, LongshotContext> {

        private final TaskType type;

        public TaskFactory(TaskType type) {
            this.type = type;
        }

        @Override
        public app.task.BaseTask create(ValueHolder<LongshotContext> value, String tag, ConcurrentBundle data) {
            // Every concrete case reads the delay and log level from the bundle through this
            // constant's runner before building its task with the holder's context and the tag.
            switch (this.type) {
                case COMPARE: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new CompareTask(value.getValue(), tag, delay, level);
                }
                case END: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new EndTask(value.getValue(), tag, delay, level);
                }
                case HIDE: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new HideTask(value.getValue(), tag, delay, level);
                }
                case MATCH: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new MatchTask(value.getValue(), tag, delay, level);
                }
                case OBTAIN: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new ObtainTask(value.getValue(), tag, delay, level);
                }
                case PREPARE: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new PrepareTask(value.getValue(), tag, delay, level);
                }
                case SCROLL: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new TaskScroll(value.getValue(), tag, delay, level);
                }
                case STITCH: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new TaskStitch(value.getValue(), tag, delay, level);
                }
                case STOP: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new TaskStop(value.getValue(), tag, delay, level);
                }
                case TRIM: {
                    long delay = this.type.runner.getDelay(data);
                    AppLog.LogCategory level = this.type.runner.getLogLevel(data);
                    return new TaskTrim(value.getValue(), tag, delay, level);
                }
                // UNKNOWN reaches this branch, so its runner gets no task from the factory.
                default: {
                    return null;
                }
            }
        }
    }

}
