package statistics;

import android.content.Context;

import app.log.AppLog;

/**
 * Setup currently does nothing with its arguments.
 */
public class StatisticsSetup {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("BuglyStatistics");

    public static void setup(Context context, boolean buglyEnabled) {
    }
}
