/*
 * Captures a snapshot of the device state that scene conditions are matched against: orientation,
 * dark mode, whether the build supports the EXP_VERSION feature, and the real screen size and
 * rotation. All values are read once in the constructor from a ScreenshotContext and do not change
 * afterwards. Any source that is missing leaves its fields at false or 0.
 */
package app.longshot3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

import app.log.AppLog;
import app.feature.SystemFeatureLoader;
import com.coloros.screenshot.common.core.SharedData;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.lanmenix.talnoren.R;

class CurrentCondition {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("CurrentCondition");
    private boolean isLandscape = false;
    private boolean isDarkMode = false;
    private boolean isExpVersion = false;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int screenRotation = 0;

    /**
     * A null context, display or shared data is logged and skipped rather than thrown, so a partly
     * filled snapshot is possible. With no display, width, height and rotation stay 0.
     */
    CurrentCondition(ScreenshotContext sctx) {
        if (sctx == null) {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "screenshotContext is null.");
            return;
        }
        this.isLandscape = sctx.isLandscape();
        Display display = null;
        SharedData data = sctx.getSharedData();
        if (data != null) {
            display = data.getDisplay();
        }
        Context context = sctx.getContext();
        if (context != null) {
            this.isDarkMode = context.getResources().getBoolean(R.bool.is_dark_mode);
            this.isExpVersion = SystemFeatureLoader.SystemFeature.EXP_VERSION.isSupported(context);
            // The display from the shared data wins; the context's own display is only a fallback
            // when the shared data has none.
            if (display == null) {
                display = context.getDisplay();
            }
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "failed to get context.");
        }
        if (display != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics gives the full display size, including areas such as system bars that
            // getMetrics would subtract.
            display.getRealMetrics(metrics);
            this.screenWidth = metrics.widthPixels;
            this.screenHeight = metrics.heightPixels;
            this.screenRotation = display.getRotation();
            return;
        }
        AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "failed to get display");
    }

    public boolean isLandscape() {
        return this.isLandscape;
    }

    public boolean isDarkMode() {
        return this.isDarkMode;
    }

    public int getScreenWidth() {
        return this.screenWidth;
    }

    public int getScreenHeight() {
        return this.screenHeight;
    }

    public int getScreenRotation() {
        return this.screenRotation;
    }

    public boolean isExpVersion() {
        return this.isExpVersion;
    }

    /**
     * A null or empty list counts as a match, so a condition without a country list accepts any
     * build; otherwise the answer comes from RegionChecker.matchesAny.
     */
    public boolean matchesPackages(String[] pkgs) {
        if (pkgs == null || pkgs.length < 1) {
            return true;
        }
        return SystemFeatureLoader.RegionChecker.matchesAny(pkgs);
    }

    @Override
    public String toString() {
        return "CurrentCondition[isLandscape=" + this.isLandscape + ", isDarkMode=" + this.isDarkMode + ", screenWidth=" + this.screenWidth + ", screenHeight=" + this.screenHeight + ", screenRotation=" + this.screenRotation + ", isExpVersion=" + this.isExpVersion + "]";
    }
}
