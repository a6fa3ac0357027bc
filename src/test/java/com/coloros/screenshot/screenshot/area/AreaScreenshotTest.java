package com.coloros.screenshot.screenshot.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import com.coloros.screenshot.service.SessionBase;
import host.ShadowDisplay;

/** The three-finger press on a screen of four colour bands; the launcher frames (40,130)-(280,220), in the green. */
public class AreaScreenshotTest extends SessionBase {
    private static final int[] BANDS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Test
    public void saveWritesOneJpegOfTheFramedArea() throws Exception {
        Canvas canvas = new Canvas(screen);
        Paint paint = new Paint();
        int band = screen.getHeight() / BANDS.length;
        for (int i = 0; i < BANDS.length; i++) {
            paint.setColor(BANDS[i]);
            canvas.drawRect(0, i * band, screen.getWidth(), (i + 1) * band, paint);
        }
        File file = folder.newFile("bands.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty(ShadowDisplay.SCREEN, file.getPath());

        host.area("save", Duration.ofSeconds(4));

        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertNotNull(cursor);
            assertEquals("one file: the area", 1, cursor.getCount());
            cursor.moveToFirst();
            Bitmap saved = BitmapFactory.decodeFile(cursor.getString(cursor.getColumnIndex("_data")));
            assertEquals(240, saved.getWidth());
            assertEquals(90, saved.getHeight());
            int pixel = saved.getPixel(120, 45);
            assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 240 && Color.red(pixel) < 16
                    && Color.blue(pixel) < 16);
        }
    }

    @Test
    public void talkBackSpeechEngineIsShutDownWhenTheSessionEnds() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), "enabled_accessibility_services",
                "com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService");

        host.area("cancel", Duration.ofSeconds(4));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertNotNull("TalkBack on: the area session speaks", tts);
        assertTrue("the session's speech engine is shut down", shadowOf(tts).isShutdown());
    }
}
