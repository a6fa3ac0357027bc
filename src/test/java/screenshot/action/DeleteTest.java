package screenshot.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import com.coloros.screenshot.service.SessionBase;
import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/** The editor's Delete item asks first: Cancel keeps the screenshot, Delete removes its file and MediaStore row. */
public class DeleteTest extends SessionBase {
    @Test
    public void cancelKeepsDeleteRemoves() throws Exception {
        host.openPreview();
        host.tap(host.findView(R.id.float_preview));
        host.run(Duration.ofSeconds(2));
        File file = new File(savedPaths()[0]);
        host.tap(host.findText(app.getString(R.string.menu_delete)));
        host.run(Duration.ofSeconds(1));
        host.tap(host.findText(app.getString(android.R.string.cancel)));
        host.run(Duration.ofSeconds(1));
        assertTrue(file.exists());
        assertEquals(1, savedPaths().length);
        host.tap(host.findText(app.getString(R.string.menu_delete)));
        host.run(Duration.ofSeconds(1));
        host.tap(host.findText(app.getString(R.string.delete_screenshot)));
        host.runUntilStopped(Duration.ofSeconds(10));
        assertFalse(file.exists());
        assertEquals(0, savedPaths().length);
    }

    private String[] savedPaths() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {"_data"}, null, null, null)) {
            String[] paths = new String[rows.getCount()];
            for (int i = 0; rows.moveToNext(); i++) {
                paths[i] = rows.getString(0);
            }
            return paths;
        }
    }
}
