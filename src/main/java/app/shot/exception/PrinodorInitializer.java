package app.shot.exception;

import android.content.Context;

/**
 * Handles initialization of the Prinodor core framework.
 *
 */
public class PrinodorInitializer {

    /**
     * Initializes the Prinodor core with the given context.
     *
     * @param context Application context
     */
    public static void initPrinodorCore(Context context) {
        // Expects the application context.
        com.oplus.prinodor.a_2.a(context);
    }
}
