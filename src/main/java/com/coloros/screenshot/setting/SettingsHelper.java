package com.coloros.screenshot.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.lanmenix.talnoren.R;

/**
 * Helpers shared by the screenshot settings screens.
 */
public final class SettingsHelper {
    /**
     * Set when the settings screen is opened from a screenshot's preview.
     */
    private static volatile boolean sSettingsShot;

    private SettingsHelper() {
    }

    public static void setSettingsShot(boolean settingsShot) {
        sSettingsShot = settingsShot;
    }

    /**
     * Whether a screenshot opened the settings screen (and waits for its return); clears the mark.
     */
    public static boolean takeSettingsShot() {
        boolean settingsShot = sSettingsShot;
        sSettingsShot = false;
        return settingsShot;
    }

    /**
     * Dark system bar icons on the light theme, light icons in night mode.
     */
    public static void applyActivityTheme(Activity activity) {
        final boolean night = (activity.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(
                activity.getWindow(), activity.getWindow().getDecorView());
        controller.setAppearanceLightStatusBars(!night);
        controller.setAppearanceLightNavigationBars(!night);
    }

    /**
     * Keeps the page content clear of the system bars.
     */
    public static void applyWindowInsets(Activity activity) {
        View content = activity.findViewById(android.R.id.content);
        ViewCompat.setOnApplyWindowInsetsListener(content, (view, windowInsets) -> {
            Insets bars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return WindowInsetsCompat.CONSUMED;
        });
        ViewCompat.requestApplyInsets(content);
    }

    /**
     * Gap between the settings app bar and the list.
     */
    public static int getSpacingHeight(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.setting_space_height);
    }
}
