/*
 * Static helpers for Oplus window features: a split-screen query that falls back to false, and
 * setters that each log their call and then apply one flag or color to a
 * WindowManager.LayoutParams through OplusWindowManager.
 */
package app.shot.system;

import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.oplus.splitscreen.OplusSplitScreenManager;
import com.oplus.view.OplusWindowManager;

import app.log.AppLog;
import app.log.ShotUtils;

public class WindowCompat {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CompatUtils");

    public static boolean isInSplitScreenMode() {
        boolean inMultiWindowMode = false;
        try {
            inMultiWindowMode = OplusSplitScreenManager.getInstance().isInSplitScreenMode();
            AppLog.logVerbose(AppLog.LogCategory.DETECT, TAG, "isInMultiWindowMode:" + inMultiWindowMode);
        } catch (Exception e) {
            // Any exception is logged with its stack trace, and the method then reports false.
            AppLog.logVerbose(AppLog.LogCategory.DETECT, TAG, "get multiWindowMode error:" + Log.getStackTraceString(e));
        }

        return inMultiWindowMode;
    }

    /**
     * Builds a line such as "setNavigationBarColor : true color=<hex>, [title]", where title is
     * the window's title; with null or empty args, the args part and its comma are left out.
     */
    private static void logWindowCall(String method, boolean result, WindowManager.LayoutParams p, String args)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(method);
        sb.append(" : ").append(result);
        if (!TextUtils.isEmpty(args)) {
            sb.append(" ").append(args).append(",");
        }
        // p must not be null, since its title is read for every entry.
        sb.append(" [").append(p.getTitle()).append("]");
        AppLog.logVerbose(AppLog.LogCategory.WINDOW, TAG, sb.toString());
    }

    public static void applyHasNavigationBar(WindowManager.LayoutParams lp, boolean value) {
        logWindowCall("setHasNavigationBar", value, lp, null);
        OplusWindowManager.setHasNavigationBar(lp, value);
    }

    public static void applyHasStatusBar(WindowManager.LayoutParams lp, boolean value) {
        logWindowCall("setHasStatusBar", value, lp, null);
        OplusWindowManager.setHasStatusBar(lp, value);
    }

    public static void applyNavigationBarColor(WindowManager.LayoutParams lp, int color, boolean value) {
        String args = "color=" + ShotUtils.formatColorHex(color);
        // Logged before the setter, so the entry shows the requested values even if the call
        // fails.
        logWindowCall("setNavigationBarColor", value, lp, args);
        OplusWindowManager.setNavigationBarColor(lp, color, value);
    }

    public static void applySkipSystemUiVisibility(WindowManager.LayoutParams lp, boolean value) {
        logWindowCall("setSkipSystemUiVisibility", value, lp, null);
        OplusWindowManager.setSkipSystemUiVisibility(lp, value);
    }

    public static void applyUseLastStatusBarTint(WindowManager.LayoutParams lp, boolean value) {
        logWindowCall("setUseLastStatusBarTint", value, lp, null);
        OplusWindowManager.setUseLastStatusBarTint(lp, value);
    }
}
