package com.coloros.screenshot.screenshot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.provider.Settings;

import com.coloros.screenshot.service.SessionBase;
import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The edit job: with the switch "delete the original after edit" on, crop → Done saves the kept part in place of
 * the original and gives the options menu back; then Mark → a stroke → Done saves the stroke.
 */
public class EditJobTest extends SessionBase {
    /** The first doodle colour. */
    private static final int STROKE = 0xffef3737;

    @Test
    public void cropThenMarkSaveEachEdit() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        Settings.System.putInt(app.getContentResolver(), "screenshot_delete_origin_enabled", 1);
        host.pressScreenshotKeys();
        for (int i = 0; i < 50 && saved(app).isEmpty(); i++) {
            host.run(Duration.ofMillis(200));
        }
        File original = saved(app).get(0);
        host.edit("crop", false);

        List<File> files = saved(app);
        assertEquals("the original's row is gone: " + files, 1, files.size());
        assertFalse("the original is deleted", original.exists());
        Bitmap crop = BitmapFactory.decodeFile(files.get(0).getPath());
        int cut = screen.getHeight() - crop.getHeight();
        assertEquals(screen.getWidth(), crop.getWidth());
        assertTrue("cropped at the top: " + cut, cut > 50);
        for (int y : new int[] {5, 320 - cut, crop.getHeight() - 5}) {
            for (int x : new int[] {100, 250}) {
                assertTrue("kept part at " + x + "," + y, near(screen.getPixel(x, y + cut), crop.getPixel(x, y), 24));
            }
        }
        assertNotNull("the options menu is back", host.findView(R.id.options));

        host.mark(false);
        host.done();
        files = saved(app);
        Bitmap marked = BitmapFactory.decodeFile(files.get(files.size() - 1).getPath());
        assertTrue("the stroke is saved", strokeRun(marked) > marked.getWidth() / 2);
    }

    /** The files of the MediaStore rows, oldest first. */
    static List<File> saved(Context context) {
        List<File> files = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            while (cursor.moveToNext()) {
                files.add(new File(cursor.getString(cursor.getColumnIndex("_data"))));
            }
        }
        return files;
    }

    /** The longest run of stroke-coloured pixels in one row. */
    static int strokeRun(Bitmap bitmap) {
        int longest = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            int run = 0;
            for (int x = 0; x < bitmap.getWidth(); x++) {
                run = near(bitmap.getPixel(x, y), STROKE, 48) ? run + 1 : 0;
                longest = Math.max(longest, run);
            }
        }
        return longest;
    }

    private static boolean near(int a, int b, int tolerance) {
        return Math.abs(Color.red(a) - Color.red(b)) <= tolerance && Math.abs(Color.green(a) - Color.green(b)) <= tolerance
                && Math.abs(Color.blue(a) - Color.blue(b)) <= tolerance;
    }
}
