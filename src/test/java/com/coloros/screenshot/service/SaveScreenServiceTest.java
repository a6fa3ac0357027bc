package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.After;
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

/** One screenshot session a class: surefire runs each class in a fresh process, as the system starts the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveScreenServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        System.clearProperty(ShadowDisplay.SCREEN);
    }

    @Test
    public void eachKeyPressScreenshotIsSavedAsJpegWithMediaStoreRow() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.Host host = new Launcher.Host(app);
        Bitmap screen = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        new Canvas(screen).drawColor(Color.rgb(200, 40, 40));
        File file = folder.newFile("screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.SCREEN, file.getPath());

        host.pressScreenshotKeys();
        assertTrue("the first session ends", host.runUntilStopped(Duration.ofSeconds(20)));
        host.pressScreenshotKeys();
        assertTrue("the second session ends", host.runUntilStopped(Duration.ofSeconds(20)));
        host.shutdown();

        String path;
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertNotNull(cursor);
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            path = cursor.getString(cursor.getColumnIndex("_data"));
            cursor.moveToNext();
            assertNotEquals("a second shot gets a new name", path, cursor.getString(cursor.getColumnIndex("_data")));
        }
        assertTrue(path, path.matches(".*/DCIM/Screenshots/Screenshot_\\d{4}(-\\d\\d){5}-\\d+\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(320, saved.getWidth());
        assertEquals(470, saved.getHeight());
        int pixel = saved.getPixel(160, 235);
        assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 200) < 8
                && Math.abs(Color.green(pixel) - 40) < 8 && Math.abs(Color.blue(pixel) - 40) < 8);
    }
}
