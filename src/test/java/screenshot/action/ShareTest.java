package screenshot.action;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.coloros.screenshot.service.SessionBase;
import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.time.Duration;

import host.ShadowHostSoundPool;

/** A screenshot with its capture sound, then the preview's share icon: with no gallery installed, ActionSend falls back to ACTION_SEND with the saved file. */
public class ShareTest extends SessionBase {
    @Test
    public void shareWithoutGallerySendsTheFile() throws Exception {
        host.openPreview();
        host.tap(host.findView(R.id.share_icon));
        host.runUntilStopped(Duration.ofSeconds(10));
        Intent send = host.getStartedActivities().get(0);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri file = Uri.parse("content://media/external/images/media/1");
        assertEquals(file, send.getData());
        assertEquals(file, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("the capture sound", 1, ShadowHostSoundPool.getPlayed().size());
    }
}
