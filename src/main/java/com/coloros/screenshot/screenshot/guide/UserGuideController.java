package com.coloros.screenshot.screenshot.guide;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.coloros.screenshot.screenshot.area.AreaScreenshotHelper;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

import app.feature.FeatureFlag;
import app.log.AppLog;
import app.log.NameProvider;
import app.security.screenshot.LongshotReject;
import settings.SettingsStore;

public class UserGuideController implements NameProvider {
    private final String logTag = "[TalnoRen]" + AppLog.padTag(getClassName());
    private ScreenshotContext screenshotContext;
    private int threeFingersState;
    private int threeFingersInitState;
    private int floatingState;
    private int floatingInitState;
    private int floatingV2CompleteState;
    private int settingsInitState;
    private volatile boolean longshotGuideRequested;
    private boolean settingsGuideV1Enabled;
    private int threeFingersUpgradeLevel;
    private boolean deviceProvisioned;

    private boolean floatingLongshotNeeded;
    private boolean floatingShareNeeded;
    private boolean floatingLongshotDone;
    private boolean floatingShareDone;

    public UserGuideController(ScreenshotContext screenshotContext) {
        this.screenshotContext = screenshotContext;
        longshotGuideRequested = false;
        threeFingersState = 0;
        floatingState = 0;
        floatingLongshotNeeded = false;
        floatingShareDone = false;
        floatingShareNeeded = false;
        floatingLongshotDone = false;
        deviceProvisioned = true;

        settingsGuideV1Enabled = false;
        threeFingersInitState = 0;
        floatingInitState = 0;
        floatingV2CompleteState = 0;
        settingsInitState = 0;

        // With the feature off, all init states stay at 0 and checkUpgrades is skipped. Every
        // guide then stays disabled, and deviceProvisioned stays true.
        if (FeatureFlag.USER_GUIDE.isEnabled()) {
            threeFingersInitState =
                    ScreenshotGuideSettings.getThreeFingersInitState(this.screenshotContext.getContext());
            floatingInitState =
                    ScreenshotGuideSettings.getFloatingInitState(this.screenshotContext.getContext());
            floatingV2CompleteState =
                    ScreenshotGuideSettings.getFloatingV2CompleteState(this.screenshotContext.getContext());

            settingsInitState =
                    ScreenshotGuideSettings.getSettingsInitState(this.screenshotContext.getContext());
            checkUpgrades();
        }
    }

