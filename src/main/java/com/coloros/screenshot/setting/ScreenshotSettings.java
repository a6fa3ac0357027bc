package com.coloros.screenshot.setting;

import android.content.Context;
import android.provider.Settings;

/**
 * The user's screenshot settings, kept in Settings.System so the system key and gesture handlers
 * see the same values. Switches are 1 (on) or 0 (off).
 */
public final class ScreenshotSettings {
    private static final String KEY_SOUND = "screenshot_sound_enabled";
    private static final String KEY_PHYSICAL_KEYS = "screenshot_physical_keys_enabled";
    private static final String KEY_THREE_FINGER = "screenshot_three_finger_enabled";
    private static final String KEY_AREA = "screenshot_area_enabled";
    private static final String KEY_DELETE_ORIGIN = "screenshot_delete_origin_enabled";
    private static final String KEY_ENTER_SHOT = "screenshot_enter_shot_enabled";
    private static final String KEY_POSITION = "screenshot_float_position";

    private static volatile ScreenshotSettings sInstance;
    private final Context context;

    private ScreenshotSettings(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenshotSettings getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ScreenshotSettings.class) {
                if (sInstance == null) {
                    sInstance = new ScreenshotSettings(context);
                }
            }
        }
        return sInstance;
    }

    private boolean isOn(String key, boolean def) {
        return Settings.System.getInt(context.getContentResolver(), key, def ? 1 : 0) != 0;
    }

    public boolean isSoundEnabled() {
        return isOn(KEY_SOUND, true);
    }

    /**
     * Whether the power + volume-down keys may take a screenshot.
     */
    public boolean isPhysicalKeysEnabled() {
        return isOn(KEY_PHYSICAL_KEYS, true);
    }

    public boolean isThreeFingerEnabled() {
        return isOn(KEY_THREE_FINGER, true);
    }

    public boolean isAreaScreenshotEnabled() {
        return isOn(KEY_AREA, true);
    }

    /**
     * Whether the original screenshot is deleted once an edited copy is saved.
     */
    public boolean isDeleteOriginEnabled() {
        return isOn(KEY_DELETE_ORIGIN, false);
    }

    /**
     * Whether the preview opens the long screenshot directly.
     */
    public boolean isEnterShotEnabled() {
        return isOn(KEY_ENTER_SHOT, false);
    }

    /**
     * The side the floating preview sits on: "left" or "right".
     */
    public String getPosition() {
        String position = Settings.System.getString(context.getContentResolver(), KEY_POSITION);
        return position != null ? position : "right";
    }
}
