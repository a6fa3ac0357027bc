package app.shot.exception;

import android.os.Build;

/**
 * Platform version checks for the window helpers.
 */
public final class VersionUtils {

    private VersionUtils() {
    }

    /**
     * The tingle IPC path is used from Android R on.
     */
    public static boolean isTingleSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isAtLeastP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public static boolean isAtLeastL() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
