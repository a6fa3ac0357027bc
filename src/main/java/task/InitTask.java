/*
 * Prepares a capture session. When shared data is present it dispatches the LOAD and MONITOR
 * stages, then COLLAPSE if one is needed, then DETECT. While detection runs it reads the display
 * metrics, stores the density and updates the long-shot scaler, and it blocks on the DETECT latch
 * before the base run. initDone limits the LongShotConfig setup to one pass until cleanup resets
 * it. finish either stops the session with the reject reason or reports INIT_COMPLETE and asks
 * LensManager to load lens data.
 */
package task;

import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Display;
import app.feature.LongShotConfig;
import app.guide.PanelGuideController;
import hypnus.HypnusAction;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.Logger2;
import app.log.ShotUtils;
import app.talnoren.DisplayUtils;
import app.security.screenshot.RejectReason;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.area.AreaForceImmersiveHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.screenshot.core.ScreenshotMessage;
import screenshot.longshot.LongshotScaler;
import translate.LensManager;

import java.util.concurrent.CountDownLatch;

public class InitTask extends BaseTask {

    /**
     * Set true after a full setup pass and reset in cleanup, so later runs of the same task skip
     * LongShotConfig.init.
     */
    private boolean initDone = false;

    public InitTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    private void collapseIfNeeded(ConcurrentBundle bundle) {
        // The latch goes into the bundle before COLLAPSE is dispatched, and this method is called
        // before DETECT is dispatched, so both stages find it in place.
        if (screenshotContext.needCollapse()) {
            // DETECT waits on this latch until CollapseTask has seen the panels closed.
            bundle.put("CollapseSignal", new CountDownLatch(1));
            ActionDispatcher.COLLAPSE.dispatch(bundle);
        }
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        screenshotContext.setHypnusAction(HypnusAction.ACTION_INSTALLATION.getValue());

        SharedData sharedData = screenshotContext.getSharedData();
        // Without shared data every setup step and the detect wait are skipped, and only the base
        // run happens.
        if (sharedData != null) {
            long initStart = SystemClock.uptimeMillis();

            ActionDispatcher.LOAD.dispatch(bundle);

            Display display = sharedData.getDisplay();

            if (!initDone) {
                LongShotConfig.getInstance().init(screenshotContext.getContext(), display);
            }

            ActionDispatcher.MONITOR.dispatch(bundle);

            collapseIfNeeded(bundle);

            // Awaited at the end of this block, so the metric and scaler work below overlaps with
            // detection.
            CountDownLatch detectLatch = new CountDownLatch(1);
            bundle.put("DetectSignal", detectLatch);
            ActionDispatcher.DETECT.dispatch(bundle);

            LongShotConfig.StringConfig.RES_DIR.logValue();

            // Real metrics give the full display size including system decoration areas, while
            // getMetrics may report less; the density is taken from the real set.
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            DisplayUtils.getInstance().updateRealMetrics(realMetrics);

            DisplayMetrics dispMetrics = new DisplayMetrics();
            display.getMetrics(dispMetrics);

            sharedData.setDensity(realMetrics.density);

            // 检查是否需要缩放
            LongshotScaler.getInstance().checkScale(screenshotContext.getContext());
            LongshotScaler.getInstance().updateResolution(screenshotContext.getContext());

            Logger2.debug(logTag, "realMetrics=" + realMetrics);
            Logger2.debug(logTag, "dispMetrics=" + dispMetrics);
            Logger2.debug(logTag, "density=" + sharedData.getDensity());

            initDone = true;

            // True when the device is not provisioned or the lock screen is showing; only then is
            // the guide recorded for next time.
            boolean shouldDirectEnter = !screenshotContext.isDeviceProvisioned() ||
                    AreaForceImmersiveHelper.isInLockScreen(logTag, screenshotContext);
            if (shouldDirectEnter) {
                Logger2.debug(logTag, "do not show panel guide since device is locked or not provisioned");
                PanelGuideController.recordShouldShowGuideInNextTime(shouldDirectEnter);
            }

            // The quitting flag passed here is read once, at this moment, and is not re-checked
            // while waiting.
            ShotUtils.awaitLatchIndefinitely(detectLatch, !screenshotContext.isQuiting(), this.getClassName());

            // The reported cost includes the time spent waiting for DETECT.
            long initCost = SystemClock.uptimeMillis() - initStart;
            Logger2.debug(logTag, "init spend " + initCost + " ms");
        }

        super.run(bundle);
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        RejectReason rejectReason = screenshotContext.getScreenshotReject();
        // Any reason other than ACCEPTED stops the session with that reason's value, and
        // INIT_COMPLETE is not sent.
        if (rejectReason != RejectReason.ACCEPTED) {
            screenshotContext.stop(rejectReason.getValue(), false);
        } else {
            sendMessageNow(ScreenshotMessage.INIT_COMPLETE.getCode(), bundle);
            Context ctx = screenshotContext.getContext();
            if (ctx != null) {
                LensManager.getInstance(ctx).loadLens(ctx);
            }
        }
        super.finish(bundle);
    }

    @Override
    protected void cleanup(ConcurrentBundle bundle) {
        super.cleanup(bundle);

        initDone = false;
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.INIT;
    }

    @Override
    public String getClassName() {
        return "TaskInit";
    }
}
