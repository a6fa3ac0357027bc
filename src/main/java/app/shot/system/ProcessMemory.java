/*
 * Reports this app process's proportional set size in bytes by asking ActivityManager for the
 * memory info of the current pid.
 */
package app.shot.system;

import android.app.ActivityManager;
import android.content.Context;

import app.log.AppLog;

public final class ProcessMemory {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ProcessMemory");
    private final ProcessMemoryBackend backend;

    private abstract class ProcessMemoryBackend {
        final String packageName;
        final ActivityManager activityManager;

        public ProcessMemoryBackend(Context context, ActivityManager activityManager) {
            this.packageName = context.getPackageName();
            this.activityManager = activityManager;
        }

        public abstract long getProcessPss();
    }

    /**
     * Queries the system on every call; no value is cached.
     */
    public final long getProcessPss() {
        return backend.getProcessPss();
    }

    private class ProcessMemoryImpl extends ProcessMemoryBackend {
        public ProcessMemoryImpl(Context context, ActivityManager activityManager) {
            super(context, activityManager);
        }

        @Override
        public long getProcessPss() {
            int myPid = android.os.Process.myPid();
            int[] pids = { myPid };
            // getTotalPss is in kilobytes, so multiplying by 1024 gives bytes: 51200 kB becomes
            // 52428800. A one-element pid array yields a one-element result, read at index 0.
            return this.activityManager.getProcessMemoryInfo(pids)[0].getTotalPss() * 1024;
        }
    }

    public ProcessMemory(Context context, ActivityManager activityManager) {
        this.backend = new ProcessMemoryImpl(context, activityManager);
    }
}
