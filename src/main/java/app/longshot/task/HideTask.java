/*
 * Holds back the long-screenshot start while the input method, volume dialog or shortcuts panel is
 * showing. Each is checked only when its feature flag is on and the context supplies a compatible
 * service. The task reposts itself while any of them is visible and waits HIDE_FINISH_DELAY once
 * after the last one goes away. It then counts down the "InitSignal" latch and clears the saved
 * bundle. Exceptions and quitting also release the latch, so a thread waiting on it gets its count
 * down on those paths too.
 */
package app.longshot.task;

import com.oplus.screenshot.OplusScreenshotCompatible;

import app.feature.FeatureFlag;
import app.feature.LongShotConfig;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.longshot.LongshotContext;
import app.thread.EventListener;
import app.longshot4.ModuleLifecycle;

import java.util.concurrent.CountDownLatch;

public class HideTask extends BaseTask {

    /**
     * Set when the previous pass saw a window, so the first clear pass waits once more instead of
     * releasing at once.
     */
    private boolean wasHidden = false;
    /**
     * The first bundle this task saw. onQuit falls back to it when its own bundle has no latch,
     * and releaseLatch clears it.
     */
    private ConcurrentBundle savedData = null;

    public HideTask(LongshotContext runner, String tag, long delay, AppLog.LogCategory level) {
        super(runner, tag, delay, level);
    }

    private boolean isInputShowing() {
        if (FeatureFlag.HIDE_INPUT_METHOD.isEnabled()) {
            OplusScreenshotCompatible compatible = context.getCompatible();
            if (compatible != null) {
                return compatible.isInputShow();
            }
        }
        return false;
    }

    private boolean isShortcutsPanelShowing() {
        if (FeatureFlag.HIDE_SHORTCUT_PANEL.isEnabled()) {
            OplusScreenshotCompatible compatible = context.getCompatible();
            if (compatible != null) {
                return compatible.isShortcutsPanelShow();
            }
        }
        return false;
    }

    private boolean isVolumeShowing() {
        if (FeatureFlag.HIDE_VOLUME_DIALOG.isEnabled()) {
            OplusScreenshotCompatible compatible = context.getCompatible();
            if (compatible != null) {
                return compatible.isVolumeShow();
            }
        }
        return false;
    }

    /**
     * The latch is looked up before the saved bundle is cleared. When data is that saved bundle,
     * its latch is still found and counted down.
     */
    private void releaseLatch(ConcurrentBundle data) {
        CountDownLatch latch = this.getInitLatch(data);
        if (latch != null) {
            latch.countDown();
        }
        ConcurrentBundle initData = this.savedData;
        if (initData != null) {
            initData.clear();
            this.savedData = null;
        }
    }

    /**
     * Checked in the order input method, volume dialog, shortcuts panel; the first one showing
     * ends the check.
     */
    private boolean isWindowShowing() {
        if (this.isInputShowing()) {
            AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, "isInputShow");
            return true;
        }
        if (this.isVolumeShowing()) {
            AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, "isVolumeShow");
            return true;
        }
        if (this.isShortcutsPanelShowing()) {
            AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, "isShortcutsPanelShow");
            return true;
        }
        AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, "WindowShow : none");
        return false;
    }

    @Override
    protected void onException(ConcurrentBundle data, String msg) {
        super.onException(data, msg);
        this.releaseLatch(data);
    }

    @Override
    protected void onExecute(ConcurrentBundle data) {
        // Only the first bundle is kept; later calls leave it as it is.
        if (this.savedData == null) {
            this.savedData = data;
        }
        // Keep polling while a system window is shown; after it hides, wait once more before releasing
        if (this.isWindowShowing()) {
            this.wasHidden = true;
            this.postDelayed(data, -1);
        } else if (this.wasHidden) {
            this.wasHidden = false;
            this.postDelayed(data, LongShotConfig.TimingParams.HIDE_FINISH_DELAY.getValue());
        } else {
            this.wasHidden = false;
            this.releaseLatch(data);
        }
        super.onExecute(data);
    }

    @Override
    protected void onQuit(ConcurrentBundle data) {
        CountDownLatch latch = this.getInitLatch(data);
        AppLog.logVerbose(AppLog.LogCategory.HIDE, logTag, "onQuit : " + latch);
        if (latch == null) {
            // The parent takes the saved bundle before releaseLatch clears it.
            ConcurrentBundle saved = this.savedData;
            super.onQuit(saved);
            releaseLatch(saved);
        } else {
            releaseLatch(data);
            super.onQuit(data);
        }
    }

    private CountDownLatch getInitLatch(ConcurrentBundle data) {
        // The latch is carried in the bundle under "InitSignal".
        return ShotUtils.findLatch(data, "InitSignal");
    }

    @Override
    protected EventListener getScheduler() {
        return ModuleLifecycle.HIDE;
    }

    @Override
    public String getClassName() {
        return "TaskHide";
    }
}
