/*
 * Empties ScreenshotCache on TaskMessage.FREE, then on finish posts FREE_COMPLETE with the same
 * bundle so the handler learns the cache is gone.
 */
package task;

import app.cache.ScreenshotCache;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import task3.TaskMessage;

public class FreeTask extends BaseTask {

    public FreeTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory category) {
        super(handler, name, interval, category);
    }

    @Override
    protected final void onExecute(final ConcurrentBundle o) {
        // The cache is cleared through a static call, unlike the getInstance lookups the other
        // tasks use.
        ScreenshotCache.clear();
        super.onExecute(o);
    }

    @Override
    protected final void onFinish(final ConcurrentBundle o) {
        sendMessageNow(ScreenshotMessage.FREE_COMPLETE.getCode(), o);
        super.onFinish(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.FREE;
    }

    @Override
    public final String getClassName() {
        return "TaskRecycle";
    }
}
