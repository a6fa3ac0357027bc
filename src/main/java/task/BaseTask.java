package task;

import app.log.AppLog;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

/**
 * Fixes the generic task base to ScreenshotContext, so every task here receives that handler.
 */
public abstract class BaseTask extends app.task.BaseTask<ScreenshotContext> {
    public BaseTask(final ScreenshotContext handler, final String name, final long interval, final AppLog.LogCategory category) {
        super(handler, name, interval, category);
    }
}
