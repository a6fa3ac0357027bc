package com.coloros.screenshot.screenshot.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lanmenix.talnoren.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.ShadowDisplay;
import launch.Launcher;

/** A tap on the default variant's preview (FloatWindowLayer) starts the edit UI (EDIT_START). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewTapEditTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tapOnPreviewStartsEdit() throws Exception {
        Launcher.Host host = new Launcher.Host(RuntimeEnvironment.getApplication());
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.rgb(40, 160, 40));
        File file = new File(folder.getRoot(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.SCREEN, file.getPath());
        try {
            host.pressScreenshotKeys();
            host.run(Duration.ofSeconds(1));
            View preview = null;
            for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
                View root = WindowManagerGlobal.getInstance().getRootView(name);
                if (preview == null && root != null) {
                    preview = root.findViewById(R.id.float_preview);
                }
            }
            assertNotNull("the preview is shown: " + host.getWindows(), preview);
            tap(preview);
            host.run(Duration.ofSeconds(2));
            assertTrue("the edit window is shown: " + host.getWindows(),
                    host.getWindows().keySet().stream().anyMatch(name -> name.contains("/LongshotEdit/")));
        } finally {
            host.shutdown();
            System.clearProperty(ShadowDisplay.SCREEN);
        }
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        event = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
