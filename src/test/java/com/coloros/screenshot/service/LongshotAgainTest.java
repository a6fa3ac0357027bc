package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.provider.MediaStore;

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
import java.util.Random;

import host.ShadowDisplay;
import launch.Launcher;

/**
 * A second long screenshot, taken while the first one's Done window still shows (the user has scrolled the page back
 * up): it gets its own preview and saves the page as the first did.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongshotAgainTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void secondLongScreenshotSavesThePageToo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.Host host = new Launcher.Host(app);
        // A page of 8x8 tiles in random colours, three screens high.
        Random random = new Random(3);
        Bitmap page = Bitmap.createBitmap(320, 1400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        Paint paint = new Paint();
        for (int y = 0; y < 1400; y += 8) {
            for (int x = 0; x < 320; x += 8) {
                paint.setColor(0xFF000000 | random.nextInt(0x1000000));
                canvas.drawRect(x, y, x + 8, y + 8, paint);
            }
        }
        File file = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.PAGE, file.getPath());
        try {
            host.takeLongshot(Duration.ofSeconds(60));
            ShadowDisplay.scrollPage(-ShadowDisplay.getPageOffset());
            host.takeLongshot(Duration.ofSeconds(60));

            assertEquals("callback stops", 2, host.getLongshotStops());
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                assertEquals(2, cursor.getCount());
                while (cursor.moveToNext()) {
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("_data")), size);
                    assertTrue("a long image: " + size.outHeight, size.outHeight > 1000);
                }
            }
        } finally {
            host.shutdown();
            System.clearProperty(ShadowDisplay.PAGE);
        }
    }
}
