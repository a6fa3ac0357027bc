package task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

/**
 * Fixes the generic task base to ScreenshotContext, so every task here receives that handler.
 * Stage tasks use the names run/finish/cleanup/getStage for onExecute/onFinish/onQuit/getScheduler.
 */
public abstract class BaseTask extends app.task.BaseTask<ScreenshotContext> {
    protected final ScreenshotContext screenshotContext;

    public BaseTask(final ScreenshotContext handler, final String name, final long interval, final AppLog.LogCategory category) {
        super(handler, name, interval, category);
        screenshotContext = handler;
    }

    /**
     * The thread a stage task runs on; null runs it inline.
     */
    protected EventListener getStage() {
        return null;
    }

    @Override
    protected EventListener getScheduler() {
        return getStage();
    }

    @Override
    protected void onExecute(ConcurrentBundle params) {
        run(params);
    }

    protected void run(ConcurrentBundle params) {
        super.onExecute(params);
    }

    @Override
    protected void onFinish(ConcurrentBundle params) {
        finish(params);
    }

    protected void finish(ConcurrentBundle params) {
        super.onFinish(params);
    }

    @Override
    protected void onQuit(ConcurrentBundle params) {
        cleanup(params);
    }

    protected void cleanup(ConcurrentBundle params) {
        super.onQuit(params);
    }
}
