/*
 * Captures the screen once per run of the GUIDUMP stage, after the base run step, and hands the
 * bitmap to the exporter under the name "Gui".
 */
package task;

import android.graphics.Bitmap;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.common.impl.ImplExport;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import screenshot.capture.ImplCapture;

public class GuiDumpTask extends BaseTask {

    /**
     * Field initializers run after the BaseTask constructor returns, so this one reads the
     * screenshotContext held by the base class; the exporter is built in the constructor body
     * instead.
     */
    private final ImplCapture capture = new ImplCapture(screenshotContext);
    private final ImplExport exporter;

    public GuiDumpTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
        exporter = new ImplExport(screenshotContext);
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        super.run(bundle);

        Bitmap dump = capture.capture(true);
        exporter.exportBitmap("Gui", dump);
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.GUIDUMP;
    }

    @Override
    public String getClassName() {
        return "TaskGuiDump";
    }
}
