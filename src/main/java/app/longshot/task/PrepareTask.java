/*
 * Prepares a long screenshot session. If the soft keyboard or the volume dialog is showing, it
 * asks them to hide, puts a latch into the bundle and pauses the HIDE task with it. It then resets
 * the bitmap store, the scroll points and the buffers while the hide proceeds, and only afterwards
 * waits on the latch. Finishing sends PREPARE_COMPLETE before the base handling runs.
 */
package app.longshot.task;

import com.oplus.view.inputmethod.OplusInputMethodManager;

import app.cache.BitmapStore;
import app.longshot4.ModuleLifecycle;
import app.log.AppLog;
import app.log.AppLog.LogCategory;
import app.log.ShotUtils;
import app.log.ConcurrentBundle;
import app.longshot.LongshotContext;
import app.longshot.LongshotMessage;
import app.longshot.ScrollState;
import app.thread.EventListener;

import java.util.concurrent.CountDownLatch;

public class PrepareTask extends BaseTask {
    public PrepareTask(LongshotContext rule, String agent, long time, LogCategory category) {
        super(rule, agent, time, category);
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.PREPARE;
    }

    @Override
    protected void onExecute(ConcurrentBundle concurrentBundle) {
        boolean needHandle = false;
        CountDownLatch initSignal = null;
        // The latch is put into the bundle under "InitSignal" before HIDE is paused, so that task
        // receives it with the bundle.
        if (checkHide()) {
            initSignal = new CountDownLatch(1);
            needHandle = true;
            concurrentBundle = putInitSignal(concurrentBundle, initSignal);
            TaskType.HIDE.pause(concurrentBundle);
        }
        // Cached bitmaps are released and the store re-enabled before any new frames are captured.
        BitmapStore.getInstance().releaseCache(true);
        BitmapStore.getInstance().setEnabled(true);
        ScrollState scrollState = this.context.getViewport();
        // The pixel scroll point is initialised according to whether the navigation bar is
        // visible.
        this.context.initPixelScrollPoint(this.context.isNavigationBarVisible());
        scrollState.initScrollPoint();
        this.context.allocateBuffers();
        if (needHandle) {
            // Waits only when a hide was started, passing whether the context is not quitting.
            ShotUtils.awaitLatchIndefinitely(initSignal, !this.context.isQuiting(), getClassName());
        }
        super.onExecute(concurrentBundle);
    }

    @Override
    protected void onFinish(ConcurrentBundle concurrentBundle) {
        sendMessageNow(LongshotMessage.PREPARE_COMPLETE.getValue(), concurrentBundle);
        super.onFinish(concurrentBundle);
    }

    @Override
    public String getClassName() {
        return "TaskPrepare";
    }

    private ConcurrentBundle putInitSignal(ConcurrentBundle concurrentBundle, CountDownLatch countDownLatch) {
        if (concurrentBundle == null) {
            concurrentBundle = new ConcurrentBundle();
        }
        concurrentBundle.put("InitSignal", countDownLatch);
        return concurrentBundle;
    }

    private boolean checkHide() {
        boolean result = hideSoftInput();
        boolean value = hideVolumeDialog();
        // True when either the keyboard or the volume dialog was asked to hide.
        boolean needHide = result || value;
        if (hideSoftInput()) {
            needHide = true;
        }
        if (!needHide) {
            AppLog.logVerbose(LogCategory.INIT, this.logTag, "checkHide : none");
        }
        return needHide;
    }

    private boolean hideSoftInput() {
        if (!this.context.isInputShown()) {
            return false;
        }
        OplusInputMethodManager.hideSoftInput(this.context.getContext());
        AppLog.logVerbose(LogCategory.INIT, this.logTag, "hideSoftInput");
        return true;
    }

    private boolean hideVolumeDialog() {
        if (!this.context.isVolumeShowing()) {
            return false;
        }
        // The volume dialog is dismissed through the context's onStopped call.
        this.context.onStopped();
        AppLog.logVerbose(LogCategory.INIT, this.logTag, "hideVolumeDialog");
        return true;
    }
}
