/*
 * Declares static queries about enabled accessibility services for a Context, with one overload
 * also taking a user id; every constructor and method body here throws a RuntimeException when
 * called.
 */
package com.calvofen.util;

import android.content.ComponentName;
import android.content.Context;

import java.util.Set;

public class ColorAccessibilityUtil {
    public ColorAccessibilityUtil() { throw new RuntimeException("stub"); }

    public static Set<ComponentName> getEnabledServicesFromSettings(Context context) { throw new RuntimeException("stub"); }

    public static boolean isTalkbackEnabled(Context context) { throw new RuntimeException("stub"); }

    public static Set<ComponentName> getEnabledServicesFromSettings(Context context, int userId) { throw new RuntimeException("stub"); }
}
