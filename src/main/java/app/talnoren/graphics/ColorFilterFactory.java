/*
 * Turns a color and an androidx blend mode into a platform BlendModeColorFilter, converting the
 * mode through BlendModeConverter first.
 */
package app.talnoren.graphics;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.ColorFilter;

import androidx.core.graphics.BlendModeCompat;

public class ColorFilterFactory {
    
    public static ColorFilter createFilter(int color, BlendModeCompat blendModeSource) {
        BlendMode blendMode = BlendModeConverter.toBlendMode(blendModeSource);
        // If the converter returns null, no filter is built and null is returned, so callers must
        // handle a null result.
        if (blendMode != null) {
            return new BlendModeColorFilter(color, blendMode);
        } else {
            return null;
        }
    }
    
}
