// Stand-in for the vendor support library class com.calvofen.support.util.ColorNavigationBarUtil:
// whether the navigation bar is shown and its height, read from the platform resources.
package com.calvofen.support.util;

import android.content.Context;
import android.content.res.Resources;

public final class ColorNavigationBarUtil {
    private ColorNavigationBarUtil() {
    }

    public static boolean isNavigationBarShow(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id != 0 && res.getBoolean(id);
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return (id != 0) ? res.getDimensionPixelSize(id) : 0;
    }
}
