package translate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Test;

import java.time.Duration;

import com.coloros.screenshot.service.SessionBase;

/** The edge panel's translate entry with the Lens app installed: the whole capture goes to Lens, nothing is saved. */
public class FullScreenTranslateTest extends SessionBase {
    @Test
    public void sendsTheCaptureToLensAndSavesNothing() throws Exception {
        host.installLens();

        host.startScreenshot("FullScreenTranslate");
        host.run(Duration.ofSeconds(3));

        Intent lens = host.getStartedActivities().stream()
                .filter(intent -> "com.google.lens.action.TRANSLATE".equals(intent.getAction())).findFirst().get();
        Bitmap image = lens.getParcelableExtra("image");
        assertEquals(screen.getWidth(), image.getWidth());
        assertEquals(screen.getHeight(), image.getHeight());
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
    }
}
