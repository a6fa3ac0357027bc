/*
 * Configuration attached to a default scene; unlike LongshotConfig it has no other config to
 * forward to, so lookupValue yields null for every key and isUser flag.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

class DefaultLongshotConfig extends SceneConfig {
    @Override
    public String getClassName() {
        return "DefaultLongshotConfig";
    }

    DefaultLongshotConfig(Context context, AttributeSet attrs, LongshotSceneManager provider) {
        super(context, attrs, provider);
    }

    @Override
    protected Object lookupValue(LongshotConfigKey key, boolean isUser) {
        return null;
    }
}
