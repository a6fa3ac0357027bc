/*
 * Holds the default and custom scenes chosen for the current screen and answers typed config
 * lookups from them. Every lookup goes through findConfigValue, which reads the custom scene's
 * config when one is set and the default scene's otherwise. The typed getters return the value
 * only when both the key's declared ValueType and the runtime type agree, and otherwise return the
 * caller's default. The scroll range is parsed once and cached until the custom scene changes.
 */
package app.longshot3;

import android.text.TextUtils;

import app.log.AppLog;
import app.log.Vector2;

class SceneHolder {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AvailableSceneHolder");

    private DefaultLongshotScene defaultScene = null;
    private LongshotScene customScene = null;
    /**
     * Cache for getScrollRange; setCustomScene clears it, and setDefaultScene does not.
     */
    private volatile Vector2 scrollRange = null;

    /**
     * A key not declared BOOLEAN returns defVal without any lookup. A null result, as when no
     * scene is set, also yields defVal.
     */
    boolean resolveBoolean(LongshotConfigKey key, boolean defVal, boolean log) {
        if (LongshotConfigKey.ValueType.BOOLEAN.equals(key.getValueType())) {
            Object value = findConfigValue(key, log);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return defVal;
    }

    int getInt(LongshotConfigKey key, int defVal) {
        if (LongshotConfigKey.ValueType.INT_OR_DIMENSION.equals(key.getValueType())) {
            Object value = getValue(key);
            if (value instanceof Integer) {
                return (int) value;
            }
        }
        return defVal;
    }

    /**
     * A null or empty range string, for example when no scene is set, gives the fixed range (0.32,
     * 0.78); either result is cached.
     */
    Vector2 getScrollRange() {
        if (scrollRange == null) {
            String scrollRangeStr = getString(LongshotConfigKey.SCROLL_RANGE);
            if (scrollRangeStr != null && !TextUtils.isEmpty(scrollRangeStr)) {
                scrollRange = new Vector2(scrollRangeStr);
            } else {
                AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "getConfigScrollRange ERROR: scrollRange is empty, use default Range");
                scrollRange = new Vector2(0.32f, 0.78f);
            }
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "getConfigScrollRange : init scrollRange=" + scrollRange);
        }

        return scrollRange;
    }

    String getString(LongshotConfigKey key) {
        if (LongshotConfigKey.ValueType.STRING.equals(key.getValueType())) {
            Object value = getValue(key);
            if (value instanceof String) {
                return (String) value;
            }
        }
        return null;
    }

    /**
     * A custom scene shadows the default entirely: if it is set but has no config, null is
     * returned rather than the default scene's value.
     */
    Object findConfigValue(LongshotConfigKey key, boolean log) {
        SceneConfig sceneConfig = null;
        Scene<?> scene = customScene != null ? customScene : defaultScene;
        if (scene != null) {
            sceneConfig = scene.getConfig();
        }
        if (sceneConfig != null) {
            return sceneConfig.getValue2(key, log);
        }
        return null;
    }

    void setCustomScene(LongshotScene customScene) {
        this.customScene = customScene;
        scrollRange = null;
        if (this.customScene != null) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "setAvailableCustomScene: apply custom scene:" + this.customScene.describe());
        } else {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "setAvailableCustomScene: no custom scene, use default scene.");
        }
    }

    void setDefaultScene(DefaultLongshotScene defaultScene) {
        this.defaultScene = defaultScene;
        if (this.defaultScene != null) {
            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "setAvailableDefaultScene : apply default scene:" + this.defaultScene.describe());
        } else {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "setAvailableDefaultScene ERROR: no default scene can be applied");
        }
    }

    DefaultLongshotScene getDefaultScene() {
        return defaultScene;
    }

    /**
     * Both convenience getters here and in getValue log each lookup.
     */
    boolean getBoolean(LongshotConfigKey key, boolean defVal) {
        return resolveBoolean(key, defVal, true);
    }

    Object getValue(LongshotConfigKey key) {
        return findConfigValue(key, true);
    }
}
