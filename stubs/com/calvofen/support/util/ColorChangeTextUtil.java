// Stand-in for the vendor UI-library helper ColorChangeTextUtil: limits how far the system font scale
// may enlarge a text size. Written from its callers (Toolbar, ColorSearchViewAnimate,
// ColorSecurityAlertDialog, ColorFullPageStatement); the level caps are this stand-in's own choice.
package com.calvofen.support.util;

import android.util.TypedValue;
import android.widget.TextView;

public final class ColorChangeTextUtil {
    /** Largest font scale allowed for each level (index = level - 1). */
    private static final float[] MAX_SCALES = {1.0f, 1.15f, 1.3f, 1.45f, 1.6f};

    private ColorChangeTextUtil() {
    }

    /**
     * Takes a size already enlarged by fontScale and returns it enlarged by at most the scale the
     * level allows.
     */
    public static float getSuitableFontSize(float size, float fontScale, int level) {
        if (fontScale <= 0) {
            return size;
        }
        int index = Math.max(1, Math.min(level, MAX_SCALES.length)) - 1;
        float scale = Math.min(fontScale, MAX_SCALES[index]);
        return size / fontScale * scale;
    }

    public static void adaptFontSize(TextView textView, int level) {
        float fontScale = textView.getResources().getConfiguration().fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getSuitableFontSize(textView.getTextSize(), fontScale, level));
    }
}
