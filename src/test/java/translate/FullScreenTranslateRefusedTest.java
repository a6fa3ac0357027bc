package translate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import org.junit.Test;

import java.time.Duration;

import app.cache.ScreenshotCache;
import com.coloros.screenshot.service.SessionBase;

/** The edge panel's translate entry on a device without Lens support: the session is refused. */
public class FullScreenTranslateRefusedTest extends SessionBase {
    @Test
    public void refusesWithoutLensSupportAndSavesNothing() throws Exception {
        host.startScreenshot("FullScreenTranslate");
        host.run(Duration.ofSeconds(2));

        assertNull(ScreenshotCache.getInstance().getBitmap());
        assertTrue(host.getStartedActivities().isEmpty());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
