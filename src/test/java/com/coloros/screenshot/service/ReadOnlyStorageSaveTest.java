package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

public class ReadOnlyStorageSaveTest extends SessionBase {
    @Test
    public void saveFailsWithoutCrashWhenStorageIsNotWritable() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        host.pressScreenshotKeys();
        assertTrue("the session ends", host.runUntilStopped(Duration.ofSeconds(20)));

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
