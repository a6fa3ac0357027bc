/*
 * Scene type for the fallback scenes, typed with DefaultLongshotConfig, which LongshotConfig
 * relies on when it casts the default scene's config.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

class DefaultLongshotScene extends Scene<DefaultLongshotConfig> {
    @Override
    public String getClassName() {
        return "DefaultLongshotScene";
    }

    DefaultLongshotScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
