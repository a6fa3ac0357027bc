package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;

import org.junit.Test;

import java.time.Duration;

public class SaveScreenServiceTest extends SessionBase {
    @Test
    public void eachKeyPressScreenshotIsSavedAsJpegWithMediaStoreRow() throws Exception {
        host.pressScreenshotKeys();
        assertTrue("the first session ends", host.runUntilStopped(Duration.ofSeconds(20)));
        host.pressScreenshotKeys();
        assertTrue("the second session ends", host.runUntilStopped(Duration.ofSeconds(20)));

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
        assertEquals(screen.getWidth(), saved.getWidth());
        assertEquals(screen.getHeight(), saved.getHeight());
        assertClose(screen.getPixel(10, 10), saved.getPixel(10, 10));
        assertClose(screen.getPixel(100, 200), saved.getPixel(100, 200));
    }

    /** The same colour within JPEG loss. */
    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }
}
