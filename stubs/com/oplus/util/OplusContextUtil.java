// Stand-in for the vendor theme helper com.oplus.util.OplusContextUtil.
package com.oplus.util;

import android.content.Context;
import android.util.TypedValue;

public final class OplusContextUtil {
    private OplusContextUtil() {
    }

    /**
     * The host has no vendor theme, so no context carries its style.
     */
    public static boolean isOplusStyle(Context context) {
        return false;
    }

    /**
     * The colour the context's theme gives the attribute, or 0 when the theme does not set it.
     */
    public static int getAttrColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        if (value.resourceId != 0) {
            return context.getColor(value.resourceId);
        }
        return value.data;
    }
}
