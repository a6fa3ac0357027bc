package app.shot.exception;

/**
 * Constants for component names used in the application.
 *
 */
public class ComponentNames {

    /**
     * Gets the app platform package name.
     *
     * @return String The app platform package name
     */
    public static Object getAppPlatformPackage() {
        // Declared as Object though the value is always a String, so callers must cast or call
        // toString().
        return "com.heytap.appplatform";
    }

    /**
     * Gets the dispatcher package name.
     *
     * @return String The dispatcher package name
     */
    public static Object getDispatcherPackage() {
        return "com.heytap.appplatform.dispatcher";
    }
}
