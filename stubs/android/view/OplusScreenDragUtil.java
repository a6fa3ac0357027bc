// Stand-in for the vendor framework's android.view.OplusScreenDragUtil (one-hand "drag screen" state).
package android.view;

import android.app.ActivityThread;
import android.app.Application;
import android.provider.Settings;

/**
 * Reports the framework's one-handed mode as the drag state. That mode shifts the screen without
 * scaling it, so the scale stays 1 and the horizontal offset 0.
 */
public final class OplusScreenDragUtil {
    private OplusScreenDragUtil() {
    }

    public static boolean isOffsetState() {
        Application app = ActivityThread.currentApplication();
        return app != null
                && Settings.Secure.getInt(app.getContentResolver(), "one_handed_mode_activated", 0) != 0;
    }

    public static float getScale() {
        return 1.0f;
    }

    public static int getOffsetX() {
        return 0;
    }
}
