package settings;

import android.content.Context;
import android.provider.Settings;

import app.screenshot.ScreenshotApp;

/**
 * Writes the app's values to Settings.System through the application context.
 */
public final class SettingsStore {
    private SettingsStore() {
    }

    /**
     * Does nothing before the app component is created.
     */
    public static boolean putInt(String key, int value) {
        ScreenshotApp app = ScreenshotApp.getCurrentInstance();
        Context context = app != null ? app.getContext() : null;
        return context != null && Settings.System.putInt(context.getContentResolver(), key, value);
    }
}
