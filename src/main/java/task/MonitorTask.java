/*
 * Watches the session each time the MONITOR stage runs. It checks whether the cached top activity
 * differs from the current one and reports the first such change, and it keeps a running peak of
 * the process PSS. finish posts the task again so these checks repeat, and cleanup logs the peak.
 * A change goes to the long-shot context when one is active, otherwise to the screenshot context
 * as a REPORT_CHANGE message.
 */
package task;

import android.content.ComponentName;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.security.screenshot.LongshotReject;
import app.shot.system.ProcessMemory;
import app.shot.system.TopActivityTracker;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

public class MonitorTask extends BaseTask {

    /**
     * Peak of getProcessPss over all runs; a run with no ProcessMemory leaves it unchanged.
     */
    private long maxMemory = 0;

    /**
     * Once a change is seen this stays true and reportChange stops checking; nothing in this class
     * sets it back to false.
     */
    private boolean changed = false;

    public MonitorTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    /**
     * Top-activity checks are skipped while the session is closing or jumping, or while the
     * split-window check holds.
     */
    private boolean canCheckTop() {
        if (screenshotContext.isToClose()) {
            return false;
        }

        if (screenshotContext.isToJump()) {
            return false;
        }

        if (LongshotReject.SPLIT_WINDOW.check(false)) {
            return false;
        }

        return true;
    }

    private boolean topActivityChanged() {
        TopActivityTracker tracker = TopActivityTracker.getCurrent();
        if (tracker != null) {
            ComponentName cachedTopActivity = tracker.getCachedTopActivity();
            ComponentName topActivity = tracker.getTopActivity();
            // This local shadows the field; the field is set only through the assignment in
            // reportChange.
            boolean changed = !sameActivity(cachedTopActivity, topActivity);
            if (changed && AppLog.LogCategory.MONITOR.isEnabled()) {
                Logger2.debug(logTag, "CHANGED : different top activity!");
                Logger2.debug(logTag, "[");
                Logger2.debug(logTag, "   " + cachedTopActivity);
                Logger2.debug(logTag, "   =>");
                Logger2.debug(logTag, "   " + topActivity);
                Logger2.debug(logTag, "]");
            }
            return changed;
        }
        return false;
    }

    private void updateMaxMemory() {
        ProcessMemory memory = screenshotContext.getProcessMemory();
        if (memory != null) {
            maxMemory = Math.max(maxMemory, memory.getProcessPss());
        }
    }

    private void reportChange() {
        // Short-circuit order matters: when canCheckTop is false the field is left as it was, so a
        // later run can still detect the change.
        if (!changed && canCheckTop() && (changed = topActivityChanged())) {
            LongshotContext context = LongshotContext.peekInstance();
            if (context != null && context.isStateActive()) {
                context.reportChanged();
            } else {
                screenshotContext.sendEmptyMessage(ScreenshotMessage.REPORT_CHANGE.getCode());
            }
        }
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        reportChange();

        updateMaxMemory();

        super.run(bundle);
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        // Posts the next round after the task's own interval (-1) before base finish, so the
        // monitor keeps checking until the task quits.
        postDelayed(bundle, -1);

        super.finish(bundle);
    }

    @Override
    protected void cleanup(ConcurrentBundle bundle) {
        super.cleanup(bundle);

        AppLog.logVerbose(AppLog.LogCategory.MEMORY, logTag, AppLog.LINE_HASH);

        // 打印进程信息
        Logger2.debug(logTag, "[ProcInfo] " + ShotUtils.formatMb("MaxUsedMemory", maxMemory));
    }

    /**
     * A null on either side counts as the same activity, so missing tracker data never reports a
     * change.
     */
    private boolean sameActivity(ComponentName name1, ComponentName name2) {
        if (name1 != null && name2 != null) {
            return name1.equals(name2);
        }
        return true;
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.MONITOR;
    }

    @Override
    public String getClassName() {
        return "TaskMonitor";
    }
}
