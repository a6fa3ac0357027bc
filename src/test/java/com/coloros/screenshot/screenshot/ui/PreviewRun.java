package com.coloros.screenshot.screenshot.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.Settings;
import android.view.WindowManagerGlobal;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;

import host.ShadowDisplay;
import launch.Launcher;

/** Takes a KeyPress screenshot of a one-colour screen and checks its preview window, then lets it time out. */
final class PreviewRun {
    private static final int SCREEN_COLOR = Color.rgb(200, 40, 40);

    private PreviewRun() {
    }

    static void showsTheCaptureThenDismissesItself(File folder) throws Exception {
        Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
        // A device still in setup: no gesture guide panel stays open after the session.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "device_provisioned", 0);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        screen.eraseColor(SCREEN_COLOR);
        File file = new File(folder, "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.SCREEN, file.getPath());
        try {
            host.pressScreenshotKeys();
            assertTrue("the session ends after the preview's timeout", host.runUntilStopped(Duration.ofSeconds(30)));
            boolean shown = false;
            for (Map.Entry<String, File> window : host.getWindows().entrySet()) {
                Bitmap drawn = BitmapFactory.decodeFile(window.getValue().getPath());
                int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
                drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
                long match = Arrays.stream(pixels).filter(p -> p == SCREEN_COLOR).count();
                shown |= match > 1000;
                assertFalse(window.getKey() + " dismissed",
                        Arrays.asList(WindowManagerGlobal.getInstance().getViewRootNames()).contains(window.getKey()));
            }
            assertTrue("a window showed the captured image: " + host.getWindows(), shown);
        } finally {
            host.shutdown();
            System.clearProperty(ShadowDisplay.SCREEN);
        }
    }
}
