package memory;

import com.coloros.screenshot.common.thread.DelegateThread;

import app.log.AppLog;
import app.log.ConcurrentBundle;
import app.log.MemoryLog;
import app.log.ResultCallback;
import app.log.ShotUtils;
import app.screenshot.ShotStatus;
import thread.AppThreads;

/**
 * Debug memory watch: on its own thread it runs "WatchCount" rounds of garbage collection, logs
 * the native memory after each, then reports WATCH_COMPLETE on AppThreads.MAIN.
 */
public enum MemLeakWatcher implements ResultCallback {
    WATCH;

    private final DelegateThread thread = new DelegateThread(false, AppLog.LogCategory.THREAD.isEnabled());

    MemLeakWatcher() {
        thread.init("MemLeakWatcher." + name());
    }

    public final void send(ConcurrentBundle bundle, long delay) {
        thread.delayMessage(this, ShotStatus.WATCH_START.getCode(), bundle, delay);
    }

    @Override
    public void onResult(ConcurrentBundle bundle) {
        int count = (bundle != null) ? ShotUtils.asInt(bundle.get("WatchCount"), 1) : 1;
        for (int i = 1; i <= count; i++) {
            Runtime.getRuntime().gc();
            MemoryLog.logNativeMemory("watch " + i + "/" + count);
        }
        AppThreads.MAIN.sendEmpty(ShotStatus.WATCH_COMPLETE.getCode());
    }

    @Override
    public String getClassName() {
        return "MemLeakWatcher";
    }
}
