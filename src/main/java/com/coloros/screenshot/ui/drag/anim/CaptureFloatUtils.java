/*
 * Static helpers shared by the float-window animations and the settings statistics. They read the
 * smallest screen corner radius from a system property, falling back to a resource dimension, and
 * they read the full display size, the locale's layout direction and the saved left or right
 * position. The exit animation combines the size, position and direction results to pick which
 * screen edge to leave by. The cancel methods of the animation classes stop their sets through
 * endAnimatorSet, and reportSettings sends each current setting as one statistics event.
 */
package com.coloros.screenshot.ui.drag.anim;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Point;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import app.log.AppLog;
import app.log.Logger2;
import app.talnoren.DisplayUtils;

import statistics.EventParams;
import statistics.EventRecorder;
import statistics.EventType;

import com.coloros.screenshot.setting.ScreenshotSettings;
import com.lanmenix.talnoren.R;

import java.util.Locale;

public class CaptureFloatUtils {

    private static final String tag =
            "[TalnoRen]" + AppLog.padTag("CaptureFloatUtils");

    private static void reportSetting(EventRecorder recorder,
                                      boolean status,
                                      String underKey, EventType eventType) {
        //statistic current Setting
        EventParams eventParams = new EventParams();
        // The position event records "Left" or "Right"; every other event type records "Open" or
        // "Close" for the same boolean.
        if (EventType.SETTINGPOSITONSTATIC.equals(eventType)) {
            eventParams.put(underKey, status ? "Left" : "Right");
        } else {
            eventParams.put(underKey, status ? "Open" : "Close");
        }
        recorder.updateStaticEvent(eventType, eventParams);
    }

    /**
     * Return bg radius,it will affected by cornerRadius config
     * @param context context used to read resources
     * @return the smallest configured corner radius, or the default bg radius
     */
    public static int getMinCornerRadius(Context context) {
        // The resource dimension is returned only when the property is empty.
        int ret = context.getResources().getDimensionPixelSize(R.dimen.float_flash_bg_radius);
        String radiusProperty = SystemProperties.get("ro.display.rc.size");
        Logger2.debugIf(AppLog.LogCategory.ANIM.isEnabled(),
                tag, "radiusProperty:" + radiusProperty);
        // The property is read as comma-separated integers, and the smallest one wins: "40,30,50"
        // gives 40, then 30, so 30 is returned.
        if (!TextUtils.isEmpty(radiusProperty)) {
            String[] radiusList = radiusProperty.split(",");
            try {
                // Starting at Integer.MAX_VALUE makes the first parsed item replace the resource
                // default even when it is larger.
                int minRadius = Integer.MAX_VALUE;
                for (String radiusItem : radiusList) {
                    int radius = Integer.parseInt(radiusItem);
                    if (radius < minRadius) {
                        ret = radius;
                        minRadius = ret;
                    }
                }
            } catch (Throwable throwable) {
                Logger2.debugIf(AppLog.LogCategory.ANIM.isEnabled(),
                        tag, "getScreenCornerRadius ERROR:" + throwable);
            }
        }
        Logger2.debugIf(AppLog.LogCategory.ANIM.isEnabled(),
                tag, "minRadius:" + ret);
        return ret;
    }

    /**
     * Returns (0, 0) when no WindowManager is available. getRealSize reports the whole display,
     * without subtracting system decorations.
     */
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(point);
        }

        return point;
    }

    /**
     * return whether Current Language Use Rtl
     * @return Rtl
     */
    public static boolean isRtl() {
        Locale locale = Locale.getDefault();
        // The direction comes from the default Locale, so changing the language changes the
        // result.
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        boolean isRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        Logger2.debugIf(AppLog.LogCategory.ANIM.isEnabled(),
                tag, "isRtl:" + isRtl);
        return isRtl;
    }

    /**
     * A null recorder skips reporting entirely. Otherwise six static events are sent: the position
     * under the key "Position", and each feature toggle under "Status".
     */
    public static void reportSettings(EventRecorder recorder, Context context) {
        if (recorder == null) {
            return;
        }
        //statistic current Setting
        ScreenshotSettings screenshotSettings =
                ScreenshotSettings.getInstance(context);
        boolean leftPosition = isLeftPosition(context);
        boolean playSoundEnabled = screenshotSettings.isSoundEnabled();
        boolean deleteEnabled = screenshotSettings.isDeleteOriginEnabled();
        boolean threeFingerEnabled = screenshotSettings.isThreeFingerEnabled();
        boolean isPhysicalKeysEnabled = screenshotSettings.isPhysicalKeysEnabled();
        boolean isAreaEnabled = screenshotSettings.isAreaScreenshotEnabled();
        CaptureFloatUtils.reportSetting(recorder, leftPosition, "Position",
                EventType.SETTINGPOSITONSTATIC);
        CaptureFloatUtils.reportSetting(recorder, playSoundEnabled,
                "Status", EventType.SETTINGPLAYSOUNDSTATIC);
        CaptureFloatUtils.reportSetting(recorder, deleteEnabled,
                "Status", EventType.SETTINGDELETESTATIC);
        CaptureFloatUtils.reportSetting(recorder, threeFingerEnabled,
                "Status", EventType.SETTINGTHREEFINGERSTATIC);
        CaptureFloatUtils.reportSetting(recorder, isPhysicalKeysEnabled,
                "Status", EventType.SETTING_PHYSICAL_KEYS_STATIC);
        CaptureFloatUtils.reportSetting(recorder, isAreaEnabled,
                "Status", EventType.SETTINGAREASTATIC);
    }

    /**
     * end() jumps a running set to its final values and fires its end callbacks. A null set is
     * ignored.
     */
    public static void endAnimatorSet(AnimatorSet animatorSet) {
        if (animatorSet != null) {
            animatorSet.end();
        }
    }

    /**
     * Whether the float window is set to the left side.
     *
     * @param context Context
     * @return true if the configured position is "left"
     */
    public static boolean isLeftPosition(Context context) {
        // The comparison is case-sensitive, and a null stored position gives false.
        ScreenshotSettings settings = ScreenshotSettings.getInstance(context.getApplicationContext());
        return "left".equals(settings.getPosition());
    }

    /**
     * The result depends only on the shared flag held by the DisplayUtils singleton.
     */
    public static boolean isFeatureEnabled(Context context) {
        return DisplayUtils.getInstance().isSharedFlagSet();
    }
}
