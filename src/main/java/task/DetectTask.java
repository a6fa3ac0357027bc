/*
 * Reads the foreground window state once the panel-collapse wait is over and records what may be
 * captured. onExecute blocks on the "CollapseSignal" latch and dumps window info through ImplDump
 * for the screenshot source. It copies volume, content frame and reject flags onto the handler,
 * then reports app info and settings. onFinish counts down "DetectSignal" for whoever waits on
 * detection.
 */
package task;

import app.log.AppInfoReporter;
import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.scroll.ExtractResult;
import app.scroll.JsonHelper;
import app.security.screenshot.LongshotReject;
import app.security.screenshot.RejectReason;
import app.shot.system.TopActivityTracker;
import app.thread.EventListener;
import com.coloros.screenshot.common.impl.ImplDump;
import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.ui.drag.anim.CaptureFloatUtils;
import task3.TaskMessage;

import java.util.concurrent.CountDownLatch;

public class DetectTask extends BaseTask {

    private final ImplDump detector;

    public DetectTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory category) {
        super(handler, name, interval, category);
        detector = new ImplDump("screenshot");
    }

    private void applyDetectResult(final String pjson) {
        // The parse result drives every handler setter below, and loadLongshotReject(true) runs
        // before the reject values are chosen.
        final ExtractResult extractResult = JsonHelper.extractRejects(pjson, "Detect");
        handler.setHasVolume(extractResult.hasVolume());
        handler.setContentFrame(extractResult.getContentFrame());
        handler.loadLongshotReject(true);

        switch (extractResult.getRejectFlag()) {
            // Flag 1 blocks the screenshot as a secure window and marks the long screenshot as
            // unsupported.
            case 1: {
                //FLAG_SECURE
                handler.setScreenshotReject(RejectReason.SECURE_WINDOW);
                handler.setLongshotReject(LongshotReject.UNSUPPORTED);
                break;
            }
            // Flag 2 still allows a normal screenshot but rules out a long screenshot; any value
            // other than 1 or 2 accepts both.
            case 2: {
                handler.setScreenshotReject(RejectReason.ACCEPTED);
                handler.setLongshotReject(LongshotReject.UNSUPPORTED);
                break;
            }
            default: {
                handler.setScreenshotReject(RejectReason.ACCEPTED);
                handler.setLongshotReject(LongshotReject.ACCEPTED);
                break;
            }
        }
    }

    @Override
    protected final void onExecute(final ConcurrentBundle o) {
        final CountDownLatch signal = ShotUtils.findLatch(o, "CollapseSignal");
        // Waiting first means the dump reflects the windows after CollapseTask has released the
        // latch.
        ShotUtils.awaitLatchIndefinitely(signal, !handler.isQuiting(), getClassName());
        final String json = detector.formatDump(handler.getScreenshotSource());
        applyDetectResult(json);

        final TopActivityTracker tracker = TopActivityTracker.getInstance(handler.getCompatible(), handler.getActivityManager());
        // Only the report label differs: "area" for three-finger shots and "capture" otherwise.
        if (AreaScreenshotHelper.getInstance().isFromThreeFingers()) {
            AppInfoReporter.reportAppInfo(tracker, handler, "area");
        } else {
            AppInfoReporter.reportAppInfo(tracker, handler, "capture");
        }
        CaptureFloatUtils.reportSettings(handler.getEventSession(), handler.getContext());
        super.onExecute(o);
    }

    @Override
    protected final void onFinish(final ConcurrentBundle o) {
        final CountDownLatch signal = ShotUtils.findLatch(o, "DetectSignal");
        // The count-down is skipped when the bundle carries no latch.
        if (null != signal) {
            signal.countDown();
        }
        super.onFinish(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.DETECT;
    }

    @Override
    public final String getClassName() {
        return "TaskDetect";
    }
}
