package screenshot.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.coloros.screenshot.service.SessionBase;
import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.time.Duration;

/** The editor's Edit item starts the gallery's editor for the saved file, with the delete-original switch. */
public class GalleryEditTest extends SessionBase {
    @Test
    public void editItemStartsGalleryEditor() throws Exception {
        Settings.System.putInt(app.getContentResolver(), "screenshot_delete_origin_enabled", 1);
        host.installGallery();
        host.openPreview();
        host.tap(host.findView(R.id.float_preview));
        host.run(Duration.ofSeconds(2));
        host.tap(host.findText(app.getString(R.string.menu_edit)));
        host.runUntilStopped(Duration.ofSeconds(10));
        Intent edit = host.getStartedActivities().get(0);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("com.coloros.gallery3d", edit.getPackage());
        assertEquals(Uri.parse("content://media/external/images/media/1"), edit.getData());
        assertTrue(edit.getBooleanExtra("DeleteOriginPictureAfterEdited", false));
    }
}
