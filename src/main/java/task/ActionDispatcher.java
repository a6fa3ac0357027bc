/*
 * Names every screenshot pipeline stage as an enum constant and gives each constant its own
 * DelegateTask runner, built in the constructor from a tick and a log category. The public methods
 * pass straight through to that runner. attach names the runner "ScreenshotTasks." plus the
 * constant name and hands it a ValueHolder around the ScreenshotContext. start, dispatch,
 * startDelayed, execute, cancel and release map to start, post, runDelayed, exec, stop and
 * destroy. The runner is given the nested TaskFactory, which switches on the owning constant to
 * build the matching BaseTask subclass.
 */
package task;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import app.task.DelegateTask;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

/**
 * Constants without arguments get a tick of 0 and LogCategory.TASK; the ones with numbers override
 * the tick, and COLLAPSE and MONITOR also switch logging OFF.
 */
public enum ActionDispatcher {

    BLUR,
    CAPTURE,
    COLLAPSE(50, LogCategory.OFF),
    DETECT,
    FINISH,
    FLUSH(100),
    FREE,
    GUIDUMP(2500),
    INIT,
    LOAD,
    MONITOR(100, LogCategory.OFF),
    PREVIEW,
    RECYCLE,
    RENDER,
    PROTECT,
    UNKNOWN;

    /**
     * There is one runner per constant, shared by every caller of that constant; for example
     * CaptureTask.onFinish reaches BlurTask only through BLUR.start.
     */
    private final DelegateTask<ScreenshotContext> runner;

    ActionDispatcher(final long tick, final LogCategory level) {
        // The factory keeps this constant but reads its runner only inside create, by which time
        // this assignment has completed.
        runner = new DelegateTask<>(new TaskFactory(this), tick, level);
    }

    ActionDispatcher(final long tick) {
        // A tick-only constant such as FLUSH(100) ends up as (100, TASK).
        this(tick, LogCategory.TASK);
    }

    ActionDispatcher() {
        // This delegates down the chain, so for example CAPTURE becomes (0, TASK).
        this(0L);
    }

    public final void startDelayed(final ConcurrentBundle bundle, final long delay) {
        runner.runDelayed(bundle, delay);
    }

    public final void cancel() {
        runner.stop();
    }

    public final void attach(final ScreenshotContext handler) {
        // For example CAPTURE registers as "ScreenshotTasks.CAPTURE"; the factory's create
        // receives a ValueHolder of the same type and unwraps the context from it for each task's
        // constructor.
        runner.init("ScreenshotTasks." + name(), new ValueHolder<>(handler));
    }

    /**
     * Drops the task instance (quitting it) and the handler; attach binds a new session.
     */
    public final void release() {
        runner.destroy();
    }

    public final boolean isActive() {
        return runner.isBusy();
    }

    public final void dispatch(final ConcurrentBundle o) {
        runner.post(o);
    }

    /**
     * CaptureTask.onFinish calls this on BLUR with a bundle carrying "BlurSignal" and then blocks
     * until BlurTask counts that latch down.
     */
    public final void start(final ConcurrentBundle o) {
        runner.start(o);
    }

    /**
     * Runs the task at once on the calling thread instead of its own.
     */
    public final void execute(final ConcurrentBundle o) {
        runner.exec(o);
    }

    /**
     * Each factory instance is bound to exactly one constant, so create needs no type argument to
     * know which task to build.
     */
    private static class TaskFactory implements Factory<app.task.BaseTask, ScreenshotContext> {

        private final ActionDispatcher taskType;

        public TaskFactory(final ActionDispatcher taskType) {
            this.taskType = taskType;
        }

        @Override
        public final app.task.BaseTask create(final ValueHolder<ScreenshotContext> ref, final String name, final ConcurrentBundle o) {
            final BaseTask r;
            switch (taskType) {
                case GUIDUMP: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new GuiDumpTask(ref.getValue(), name, delay, level);
                }
                break;
                case FLUSH: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new FlushTask(ref.getValue(), name, delay, level);
                }
                break;
                case INIT: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new InitTask(ref.getValue(), name, delay, level);
                }
                break;
                case LOAD: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new LoadTask(ref.getValue(), name, delay, level);
                }
                break;
                case COLLAPSE: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new CollapseTask(ref.getValue(), name, delay, level);
                }
                break;
                case CAPTURE: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new CaptureTask(ref.getValue(), name, delay, level);
                }
                break;
                case BLUR: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new BlurTask(ref.getValue(), name, delay, level);
                }
                break;
                case DETECT: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new DetectTask(ref.getValue(), name, delay, level);
                }
                break;
                case RENDER: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new RenderTask(ref.getValue(), name, delay, level);
                }
                break;
                case FREE: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new FreeTask(ref.getValue(), name, delay, level);
                }
                break;
                case RECYCLE: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new RecycleTask(ref.getValue(), name, delay, level);
                }
                break;
                case FINISH: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new FinishTask(ref.getValue(), name, delay, level);
                }
                break;
                case PREVIEW: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new PreviewTask(ref.getValue(), name, delay, level);
                }
                break;
                case PROTECT: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new ProtectTask(ref.getValue(), name, delay, level);
                }
                break;
                case MONITOR: {
                    final long delay = taskType.runner.getDelay(o);
                    final LogCategory level = taskType.runner.getLogLevel(o);
                    r = new MonitorTask(ref.getValue(), name, delay, level);
                }
                break;
                // Only UNKNOWN has no case above, so it alone yields null and no task.
                default: {
                    r = null;
                }
                break;
            }
            return r;
        }
    }
}
