/*
 * A task that deletes the screenshot and long-screenshot files held in shared data. When it
 * finishes, it marks the bundle for file clearing before the base class asks the service to stop.
 */
package task2;

import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplDelete;

import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import service2.ServiceContext;
import worker.TaskType;
import app.thread.EventListener;

public class DeleteTask extends DeleteTaskBase {
    /**
     * Built from the same service context that is passed to the base task.
     */
    private final ImplDelete fileDeleter;

    public DeleteTask(ServiceContext data, String name, long delay, LogCategory logLevel) {
        super(data, name, delay, logLevel);
        fileDeleter = new ImplDelete(data);
    }

    @Override
    protected void onExecute(ConcurrentBundle bundle) {
        // handler comes from BaseTask, and both files are read from its shared data before any
        // deletion.
        SharedData data = handler.getSharedData();

        FileData fileShot = data.getScreenshotFile();
        FileData fileLongshot = data.getLongshotFile();
        AppLog.logVerbose(AppLog.LogCategory.DELETE, logTag, "fileShot: " + fileShot + ", fileLongshot: " + fileLongshot);

        fileDeleter.delete(fileShot);
        fileDeleter.delete(fileLongshot);

        // The base behaviour runs only after both delete calls return.
        super.onExecute(bundle);
    }

    @Override
    protected void onFinish(ConcurrentBundle bundle) {
        // Set before super.onFinish, so the flag is already in the bundle when DeleteTaskBase
        // sends the bundle with the stop-service message.
        bundle.put("ClearFile", Boolean.TRUE);
        super.onFinish(bundle);
    }

    @Override
    protected EventListener getScheduler() {
        // Ties this task to the DELETE task type.
        return TaskType.DELETE;
    }

    @Override
    public String getClassName() {
        return "TaskDelete";
    }
}
