package app.res;

import com.lanmenix.talnoren.R;

/**
 * Attribute sets of the long-shot scene XML elements.
 */
public final class Styleables {
    public static final int[] LongshotConfig = R.styleable.LongshotConfig;
    public static final int[] LongshotScene = R.styleable.LongshotScene;

    private Styleables() {
    }
}
