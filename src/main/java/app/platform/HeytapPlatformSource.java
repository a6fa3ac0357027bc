/*
 * Supplies the fallback platform package name as an Object for the caller to cast.
 */
package app.platform;

public class HeytapPlatformSource {

    public static Object getHeytapPackage() {
        return "com.heytap.appplatform";
    }
}
