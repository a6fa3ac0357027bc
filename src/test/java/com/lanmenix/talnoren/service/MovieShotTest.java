package com.lanmenix.talnoren.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.lanmenix.talnoren.IRealmeTalnoren;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.coloros.screenshot.service.SessionBase;

/**
 * The movie shot as a caller runs it: two frames stitched into one JPEG; the caller's stop() frees the screenshot keys.
 * Shots saved as they are get no MediaStore row when they cannot be moved into the Screenshots folder.
 */
public class MovieShotTest extends SessionBase {
    @Test
    public void stitchesTwoFramesAndAScreenshotFollowsTheCallersStop() throws Exception {
        host.movieShot(new String[] {frame(Color.RED), frame(Color.BLUE)}, true, "flow");
        List<String> saved = savedFiles();
        assertEquals(1, saved.size());
        Bitmap stitched = BitmapFactory.decodeFile(saved.get(0));
        assertEquals(2 * 320, stitched.getHeight());
        assertTrue(isNear(Color.RED, stitched.getPixel(10, 100)));
        assertTrue(isNear(Color.BLUE, stitched.getPixel(10, 540)));
        assertEquals("the caller is told once", 1, host.movieShotStops.get());

        IRealmeTalnoren talnoren = host.startMovieShot(true);
        talnoren.stop();
        host.run(Duration.ofMillis(300));
        host.pressScreenshotKeys();
        host.run(Duration.ofSeconds(4));
        assertEquals("the screenshot after the movie shot is saved", 2, savedFiles().size());
    }

    @Test
    public void savesNoRowForShotsTheScreenshotsFolderCannotTake() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        assertTrue("a file where the folder should be", new File(dcim, "Screenshots").createNewFile());
        host.movieShot(new String[] {frame(Color.RED), frame(Color.BLUE)}, true, "save");
        assertEquals(0, savedFiles().size());
    }

    private String frame(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = folder.newFile(Integer.toHexString(color) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static boolean isNear(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private List<String> savedFiles() {
        List<String> files = new ArrayList<>();
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                files.add(cursor.getString(cursor.getColumnIndex("_data")));
            }
        }
        return files;
    }
}