    /**
     * Check the stored three fingers guide state.
     * @param logTag        log tag
     * @param context       context
     * @return              should show guide or not
     */
    public static boolean shouldShowThreeFingersGuideV1(String logTag, Context context) {
        int state = ScreenshotGuideSettings.getThreeFingersInitState(context);
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "get screenshot_three_fingers_guide_init_state = " + state);
        // Values 0 and 1 qualify, so this turns false once markThreeFingersGuideV2Done
        // stores 2.
        return 2 > state;
    }

    /**
     * Check if triggered three finger guide
     *
     * @return true for triggered guide
     */
    private boolean isThreeFingersGuideTriggered() {
        // Confidential area mode suppresses the guide whatever the stored state.
        return !AreaScreenshotHelper.isAreaConfidential(screenshotContext.getContext())
                && 1 == threeFingersState
                && ScreenshotGuideSettings.isThreeFingersSource(screenshotContext);
    }

    private void upgradeFloatingGuideState() {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "onCheckUpgrade : screenshot_floating_guide_init_state=" + floatingInitState);
        floatingState = 0;
        // The steps run in sequence, so any stored value below 3 ends at 3 in memory.
        // floatingState records the last step taken: it is 3 whenever an upgrade happened, and 0
        // if the stored value was already 3 or higher.
        if (floatingInitState < 1) {
            floatingInitState = 1;
            floatingState = 1;
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_floating_guide_init_state to "
                            + floatingInitState);
        }
        if (floatingInitState < 2) {
            floatingInitState = 2;
            floatingState = 2;
            // bit 1: longshot guide complete, bit 2: share guide complete
            floatingLongshotNeeded = (floatingV2CompleteState & 1) == 0;
            floatingShareDone = !floatingLongshotNeeded;
            floatingShareNeeded = (floatingV2CompleteState & 2) == 0;
            floatingLongshotDone = !floatingShareNeeded;

            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_floating_guide_init_state to "
                            + floatingInitState);
        }
        if (floatingInitState < 3) {
            floatingInitState = 3;
            floatingState = 3;
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_floating_guide_init_state to "
                            + floatingInitState);
        }
        // This is only reached when a stored value above 3 was read. That value is kept and just
        // logged.
        if (floatingInitState != 3) {
            AppLog.logDebug(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : ERROR, screenshot_floating_guide_init_state is not latest(3)");
        }
    }

    private void upgradeSettingsGuideState() {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "onCheckUpgrade : screenshot_settings_guide_init_state=" + settingsInitState);
        settingsGuideV1Enabled = false;
        // Only a stored value of 0 or less enables the V1 settings guide. Once 1 has been
        // persisted, later calls leave it disabled.
        if (settingsInitState < 1) {
            settingsGuideV1Enabled = true;
            settingsInitState = 1;
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_settings_guide_init_state to "
                            + settingsInitState);
        }
        if (settingsInitState != 1) {
            AppLog.logDebug(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : ERROR, screenshot_settings_guide_init_state is not latest(1)");
        }
    }

    private void upgradeThreeFingersGuideState() {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "onCheckUpgrade : screenshot_three_fingers_guide_init_state=" + threeFingersInitState);
        threeFingersState = 0;
        threeFingersUpgradeLevel = 0;
        // A stored value of 1 or more counts as an earlier install, which isThreeFingersUpgraded
        // reports. Any value below 2 ends with the state at 2, so after an upgrade
        // threeFingersState is always 2 and the V2 guide applies.
        if (0 < threeFingersInitState) {
            threeFingersUpgradeLevel = 1;
        } else {
            threeFingersState = 1;
            threeFingersInitState = 1;
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_three_fingers_guide_init_state to "
                            + threeFingersInitState);
        }
        if (1 < threeFingersInitState) {
            threeFingersUpgradeLevel = 2;
        } else {
            threeFingersState = 2;
            threeFingersInitState = 2;
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : upgrade screenshot_three_fingers_guide_init_state to "
                            + threeFingersInitState);
        }
        // As with the floating state, only a stored value above 2 reaches this log, and it is left
        // unchanged.
        if (threeFingersInitState != 2) {
            AppLog.logDebug(AppLog.LogCategory.GUIDE,
                    logTag,
                    "onCheckUpgrade : ERROR, screenshot_three_fingers_guide_init_state is not latest(2)");
        }
    }

    /**
     * Set three fingers guide complete (consumed)
     * Set screenshot_three_fingers_guide_init_state as two
     *
     * @param logTag  for log tag
     * @param context context
     */
    public static void markThreeFingersGuideV2Done(String logTag, Context context) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "set screenshot_three_fingers_guide_init_state as 2");
        ScreenshotGuideSettings.setThreeFingersInitState(context, 2);
    }

    private void checkUpgrades() {
        // Read before the upgrades, and only here. The shouldShow* checks use this cached value.
        deviceProvisioned = screenshotContext.isDeviceProvisioned();
        logDeviceProvisioned("onCheckUpgrade");
        upgradeThreeFingersGuideState();
        upgradeFloatingGuideState();
        upgradeSettingsGuideState();
    }

    /**
     * Whether should show settings guide (V1)
     *
     * @return true for should show
     */
    public boolean shouldShowSettingsGuideV1() {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                "shouldShowSettingsGuideV1 : " + settingsGuideV1Enabled);
        return settingsGuideV1Enabled;
    }

    /**
     * Whether should show three fingers guide (V2)
     *
     * @return true for should show
     */
    public boolean shouldShowThreeFingersGuideV2() {
        boolean threeFingersGuideV2 = isThreeFingersGuideV2();
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "shouldShowThreeFingersGuideV2 : " + threeFingersGuideV2);
        return threeFingersGuideV2;
    }

    /**
     * update floating guide state
     */
    public void updateFloatingGuideState() {
        if (isFloatingGuideV3() || isFloatingGuideV1()) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "set screenshot_floating_guide_init_state as " + floatingInitState);
            ScreenshotGuideSettings.setFloatingInitState(
                    screenshotContext.getContext(), floatingInitState);
        } else if (isFloatingGuideV2()) {
            // A bit is added only when its guide was needed and its done flag has been set. The
            // write is skipped if no bit changed.
            if (floatingLongshotNeeded && floatingShareDone) {
                floatingV2CompleteState = floatingV2CompleteState | 1;
            }
            if (floatingShareNeeded && floatingLongshotDone) {
                floatingV2CompleteState = floatingV2CompleteState | 2;
            }
            if ((floatingLongshotNeeded && floatingShareDone)
                    || (floatingShareNeeded && floatingLongshotDone)) {
                ScreenshotGuideSettings.setFloatingV2CompleteState(
                        screenshotContext.getContext(), floatingV2CompleteState);
            }
            // The init state is persisted only when both V2 guides are marked done. Until then the
            // next launch upgrades again from the stored value.
            if (floatingShareDone && floatingLongshotDone) {
                ScreenshotGuideSettings.setFloatingInitState(
                        screenshotContext.getContext(), floatingInitState);
            }
        }
        // Re-running the upgrade after persisting recomputes the in-memory state. For example,
        // after saving 3 it resets floatingState to 0.
        upgradeFloatingGuideState();
    }

    /**
     * Set settings guide complete (consumed)
     * Save the current screenshot_settings_guide_init_state
     */
    public void updateSettingsGuideState() {
        // The current init state (1) is saved only while the V1 guide is enabled. The upgrade that
        // follows then clears the enabled flag.
        if (settingsGuideV1Enabled) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "set screenshot_settings_guide_init_state as " + settingsInitState);
            ScreenshotGuideSettings.setSettingsInitState(
                    screenshotContext.getContext(), settingsInitState);
        }
        upgradeSettingsGuideState();
    }

    /**
     * Set three fingers guide complete (consumed)
     * Save the current screenshot_three_fingers_guide_init_state
     */
    public void updateThreeFingersGuideState() {
        // The state is persisted only when this screenshot triggered the guide or a V2 upgrade is
        // pending. The upgrade that follows then brings threeFingersState back to 0.
        if (isThreeFingersGuideTriggered() || isThreeFingersGuideV2()) {
            AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                    logTag,
                    "set screenshot_three_fingers_guide_init_state as " + threeFingersInitState);
            ScreenshotGuideSettings.setThreeFingersInitState(
                    screenshotContext.getContext(), threeFingersInitState);
        }
        upgradeThreeFingersGuideState();
    }

    /**
     * update longshot guide flag
     */
    public void updateLongshotGuideFlag() {
        boolean isLongshotAccepted =
                LongshotReject.ACCEPTED.equals(screenshotContext.getLongshotReject());
        // A long-screenshot guide is requested only when the V2 floating guide applies and either
        // the long-screenshot guide is needed, or the share guide is needed and the long
        // screenshot was accepted.
        if (!shouldShowFloatingGuideV2()
                || (!shouldShowFloatingLongshotGuideV2()
                    && (!shouldShowFloatingShareGuideV2() || !isLongshotAccepted))) {
            setLongshotGuideRequested(false);
        } else {
            setLongshotGuideRequested(true);
        }
    }

    /**
     * Record longshot guide done
     *
     * @param isDone done or not
     */
    @Deprecated
    public void recordLongshotGuideDone(boolean isDone) {
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "recordCompleteFloatingV2LongshotGuide : " + isDone);
        floatingLongshotDone = isDone;
    }

    /**
     * Record share guide done
     *
     * @param isDone done or not
     */
    @Deprecated
    public void recordShareGuideDone(boolean isDone) {
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "recordCompleteFloatingV2ShareGuide : " + isDone);
        floatingShareDone = isDone;
    }

    /**
     * Should show floating guide (V2)
     *
     * @return true for should show
     */
    @Deprecated
    public boolean shouldShowFloatingGuideV2() {
        boolean floatingGuideV2 = isFloatingGuideV2();
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "shouldShowFloatingGuideV2 : " + floatingGuideV2);
        logDeviceProvisioned("shouldShowFloatingGuideV2");
        return deviceProvisioned && floatingGuideV2;
    }

    /**
     * Should show floating guide (V3)
     *
     * @return true for should show
     */
    public boolean shouldShowFloatingGuideV3() {
        boolean floatingGuideV3 = isFloatingGuideV3();
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "shouldShowFloatingGuideV3 : " + floatingGuideV3);
        logDeviceProvisioned("shouldShowFloatingGuideV3");
        return deviceProvisioned && floatingGuideV3;
    }

    /**
     * Should show floating share guide (V2)
     *
     * @return true for should show
     */
    @Deprecated
    public boolean shouldShowFloatingShareGuideV2() {
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "shouldShowFloatingV2ShareGuide : " + floatingShareNeeded);
        logDeviceProvisioned("shouldShowFloatingV2ShareGuide");
        return deviceProvisioned && floatingShareNeeded;
    }

    /**
     * Should show floating longshot guide (V2)
     *
     * @return true for should show
     */
    @Deprecated
    public boolean shouldShowFloatingLongshotGuideV2() {
        AppLog.logVerbose(
                AppLog.LogCategory.GUIDE, logTag, "shouldShowFloatingV2ShareGuide : " + floatingLongshotNeeded);
        logDeviceProvisioned("shouldShowFloatingV2ShareGuide");
        return deviceProvisioned && floatingLongshotNeeded;
    }

    private boolean isThreeFingersGuideV2() {
        return threeFingersState == 2;
    }

    private boolean isFloatingGuideV1() {
        return floatingState == 1;
    }

    private boolean isFloatingGuideV2() {
        return floatingState == 2;
    }

    private boolean isFloatingGuideV3() {
        return floatingState == 3;
    }

    private void logDeviceProvisioned(String objName) {
        AppLog.logVerbose(AppLog.LogCategory.GUIDE,
                logTag,
                objName + " : isDeviceProvisioned=" + deviceProvisioned);
    }

    /**
     * Whether this screenshot brings up the three-finger guide page (UIUserGuide) in place of the
     * capture UI; it stays so until the guide is recorded as seen.
     */
    public boolean isGuideShowing() {
        return isThreeFingersGuideTriggered();
    }

    /**
     * Whether the user guide is on for this screenshot (no capture sound or vibration then).
     */
    public boolean isShowing() {
        return isGuideShowing();
    }

    /**
     * Always false.
     */
    @Deprecated
    public boolean isLegacyGuideEnabled() {
        return false;
    }

    @Override
    public String getClassName() {
        return "UserGuideController";
    }

    public boolean isThreeFingersUpgraded() {
        return threeFingersUpgradeLevel >= 1;
    }

    public boolean isLongshotGuideRequested() {
        return longshotGuideRequested;
    }

    public void setLongshotGuideRequested(boolean longshotGuideRequested) {
        this.longshotGuideRequested = longshotGuideRequested;
    }

    /**
     * Reads and writes the guide states stored in system settings.
     */
    public static class ScreenshotGuideSettings {
        /**
         * Check if screenshot source is three fingers
         * @param context context to get source
         * @return is from three fingers
         */
        public static boolean isThreeFingersSource(ScreenshotContext context) {
            String screenshotSource = context.getScreenshotSource();
            // Two source strings both count as a three-finger screenshot. A null source matches
            // neither.
            return TextUtils.equals("ThreeFingers", screenshotSource)
                    || TextUtils.equals("ThreeFingersPress", screenshotSource);
        }

        /**
         * Get the three-finger screenshot gesture guide state from settings
         * @param context   for contentResolver
         * @return          screenshot_three_fingers_guide_init_state
         */
        public static int getThreeFingersInitState(Context context) {
            // An absent setting reads as 0, which the upgrade steps treat as a fresh install.
            return Settings.System.getInt(context.getContentResolver(),
                    "screenshot_three_fingers_guide_init_state",
                    0);
        }

        /**
         * Get the floating guide state from settings
         * @param context   for contentResolver
         * @return          screenshot_floating_guide_init_state
         */
        public static int getFloatingInitState(Context context) {
            return Settings.System.getInt(context.getContentResolver(),
                    "screenshot_floating_guide_init_state",
                    0);
        }

        /**
         * Get the complete state of suite v2 guide.
         * @param context   for contentResolver
         * @return          screenshot_floating_guide_v2_complete_state
         */
        public static int getFloatingV2CompleteState(Context context) {
            return Settings.System.getInt(context.getContentResolver(),
                    "screenshot_floating_guide_v2_complete_state",
                    0);
        }

        /**
         * Get the shortcuts (Settings button) guide state from settings
         * @param context   for contentResolver
         * @return          screenshot_settings_guide_init_state
         */
        public static int getSettingsInitState(Context context) {
            return Settings.System.getInt(context.getContentResolver(),
                    "screenshot_settings_guide_init_state",
                    0);
        }

        /**
         * Save the state to settings
         * @param context   context
         * @param state     guide state to save
         */
        public static void setFloatingInitState(Context context, int state) {
            // The context argument is not used. Writes go through SettingsStore, while reads use
            // Settings.System directly.
            SettingsStore.putInt("screenshot_floating_guide_init_state", state);
        }

        /**
         * set complete state of suite v2 guide
         * @param context   context
         * @param state     state to set
         */
        public static void setFloatingV2CompleteState(Context context, int state) {
            SettingsStore.putInt(
                    "screenshot_floating_guide_v2_complete_state",
                    state);
        }

        /**
         * Save the state to settings
         * @param context   context
         * @param state     guide state to save
         */
        public static void setSettingsInitState(Context context, int state) {
            SettingsStore.putInt("screenshot_settings_guide_init_state", state);
        }

        /**
         * Save the state to settings
         * @param context   context
         * @param state     guide state to save
         */
        public static void setThreeFingersInitState(Context context, int state) {
            SettingsStore.putInt(
                    "screenshot_three_fingers_guide_init_state", state);
        }
    }
}
