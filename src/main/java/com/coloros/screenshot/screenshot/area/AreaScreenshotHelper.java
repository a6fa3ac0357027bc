/*
 * Keeps process-wide state for an area screenshot and answers static checks on whether one may
 * start. A lazily created singleton holds the current ScreenshotContext and a suspended flag, and
 * release resets both. The static checks combine the feature flag, the screenshot source string,
 * user settings and a system feature.
 */
package com.coloros.screenshot.screenshot.area;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.AppLog.LogCategory;

import com.coloros.screenshot.common.core.ScreenshotComponent;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;
import com.coloros.screenshot.setting.ScreenshotSettings;

public class AreaScreenshotHelper {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AreaScreenshotHelper");
    private ScreenshotContext screenshotContext;
    private boolean suspended;

    public boolean isFromThreeFingers() {
        if (screenshotContext != null) {
            return isThreeFingersPress(screenshotContext.getScreenshotSource());
        }
        return false;
    }

    /**
     * Returns false when no context is set.
     */
    public boolean isNavigationBarOccupying() {
        ScreenshotComponent screenshot = this.screenshotContext;
        // occupied when a navigation bar exists and is shown or forced immersive
        return screenshot != null &&
                !screenshot.isNavigationBarNone() &&
                !(screenshot.isNavigationBarHide()
                        && !screenshot.isNavigationBarForceImmersive());
    }

    /**
     * release area screenshot helper
     */
    public void release() {
        resetSuspended();
        this.screenshotContext = null;
    }

    /**
     * Starts with no context and not suspended.
     */
    private AreaScreenshotHelper() {
        release();
    }

    public static AreaScreenshotHelper getInstance() {
        return AreaScreenshotHelperHolder.instance;
    }

    public static boolean isAreaConfidential(Context context) {
        return false;
    }

    /**
     * Returns true only for a three-finger press that may not proceed. Because isAreaConfidential
     * returns false, the result reduces to a three-finger source with area screenshot disabled in
     * settings; any other source returns false.
     */
    public static boolean canNotStartAreaScreenshot(Context context, String screenshotSource) {
        boolean areaConfidential = isAreaConfidential(context);
        boolean screenshotEnabled = ScreenshotSettings.getInstance(context).isAreaScreenshotEnabled();
        boolean fromThreeFingers = isThreeFingersPress(screenshotSource);
        boolean ret = ((areaConfidential && fromThreeFingers)
                || (!areaConfidential && fromThreeFingers && !screenshotEnabled));

        AppLog.logVerbose(LogCategory.CONTEXT, TAG, "canNotStartAreaScreenshot : result=" + ret
                + ", source=" + screenshotSource + ", isAreaConfidential=" + areaConfidential + ", areaEnabled=" + screenshotEnabled);
        return ret;
    }

    /**
     * Returns false when the context or its package manager is null; otherwise it returns
     * PackageManager.hasSystemFeature for this feature name.
     */
    public static boolean isEncryptAreaTranslateSupported(Context context) {
        if (context != null) {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                boolean hasFeature = pm.hasSystemFeature("coloros.screenshot.translate.google.lens.encrypt");
                AppLog.logVerbose(LogCategory.CONTEXT, TAG, "FEATURE_ENCRYPT_AREA_TRANSLATE_GOOGLE_LENS : " + hasFeature);
                return hasFeature;
            }
        }
        return false;
    }

    /**
     * Needs both the AREA_SCREENSHOT flag and an exact string match; a null source gives false,
     * since TextUtils.equals accepts null.
     */
    public static boolean isThreeFingersPress(String source) {
        return FeatureFlag.AREA_SCREENSHOT.isEnabled() && TextUtils.equals("ThreeFingersPress", source);
    }

    public void resetSuspended() {
        this.suspended = false;
    }

    public boolean isSuspended() {
        return this.suspended;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setScreenshotContext(ScreenshotContext context) {
        this.screenshotContext = context;
    }

    /**
     * The JVM creates the instance when this holder class is first used, which is on the first
     * getInstance call.
     */
    private static class AreaScreenshotHelperHolder {
        private static AreaScreenshotHelper instance = new AreaScreenshotHelper();
    }
}
