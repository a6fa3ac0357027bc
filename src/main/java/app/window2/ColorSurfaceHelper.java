/*
 * Returns a fixed, fully qualified class name, typed as Object.
 */
package app.window2;

public class ColorSurfaceHelper {
    public static Object getSurfaceControlClassName() {
        return "com.calvofen.view.ColorSurfaceControl";
    }
}
