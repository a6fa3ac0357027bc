/*
 * Supplies fixed package, binder and content-provider authority identifiers as constant strings,
 * each typed as Object, so callers must cast them or call toString.
 */
package app.identity;

public class ServiceIds {
    public static Object getPlatformPackage() {
        return "com.heytap.appplatform";
    }

    public static Object getPrinodorBinderName() {
        return "com.heytap.prinodor.binder";
    }

    public static Object getPrinodorExtBinderName() {
        return "com.heytap.prinodor.ext_binder";
    }

    public static Object getMasterProviderAuthority() {
        return "com.heytap.appplatform.master.provider";
    }
}
