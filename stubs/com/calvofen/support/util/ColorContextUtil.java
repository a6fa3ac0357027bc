// Stand-in for the vendor UI-library helper ColorContextUtil: a colour from the context's theme
// (ColorButton).
package com.calvofen.support.util;

import android.content.Context;
import android.util.TypedValue;

public final class ColorContextUtil {
    private ColorContextUtil() {
    }

    /** The colour the theme gives attr, or defaultColor when the theme does not set it. */
    public static int getAttrColor(Context context, int attr, int defaultColor) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return defaultColor;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }
}
