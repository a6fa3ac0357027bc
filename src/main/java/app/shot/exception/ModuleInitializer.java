package app.shot.exception;

import android.content.Context;

/**
 * Coordinates initialization of app framework modules.
 *
 */
public class ModuleInitializer {

    /**
     * Initializes necessary modules for the application.
     *
     * @param context Application context
     */
    public static void initialize(Context context) {
        // Core initialization runs first, before the second module call that depends on it.
        initModules(context);
        com.oplus.prinodor.d_2.m(context);
    }

    /**
     * Initializes the Prinodor core.
     */
    private static void initModules(Context context) {
        // Kept as a separate step so the order stays explicit.
        PrinodorInitializer.initPrinodorCore(context);
    }
}
