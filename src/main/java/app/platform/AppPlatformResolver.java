/*
 * Returns one of two platform package names, chosen by the result of g_2.a(); when that result is
 * false, the name comes from HeytapPlatformSource.
 */
package app.platform;

import com.oplus.shield.utils.g_2;

public class AppPlatformResolver {
    public static long cacheTimeout = 7200000;
    public static int maxRetries = 40;

    public static String getPackageName() {
        if (g_2.a()) {
            return "com.oplus.appplatform";
        } else {
            return (String) getFallbackPackage();
        }
    }

    private static Object getFallbackPackage() {
        return HeytapPlatformSource.getHeytapPackage();
    }
}
