/*
 * Configuration attached to a custom scene. lookupValue answers a key by forwarding it and the
 * isUser flag to the config of the currently selected default scene, reached through
 * getAttrSource(). When there is no default scene or no config, it logs and returns null.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

import app.log.AppLog;

class LongshotConfig extends SceneConfig {
    @Override
    public String getClassName() {
        return "LongshotConfig";
    }

    LongshotConfig(Context context, AttributeSet attrs, LongshotSceneManager provider) {
        super(context, attrs, provider);
    }

    @Override
    protected Object lookupValue(LongshotConfigKey key, boolean isUser) {
        DefaultLongshotConfig config;
        DefaultLongshotScene scene = getAttrSource().getDefaultScene();
        if (scene != null && (config = (DefaultLongshotConfig) scene.getConfig()) != null) {
            return config.getValue2(key, isUser);
        }
        AppLog.logVerbose(AppLog.LogCategory.CONFIG, this.logTag, "onGetDefaultValue : can not find default config: " + key);
        return null;
    }
}
