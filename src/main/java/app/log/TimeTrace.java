/*
 * Measures uptime between checkpoints for the STATE log category. startTrace sets every mark to
 * the current time. Each logElapsed then reports the time since the previous checkpoint and since
 * the start, and advances the checkpoint. After resetTrace, or before any start, logElapsed only
 * passes the separator line to Logger2.debugIf.
 */
package app.log;

import android.os.SystemClock;

public final class TimeTrace {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("TimeTrace");
    private static long segmentStart = 0L;
    private static long totalStart = 0L;
    private static long lastMark = 0L;
    private static long startMark = 0L;

    private static void clearTimes() {
        segmentStart = totalStart = startMark = lastMark = 0L;
    }

    public static void logElapsed(String tag, String processName) {
        boolean isEnabled = AppLog.LogCategory.STATE.isEnabled();
        Logger2.debugIf(isEnabled, TAG, AppLog.LINE_EQUALS);
        // A zero startMark means no trace is running. Example: startTrace at uptime 1000, then
        // logElapsed at 1300 gives length=300 and total=300; another call at 1500 gives length=200
        // and total=500.
        if (isEnabled && 0L != startMark) {
            long current = SystemClock.uptimeMillis();
            long length = current - lastMark;
            long total = current - totalStart;
            lastMark = current;
            AppLog.logVerbose(AppLog.LogCategory.STATE, TAG, tag + " " + processName + " : length=" + length + ", total=" + total);
        }
    }

    private static void initTimes() {
        long current = SystemClock.uptimeMillis();
        segmentStart = totalStart = startMark = lastMark = current;
    }

    public static void startTrace() {
        initTimes();
    }

    public static void resetTrace() {
        clearTimes();
    }
}
