package app.talnoren.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

public class ColorFilterFactory {
    
    /**
     * Returns null when the source has no blend mode, so callers must handle a missing filter.
     */
    public static ColorFilter createFilter(int color, BlendModeSource blendModeSource) {
        BlendMode blendMode = BlendModeConverter.toBlendMode(blendModeSource);
        if (blendMode != null) {
            return new BlendModeColorFilter(color, blendMode);
        } else {
            return null;
        }
    }
    
}
