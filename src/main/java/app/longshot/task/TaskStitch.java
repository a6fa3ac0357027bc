/*
 * Runs the stitching step of a long screenshot, taking one queued shot per execution. The
 * constructor picks a dynamic or static cache mode from a feature flag and adds its cache as a
 * listener on the event dispatcher. Each run publishes the accumulated edits, stitches the shot
 * into the live frame buffer, and sends STITCH_COMPLETE or STITCH_UPDATE.
 */
package app.longshot.task;

import app.cache.EventDispatcher;
import app.cache.impl.CacheMode;
import app.cache.impl.LongshotCache;
import app.edit.EditList;
import app.feature.FeatureFlag;
import hypnus.HypnusAction;
import app.longshot4.ModuleLifecycle;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.shot.cache.Shot;
import app.shot.cache.ShotHistory;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;

import java.util.NoSuchElementException;

public class TaskStitch extends BaseTask {
    private final Object lock = new Object[0];
    /**
     * Holds the edits of every published shot. The same instance goes into each bundle, so
     * receivers see the cumulative list.
     */
    private final EditList stitchCache = new EditList();

    public TaskStitch(LongshotContext context, String logTag, long delayMs, AppLog.LogCategory logCategory) {
        super(context, logTag, delayMs, logCategory);
        CacheMode cacheMode = selectCacheMode();
        cacheMode.register(context);
        EventDispatcher.getInstance().addListener(cacheMode.getCache());
    }

    private void stitchFromQueue(ShotHistory resultQueue) {
        Shot result = takeQueued(resultQueue);

        if (result == null) {
            return;
        }

        publishRect(result);

        // The frame buffer must be a LongshotCache or null for this cast to succeed. If it is
        // missing or not alive, the pending shots are discarded and the capture is stopped.
        LongshotCache current = (LongshotCache) EventDispatcher.getInstance().getFrameBuffer();
        if (current != null && current.isAlive()) {
            current.stitch(result);
        } else {
            resultQueue.clear();
            context.stop(0);
        }
    }

    private Shot takeQueued(ShotHistory resultQueue) {
        Shot result = null;
        // Locks the queue itself. An empty queue's NoSuchElementException becomes null, which the
        // caller treats as nothing to do.
        synchronized (resultQueue) {
            try {
                result = resultQueue.removeFirst();
            } catch (NoSuchElementException ignored) {
            }
        }
        return result;
    }

    private CacheMode selectCacheMode() {
        return (FeatureFlag.CACHE_DYNAMIC.isEnabled()) ? CacheMode.DYNAMIC : CacheMode.STATIC;
    }

    private void publishRect(Shot result) {
        stitchCache.append(result.getEdits());
        ConcurrentBundle bundle = new ConcurrentBundle();
        bundle.put("RectStitch", stitchCache);
        sendMessageNow(ScreenshotMessage.NOTIFY_STITCH.getCode(), bundle);
    }

    @Override
    protected void onExecute(ConcurrentBundle context) {
        this.context.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());
        synchronized (lock) {
            ShotHistory resultQueue = this.context.getFrameListener();
            stitchFromQueue(resultQueue);

            // Checked after the take, so the run that removes the last shot sends STITCH_COMPLETE.
            // Otherwise the same bundle is handed to post so a later run can take the next shot.
            if (resultQueue.isEmpty()) {
                sendMessageNow(LongshotMessage.STITCH_COMPLETE.getValue(), context);
            } else {
                sendMessageNow(LongshotMessage.STITCH_UPDATE.getValue(), context);
                post(context);
            }
        }
        super.onExecute(context);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.STITCH;
    }

    @Override
    public String getClassName() {
        return "TaskStitch";
    }
}
