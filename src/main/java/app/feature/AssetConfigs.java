/*
 * Holds the string settings that AssetConfigLoader reads for one display, loading them once in the
 * constructor. Lookups read this map, and clear empties it without reloading.
 */
package app.feature;

import android.content.Context;
import android.util.ArrayMap;
import android.view.Display;

import app.log.AppLog;

public class AssetConfigs {

    private static final String logTag;
    private final ArrayMap configs;


    public AssetConfigs(Context context, Display display) {
        this.configs = new ArrayMap();
        AssetConfigLoader loader = new AssetConfigLoader(context);
        loader.load(display, this.configs);
    }

    public String getString(String key) {
        Object obj = this.configs.get(key);
        // Returns null both for missing keys and for values that are not Strings.
        return obj instanceof String ? (String)obj : null;
    }

    public void clear() {
        this.configs.clear();
    }

    static {
        StringBuilder builder = new StringBuilder();
        builder.append("[TalnoRen]");
        builder.append(AppLog.padTag("AssetConfigs"));
        logTag = builder.toString();
    }
}
