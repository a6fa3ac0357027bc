package category;

import app.log.AppLog;
import app.screenshot.ScreenshotApp;

/**
 * Modules the application component registers itself with when it is built. The tree names no
 * module yet, so there are no constants; each one added gets register called with the app.
 */
public enum ModuleCategory {
    ;

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("ModuleCategory");

    public final void register(ScreenshotApp app) {
        AppLog.logVerbose(AppLog.LogCategory.CONTEXT, TAG, name() + " : register " + app);
    }
}
