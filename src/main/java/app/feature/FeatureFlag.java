/*
 * Holds runtime on/off switches, each an enum constant with a mutable value that starts from its
 * constructor default. Callers read a switch with isEnabled. Each apply method turns one debug
 * group fully off and then switches on at most one member, picked by a text value.
 * disableDebugOutsideDebugBuild forces every debug-only switch off when the build check fails.
 * Because constants are singletons, any change is seen by every reader in the process.
 */
package app.feature;

import android.content.Context;
import android.text.TextUtils;

import app.log.AppLog;
import app.log.Logger2;
import app.log.ShotUtils;

/**
 * The first constructor argument marks a switch as debug-only and the second gives its starting
 * value; for example CANCEL_EXIT_EDIT starts off while DONE_ENTER_EDIT starts on.
 */
public enum FeatureFlag {
    STITCH_VIEW_CHECK(false, true),
    STITCH_PIXEL_RETRY(false, true),
    HIDE_INPUT_METHOD(false, true),
    HIDE_VOLUME_DIALOG(false, true),
    HIDE_SHORTCUT_PANEL(false, true),
    COLLAPSE_STATUS_PANELS(false, true),
    SCROLL_TRY_TOP(false, true),
    WINDOW_FIRST_X(false, true),
    PREVIEW_RGB565(false, true),

    STITCH_NAVIGATION_BAR(false, true),

    SHOW_EDIT_BLUR(false, true),
    BACK_FROM_JUMP(false, true),

    SHOW_BORDER_CLIP_ONLY(false, true),
    SHOW_BORDER_ALIGN_DASH(false, true),
    SETTING_USE_SHARED_PREF(false, true),
    CACHE_DYNAMIC(false, true),
    EDIT_EXIT_ANIM(false, true),
    CANCEL_EXIT_EDIT(false, false),
    DONE_ENTER_EDIT(false, true),

    USE_POWER_LISTENER(false, true),
    NO_VOLUME_ON_LONGSHOT(false, true),
    FLOAT_CAPTURE(false, true),
    FLOAT_CAPTURE_V2(false, true),
    AREA_SCREENSHOT(false, true),
    USER_GUIDE(false, true),
    AUTO_LONGSHOT(false, true),
    LANDSCAPE_LONGSHOT(false, true),
    LOADING_LENS_SDK(false, true),
    AREA_LENS_TRANSLATE(false, true),
    FULL_SCREEN_TRANSLATE(false, true),
    DELETE_NOTIFICATION_CHANNEL(false, true),
    PLAY_LOCAL_SOUND(false, true),
    FORCE_USE_SOUND_POOL(false, true),

    STITCH_VIEW_ONE(false, false),
    REMOVE_NAV_BAR(false, false),
    ALWAYS_PREVIEW_STABAR(false, false),
    ALWAYS_PREVIEW_NAVBAR(false, false),
    START_ACTION_NOANIM(false, false),

    CALL_DISP_NAVIGATIONBAR(false, false),
    STITCH_STATUS_BAR(false, false),

    STATISTICS_COMMIT_ONCE(false, false),
    DRAWABLE_BITMAPS(false, false),
    SAVE_TRIM_TOP(false, false),
    WAIT_TIMEOUT_KILLSELF(false, false),
    SHOW_PROMPT_ON_REJECT(false, false),
    SHOW_SCALE_ANIMATION(false, false),
    OVERSCROLL_HOVER(false, false),
    SETTING_CAPTURE_HOVER(false, false),
    NOTIFY_OVERSCROLL(false, false),
    HYPNUS_REFLECT(false, false),

    SCREENSHOT_NO_CAPTURE(false, true),
    ADJUST_VOLUME_NO_UI(false, false),
    NO_VOLUME_ON_OTHER(false, false),
    UPDATE_SCENE_CONFIG(false, false),
    SCROLL_MULTI_STAGE(false, false),

    REBOUND_TWICE_PIXEL(false, false),
    REBOUND_TWICE_VIEW(false, false),

