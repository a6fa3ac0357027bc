/*
 * Trim state that accepts only WAIT, and only once other work is idle.
 */
package app.longshot.state;

import app.log.AppLog;
import app.longshot.LongshotContext;
import app.longshot.task.TaskType;

public class TrimState extends LongshotState {

    public TrimState(LongshotContext context, String name) {
        super(context, name);
    }

    @Override
    public String getClassName() {
        return "StateTrim";
    }

    @Override
    protected boolean accepts(StateType event) {
        // Checks run in order: the obtain, scroll and end tasks, then the context. The first busy
        // one is logged and rejects the event. Any event other than WAIT is refused without
        // checks.
        switch (event) {
            case WAIT:
                // 其他任务仍在进行或正在处理时, 不开始裁剪
                if (TaskType.OBTAIN.isBusy()) {
                    AppLog.logDebug(AppLog.LogCategory.TRIM, tag, "TaskObtain is running...");
                    return false;
                }
                if (TaskType.SCROLL.isBusy()) {
                    AppLog.logDebug(AppLog.LogCategory.TRIM, tag, "TaskScroll is running...");
                    return false;
                }
                if (TaskType.END.isBusy()) {
                    AppLog.logDebug(AppLog.LogCategory.TRIM, tag, "TaskEnd is running...");
                    return false;
                }
                // Checked after the tasks, so when a task is busy and stitching is also under way,
                // only the task is logged.
                if (context.isStitchingOrComparing()) {
                    AppLog.logDebug(AppLog.LogCategory.TRIM, tag, "isHandling...");
                    return false;
                }
                return true;
            default:
                return false;
        }
    }
}
