package launch;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.screenshot.ScreenshotApp;
import host.ShadowHostContext;

/**
 * Starts the app under Robolectric as the system would: Robolectric creates MyApplication from the manifest, then
 * the launcher does the system's part for the job named by -Djob (start) and prints what came out. Every window
 * the app shows is written to target/windows/*.png.
 *
 * mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Djob=start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowHostContext.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String job = System.getProperty("job", "start");
        System.out.println("[launcher] application " + app.getClass().getName() + ", job " + job);
        switch (job) {
            case "start":
                break;
            default:
                throw new IllegalArgumentException("unknown job " + job);
        }
        ShadowLooper.idleMainLooper();
        ScreenshotApp context = ScreenshotApp.getCurrentInstance();
        System.out.println("[launcher] ScreenshotApp " + (context == null ? "not initialized" : "initialized: " + context));
        writeWindows(new File("target/windows"));
    }

    /** Draws each window the app has added to a PNG file and prints its name. */
    static void writeWindows(File dir) throws IOException {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || root.getWidth() <= 0 || root.getHeight() <= 0) {
                System.out.println("[launcher] window " + name + " (not laid out)");
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            dir.mkdirs();
            File file = new File(dir, name.replaceAll("[^A-Za-z0-9._-]", "_") + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[launcher] window " + name + " -> " + file.getPath());
        }
    }
}
