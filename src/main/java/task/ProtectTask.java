/*
 * Decides at the PROTECT stage whether capturing may continue. It checks whether the gallery app
 * is missing, protected or lacks permission, whether the device is locked, and whether children
 * mode or focus mode is on. Focus mode alone ends the session; each other condition ends it unless
 * the bundle's startSetting is true. Ending the session clears the screenshot cache and stops the
 * context, after which the base run still executes.
 */
package task;

import android.app.KeyguardManager;
import app.cache.ScreenshotCache;
import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.ShotUtils;
import app.shot.system.SysEnvironment;
import task3.TaskMessage;
import app.thread.EventListener;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

/**
 * Protect线程：进行隐私保护处理
 */
public class ProtectTask extends BaseTask {

    public ProtectTask(ScreenshotContext screenshotContext, String tag, long startTime, AppLog.LogCategory logCategory) {
        super(screenshotContext, tag, startTime, logCategory);
    }

    @Override
    protected void run(ConcurrentBundle bundle) {
        SysEnvironment environment = screenshotContext.getEnvironment();
        KeyguardManager kgMgr = screenshotContext.getKeyguardManager();

        boolean isUninstall = !ShotUtils.isGallery3dInstalled(screenshotContext.getContext());
        boolean protectMode = false;
        boolean deviceLock = false;
        boolean startSetting = false;
        boolean hasGalleryProvider = ShotUtils.hasGallery3dPermission(screenshotContext.getContext());
        boolean isChildrenMode = ShotUtils.isChildrenModeOn(screenshotContext.getContext());
        // 专注模式
        boolean isFocusMode = ShotUtils.isFocusMode(screenshotContext.getContext());

        AppLog.logVerbose(AppLog.LogCategory.INIT, logTag, "isUninstall= " + isUninstall);
        protectMode = ShotUtils.isGallery3dProtected(screenshotContext.getContext());

        if(bundle != null) {
            Object start = bundle.get("startSetting");
            if (start != null) {
                startSetting = ShotUtils.asBoolean(start, false);
            }
        }
        // The lock state is read only when both the environment and the keyguard manager exist;
        // otherwise it stays false.
        if (environment != null && kgMgr != null) {
            deviceLock = kgMgr.isDeviceLocked();
            AppLog.logVerbose(AppLog.LogCategory.INIT, logTag, "deviceLock= " + deviceLock + ", protect= " + protectMode);
        }

        // 在专注模式下，设置长截屏不可用
        if (isFocusMode || ((isUninstall || protectMode || deviceLock || !hasGalleryProvider || isChildrenMode) && !startSetting)) {
            ScreenshotCache.clearCache();
            screenshotContext.stop(0, true);
        }

        super.run(bundle);
    }

    @Override
    protected EventListener getStage() {
        return TaskMessage.PROTECT;
    }

    @Override
    public String getClassName() {
        return "TaskProtect";
    }

    @Override
    protected void finish(ConcurrentBundle bundle) {
        super.finish(bundle);
    }
}
