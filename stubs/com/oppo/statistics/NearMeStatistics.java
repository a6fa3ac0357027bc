// Stand-in for the vendor usage-statistics SDK class com.oppo.statistics.NearMeStatistics.
// The host has no statistics service, so nothing is uploaded.
package com.oppo.statistics;

import android.content.Context;

import java.util.Map;

public final class NearMeStatistics {
    private NearMeStatistics() {
    }

    public static void onCommon(Context context, String appCode, String eventId, Map<String, String> map, boolean flag) {
    }

    public static void onDebug(Context context, boolean debug) {
    }

    public static void onError(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onEvent(Context context, String eventId, String label, int count, long duration) {
    }

    public static void onKVEvent(Context context, String eventId, Map<String, String> map) {
    }

    public static void onKVEvent(Context context, String eventId, Map<String, String> map, long duration) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onStaticDataUpdate(Context context, String appCode, String tag, Map<String, String> map) {
    }
}
