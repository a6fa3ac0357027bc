/*
 * Writes queued screenshot files to storage once the handler has stopped saving the screen, then
 * announces completion. While saving is in progress, the task reposts itself and sends nothing.
 * Otherwise it drains SharedData's file list through ImplStore and sends FLUSH_COMPLETE.
 */
package task;

import app.log.AppLog.LogCategory;
import app.log.ConcurrentBundle;
import app.log.FileData;
import app.log.Logger2;
import app.thread.EventListener;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.common.impl.ImplStore;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import task3.TaskMessage;

import java.util.Iterator;
import java.util.List;

public class FlushTask extends BaseTask {

    private final ImplStore store;

    public FlushTask(final ScreenshotContext handler, final String name, final long interval, final LogCategory category) {
        super(handler, name, interval, category);
        store = new ImplStore(handler);
    }

    @Override
    protected final void onExecute(final ConcurrentBundle o) {
        if (handler.isSavingScreen()) {
            // The -1 delay is left to the base task to interpret; FLUSH_COMPLETE waits for a later
            // run.
            postDelayed(o, -1);
        } else {
            final SharedData sharedData = handler.getSharedData();
            if (null != sharedData) {
                final List<FileData> fileScreenshots = sharedData.getFiles();
                // The shared list is locked so iteration and iter.remove do not interleave with
                // other code locking it; each stored entry is removed, so a later flush does not
                // store it again.
                synchronized (fileScreenshots) {
                    Logger2.debug(logTag, "store : getFileScreenshots=" + fileScreenshots + ", size=" + fileScreenshots.size());
                    final Iterator<FileData> iter = fileScreenshots.iterator();
                    Logger2.debug(logTag, "iter=" + iter + ", iter.hasNext=" + iter.hasNext());
                    while (iter.hasNext()) {
                        FileData fileScreenshot = iter.next();
                        if (null != fileScreenshot) {
                            Logger2.debug(logTag, "Store " + fileScreenshot);
                            store.store(fileScreenshot);
                            iter.remove();
                        } else {
                            Logger2.error(logTag, "store iter.next=null");
                        }
                    }
                }
            }
            // This is sent even when SharedData is null or the list was empty.
            sendMessageNow(ScreenshotMessage.FLUSH_COMPLETE.getCode(), o);
        }
        super.onExecute(o);
    }

    @Override
    protected final EventListener getScheduler() {
        return TaskMessage.FLUSH;
    }

    @Override
    public final String getClassName() {
        return "TaskFlush";
    }
}
