/*
 * Calls cacheRelease on the screenshot context when the RECYCLE stage runs. In finish it sends
 * RECYCLE_COMPLETE before the base finish step, so the message follows the release done in run.
 */
package task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

public class RecycleTask extends BaseTask {

    public RecycleTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        screenshotContext.cacheRelease();
        super.run(bundle);
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        sendMessageNow(ScreenshotMessage.RECYCLE_COMPLETE.getCode(), bundle);
        super.finish(bundle);
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.RECYCLE;
    }

    @Override
    public String getClassName() {
        return "TaskRecycle";
    }
}
