/*
 * Decides whether an area screenshot window must force immersive mode, and sets the matching
 * system UI flags on a view. isImmersiveForced is true only when AreaScreenshotHelper reports the
 * navigation bar as occupying and the device is also on the lock screen or in split-screen mode.
 * The static isInLockScreen checks the tracked top activity against a fixed component first, then
 * the keyguard state from the ScreenshotContext. applyImmersive sets flags on a view and
 * clearImmersive resets them.
 */
package com.coloros.screenshot.screenshot.area;

import android.content.ComponentName;
import android.view.View;

import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.log.AppLog;
import app.log.NameProvider;

import app.shot.system.WindowCompat;
import app.shot.system.TopActivityTracker;

/**
 * Help force immersive in area screenshot.
 */
public class AreaForceImmersiveHelper implements NameProvider {
    /**
     * A top activity that counts as the lock screen before the keyguard state is checked. Because
     * equals is used, both the package and the class must match.
     */
    private static final ComponentName PICTORIAL_COMPONENT =
            new ComponentName("com.heytap.pictorial",
                    "com.heytap.pictorial.ui.slide.PictorialSlideActivity");

    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    private ScreenshotContext screenshotContext;

    /**
     * Constructor.
     */
    public AreaForceImmersiveHelper(ScreenshotContext sc) {
        this.screenshotContext = sc;
    }

    /**
     * The lock screen check runs first and short-circuits, so when both conditions hold only the
     * lock screen reason is logged.
     */
    private boolean forceHideNavBarCondition() {
        if (checkLockScreen()) {
            AppLog.logVerbose(AppLog.LogCategory.UI, logTag, "forceHideNavBarCondition : isInLockScreen");
            return true;
        } else if (checkSplitScreen()) {
            AppLog.logVerbose(AppLog.LogCategory.UI, logTag, "forceHideNavBarCondition : isInSplitScreenMode");
            return true;
        }
        return false;
    }

    /**
     * Return if the lock screen is shown, either as the pictorial activity on top
     * or as a keyguard that is showing and not occluded.
     *
     * @param logTag logTag
     * @param screenshotContext screenshotContext
     * @return true if in lock screen
     */
    public static boolean isInLockScreen(final String logTag,
                                         final ScreenshotContext screenshotContext) {
        TopActivityTracker tracker = TopActivityTracker.getCurrent();
        // With no current tracker, the component check is skipped and the keyguard state alone
        // decides.
        if (tracker != null) {
            ComponentName tmpTopActivity = tracker.getTopActivity();
            if (PICTORIAL_COMPONENT.equals(tmpTopActivity)) {
                AppLog.logVerbose(AppLog.LogCategory.UI, logTag,
                        "isInLockScreen : in pictorial");
                return true;
            }
        }
        return screenshotContext.getCompatible().isKeyguardShowingAndNotOccluded();
    }

    /**
     * Apply immersive state to [whereAttach].
     *
     * @param whereAttach whereAttach
     */
    public void applyImmersive(View whereAttach) {
        // LAYOUT_STABLE is kept in both branches, so the layout insets stay the same whether or
        // not the bars are shown.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (AreaScreenshotHelper.getInstance().isNavigationBarOccupying()) {
            AppLog.logVerbose(AppLog.LogCategory.UI, logTag, "set as immersive mode");
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            // Here the content is still laid out behind both bars, but only the status bar is
            // hidden. The navigation bar stays visible and no sticky immersive flag is set.
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }
        whereAttach.setSystemUiVisibility(flags);
    }

    /**
     * Clear system ui.
     * @param whereAttach where attach
     */
    public void clearImmersive(View whereAttach) {
        // Zero clears every flag, including LAYOUT_STABLE from applyImmersive.
        whereAttach.setSystemUiVisibility(0);
    }

    /**
     * Return true when Immersive is forced.
     */
    public boolean isImmersiveForced() {
        // For example, an occupying navigation bar plus split screen gives true. A bar that is not
        // occupying gives false even on the lock screen.
        if (AreaScreenshotHelper.getInstance().isNavigationBarOccupying()) {
            return forceHideNavBarCondition();
        }
        return false;
    }

    private boolean checkLockScreen() {
        return isInLockScreen(logTag, screenshotContext);
    }

    private boolean checkSplitScreen() {
        return WindowCompat.isInSplitScreenMode();
    }

    @Override
    public String getClassName() {
        return "AreaForceImmersiveHelper";
    }

    /**
     * Returns false on every call, whatever the state.
     */
    public static boolean isNeverForced() {
        return false;
    }
}
