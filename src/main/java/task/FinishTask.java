/*
 * Ends a screenshot session through the handler and resets its state flags afterwards. onExecute
 * calls quit with the bundle's "StopStore" value and an ImplStore, marking the handler as
 * finishing only for that call. onFinish clears the stopping and long-screenshot-cancel flags.
 */
package task;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.thread.EventListener;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import task3.TaskMessage;

public class FinishTask extends BaseTask {

    private final ImplStore store;

    public FinishTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory level) {
        super(handler, name, interval, level);
        store = new ImplStore(handler);
    }

    @Override
    protected boolean isStopPending() {
        // This reports no pending stop for this task in every case.
        return false;
    }

    @Override
    protected final void onExecute(final ConcurrentBundle o) {
        final boolean bindingChange;
        if (null != o) {
            // A null bundle, or asBoolean's default, gives false.
            bindingChange = ShotUtils.asBoolean(o.get("StopStore"), false);
        } else {
            bindingChange = false;
        }
        handler.setFinishing(true);
        handler.quit(bindingChange, store);
        handler.setFinishing(false);
        super.onExecute(o);
    }

    @Override
    protected final void onFinish(final ConcurrentBundle o) {
        handler.setStopping(false);
        final SharedData sharedData = handler.getSharedData();
        sharedData.setLongshotCancel(false);
        super.onFinish(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.FINISH;
    }

    @Override
    public final String getClassName() {
        return "TaskFinish";
    }
}
