/*
 * A stage with no work of its own: run performs the base run step and then calls onLoad, whose
 * body is empty, so LOAD only passes through the base task flow under its TaskMessage.
 */
package task;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class LoadTask extends BaseTask {

    public LoadTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        super.run(bundle);

        onLoad();
    }

    private void onLoad() {
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.LOAD;
    }

    @Override
    public String getClassName() {
        return "TaskLoad";
    }
}
