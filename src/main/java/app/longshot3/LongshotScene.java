/*
 * Scene type for custom per-app scenes, typed with LongshotConfig; its targets decide which
 * packages and activities the store indexes it under.
 */
package app.longshot3;

import android.content.Context;
import android.util.AttributeSet;

class LongshotScene extends Scene<LongshotConfig> {
    @Override
    public String getClassName() {
        return "LongshotScene";
    }

    LongshotScene(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
