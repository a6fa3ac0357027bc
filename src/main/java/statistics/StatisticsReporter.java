package statistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oppo.statistics.NearMeStatistics;

import app.log.AppLog;
import app.log.ShotUtils;

import java.util.Map;

/**
 * Every call is skipped when enabled is false. A missing statistics library is swallowed through
 * NoClassDefFoundError.
 */
public class StatisticsReporter {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("EventStatistics");
    /**
     * Starts as true, so calls made before initialize are reported with an empty appCode.
     */
    private static boolean enabled = true;
    private static String appCode = "";
    private static int appCodeBase = 0;

    /**
     * enabled is set only after the AppCode lookup succeeds. If the lookup fails, the earlier flag
     * is kept.
     */
    public static void initialize(Context context, boolean enabled) {
        try {
            int appCodeInt = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getInt("AppCode");
            appCode = String.valueOf(appCodeInt);
            // For example, an AppCode of 12 gives 120000.
            appCodeBase = appCodeInt * 10000;
            StatisticsReporter.enabled = enabled;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NumberFormatException e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (Exception e) {
            AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
        } catch (NoClassDefFoundError e) {
            // the statistics is not included
        }
    }

    public static void reportCommon(Context context, String eventId, Map<String, String> var) {
        if (enabled) {
            try {
                AppLog.logVerbose(AppLog.LogCategory.STATISTICS, TAG, "Statistics.onCommon : " + eventId + "[" + var + "]");
                // The last argument is passed as false on every call.
                NearMeStatistics.onCommon(context, appCode, eventId, var, false);
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    public static void reportDebug(Context context) {
        if (enabled) {
            try {
                // Debug reporting is tied to whether this is a debug build.
                NearMeStatistics.onDebug(context, isSupported(context));
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    public static void reportError(Context context) {
        if (enabled) {
            try {
                NearMeStatistics.onError(context);
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    public static void reportStaticData(Context context, String tag, Map<String, String> var) {
        if (enabled) {
            try {
                AppLog.logVerbose(AppLog.LogCategory.STATISTICS, TAG, "Statistics.onStaticDataUpdate : " + tag + "[" + var + "]");
                // Static data is reported under the same appCode as common events.
                NearMeStatistics.onStaticDataUpdate(context, appCode, tag, var);
            } catch (Exception e) {
                AppLog.logDebug(AppLog.LogCategory.ERROR, TAG, Log.getStackTraceString(e));
            } catch (NoClassDefFoundError e) {
            }
        }
    }

    private static boolean isSupported(Context context) {
        return ShotUtils.isDebugBuild(context);
    }
}