    /**
     * The DEBUG_ groups are all debug-only and start off; their names follow
     * DEBUG_<group>_<value>, which enableByName relies on to find them from a text value.
     */
    DEBUG_LOG_MEM(true, false),
    DEBUG_LOG_MSG(true, false),
    DEBUG_LOG_MORE(true, false),

    DEBUG_GUI_ALL(true, false),
    DEBUG_GUI_SYS(true, false),
    DEBUG_GUI_CAP(true, false),
    DEBUG_GUI_LONG(true, false),

    DEBUG_BMP_CAPTURE(true, false),
    DEBUG_BMP_SCREEN(true, false),
    DEBUG_BMP_STITCH(true, false),
    DEBUG_BMP_FLUSH(true, false),
    DEBUG_BMP_ERROR(true, false),

    UNKNOWN(false, false);

    private static final String TAG = "[TalnoRen]" + AppLog.padTag("Features");
    // 仅调试版本可用, 非调试版本下会被强制关闭
    private final boolean debugOnly;
    /**
     * Not final: setEnabled and disableDebugOutsideDebugBuild write it directly, so the
     * constructor value is only a default.
     */
    private boolean enabled;

    FeatureFlag(boolean debugOnly, boolean enabled) {
        this.debugOnly = debugOnly;
        this.enabled = enabled;
    }

    /**
     * Clears every DEBUG_BMP_ switch before enabling by name, so at most one of them is on
     * afterwards; an empty or unmatched value leaves all of them off.
     */
    public static void applyBmpDebug(String value) {
        Logger2.debug(TAG, "debugBmp=" + value);
        setEnabled(DEBUG_BMP_CAPTURE, false);
        setEnabled(DEBUG_BMP_SCREEN, false);
        setEnabled(DEBUG_BMP_STITCH, false);
        setEnabled(DEBUG_BMP_FLUSH, false);
        setEnabled(DEBUG_BMP_ERROR, false);
        enableByName(value, "BMP");
    }

    public static void applyGuiDebug(String value) {
        Logger2.debug(TAG, "debugGui=" + value);
        setEnabled(DEBUG_GUI_ALL, false);
        setEnabled(DEBUG_GUI_SYS, false);
        setEnabled(DEBUG_GUI_CAP, false);
        setEnabled(DEBUG_GUI_LONG, false);
        enableByName(value, "GUI");
    }

    public static void applyLogDebug(String value) {
        Logger2.debug(TAG, "debugLog=" + value);
        setEnabled(DEBUG_LOG_MEM, false);
        setEnabled(DEBUG_LOG_MSG, false);
        setEnabled(DEBUG_LOG_MORE, false);
        enableByName(value, "LOG");
    }

    /**
     * Writes the value without looking at debugOnly, so it can turn on a debug-only switch even
     * after disableDebugOutsideDebugBuild has run.
     */
    public static void setEnabled(FeatureFlag flag, boolean value) {
        Logger2.debug(TAG, "enable Feature : " + flag.name() + "=" + value);
        flag.enabled = value;
    }

    // 打开名为 DEBUG_<分组>_<值> 的特性
    private static void enableByName(String name, String suffix) {
        // Null or empty input enables nothing. Otherwise the value is upper-cased and prefixed,
        // e.g. applyLogDebug("msg") builds DEBUG_LOG_MSG, which matches that constant and turns it
        // on.
        if (!TextUtils.isEmpty(name)) {
            name = "DEBUG_" + suffix + "_" + name.toUpperCase();
            for (FeatureFlag flag : FeatureFlag.values()) {
                if (name.equals(flag.name())) {
                    setEnabled(flag, true);
                    // Enum names are unique, so the search stops at the first match.
                    return;
                }
            }
        }
    }

    /**
     * Only clears switches when the build check fails; for debug-only switches to stay off, no
     * setEnabled or apply call may follow this one.
     */
    public static void disableDebugOutsideDebugBuild(Context context) {
        if (!ShotUtils.isDebugBuild(context)) {
            for (FeatureFlag flag : values()) {
                if (flag.debugOnly) {
                    flag.enabled = false;
                }
            }
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
