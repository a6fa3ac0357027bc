package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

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
import java.util.Collections;
import java.util.Random;

import com.coloros.screenshot.ui.drawable.ImageDrawable;
import com.coloros.screenshot.ui.widget.longshot.LongshotAutoView;
import host.ShadowDisplay;
import launch.Launcher;

/**
 * The longshot job over a page three screens high: the saved JPEG is the page, row for row, and the system's
 * callback is told once that the long screenshot ended. A second long screenshot, started while the first one's Done
 * window shows, saves the page as well.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongshotJobTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savesThePageAsOneTallImage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Launcher.Host host = new Launcher.Host(app);
        // Bands of 8 rows: stripes of black and a bright colour, shifted by each band's own amount.
        Random random = new Random(7);
        Bitmap page = Bitmap.createBitmap(320, 1400, Bitmap.Config.ARGB_8888);
        int[] row = new int[320];
        for (int y = 0; y < 1400; y++) {
            if (y % 8 == 0) {
                int color = Color.rgb(128 + random.nextInt(128), 128 + random.nextInt(128), 128 + random.nextInt(128));
                int shift = random.nextInt(32);
                for (int x = 0; x < 320; x++) {
                    row[x] = ((x + shift) / 16) % 2 == 0 ? color : Color.BLACK;
                }
            }
            page.setPixels(row, 0, 320, 0, y, 320, 1);
        }
        File file = folder.newFile("page.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.PAGE, file.getPath());
        try {
            host.takeLongshot(Duration.ofSeconds(90));
            assertEquals("callback stop", 1, host.getLongshotStops());
            Bitmap saved = null;
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                while (cursor.moveToNext()) {
                    saved = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("_data")));
                }
            }
            assertTrue("a tall image was saved: " + (saved == null ? null : saved.getHeight()), saved != null && Math.abs(saved.getHeight() - 1400) <= 10);
            // Each 100-row block lines up with the page at offset 0, within JPEG loss.
            for (int top = 0; top + 100 <= saved.getHeight() - 4; top += 100) {
                int best = 0;
                double bestError = Double.MAX_VALUE;
                for (int shift = -4; shift <= 4; shift++) {
                    double error = 0;
                    for (int y = Math.max(top, 4); y < top + 100; y++) {
                        for (int x = 0; x < 320; x += 4) {
                            int a = saved.getPixel(x, y), p = page.getPixel(x, y + shift);
                            error += Math.abs(Color.red(a) - Color.red(p)) + Math.abs(Color.green(a) - Color.green(p))
                                    + Math.abs(Color.blue(a) - Color.blue(p));
                        }
                    }
                    if (error < bestError) {
                        bestError = error;
                        best = shift;
                    }
                }
                assertEquals("rows " + top + ".. line up", 0, best);
                assertTrue("rows " + top + ".. match: " + bestError, bestError / (100 * 80 * 3) < 12);
            }

            // Again, while the first one's Done window still shows (the page scrolled back up): a tall image too.
            ShadowDisplay.scrollPage(-ShadowDisplay.getPageOffset());
            host.takeLongshot(Duration.ofSeconds(90));
            assertEquals("callback stop again", 2, host.getLongshotStops());
            try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, null, null, null)) {
                assertEquals(2, cursor.getCount());
                cursor.moveToLast();
                saved = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("_data")));
            }
            assertTrue("a second tall image: " + saved.getHeight(), Math.abs(saved.getHeight() - 1400) <= 10);
        } finally {
            host.shutdown();
            System.clearProperty(ShadowDisplay.PAGE);
        }
    }

    @Test
    public void aPreviewGivenBeforeTheFirstMeasureIsSizedByIt() {
        LongshotAutoView view = new LongshotAutoView(RuntimeEnvironment.getApplication());
        view.updatePreview(new ImageDrawable(Collections.singletonList(
                Bitmap.createBitmap(320, 1400, Bitmap.Config.ARGB_8888)), null, "Preview"));
        view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        assertEquals(1400, view.getImageHeight());
    }
}
