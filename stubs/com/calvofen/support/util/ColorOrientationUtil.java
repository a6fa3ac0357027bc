// Stand-in for the vendor UI-library helper ColorOrientationUtil (ColorNavigationMenuView).
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public final class ColorOrientationUtil {
    private ColorOrientationUtil() {
    }

    /**
     * Orientation of the whole display (Configuration.ORIENTATION_*), from its real size rather
     * than the window's.
     */
    public static int getRealOrientation(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        context.getDisplay().getRealMetrics(metrics);
        return metrics.widthPixels > metrics.heightPixels
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
