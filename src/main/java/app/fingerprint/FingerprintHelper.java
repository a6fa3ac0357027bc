package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

import app.log.AppLog;

/**
 * Shows and hides the under-display fingerprint icon around a screenshot. The platform
 * FingerprintManager has no icon control, so only the request is logged here.
 */
public final class FingerprintHelper {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("FingerprintHelper");

    private FingerprintHelper() {
    }

    public static void show(FingerprintManager manager) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "show fingerprint icon : " + manager);
    }

    public static void hide(FingerprintManager manager) {
        AppLog.logVerbose(AppLog.LogCategory.UI, TAG, "hide fingerprint icon : " + manager);
    }
}
