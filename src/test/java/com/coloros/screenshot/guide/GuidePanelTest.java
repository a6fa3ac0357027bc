package com.coloros.screenshot.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.coloros.screenshot.service.SessionBase;
import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.time.Duration;

/**
 * After a KeyPress screenshot on a provisioned device the gesture guide panel shows three pages with the first
 * page's animation drawn; a swipe pages it, a touch outside closes it and GuidePanelService stops; a second
 * screenshot does not show it again.
 */
public class GuidePanelTest extends SessionBase {
    @Test
    public void guideShowsOncePagesAndStopsItsServiceWhenClosed() throws Exception {
        Settings.Global.putInt(app.getContentResolver(), "device_provisioned", 1);
        host.pressScreenshotKeys();
        for (int i = 0; i < 40 && host.findWindow("GestureGuidePanel") == null; i++) {
            host.run(Duration.ofMillis(500));
        }
        host.run(Duration.ofSeconds(3));
        View panel = host.findWindow("GestureGuidePanel");
        assertNotNull("the guide is shown: " + host.getWindows(), panel);
        ViewPager2 pager = panel.findViewById(R.id.guide_content_pager);
        assertEquals(3, pager.getAdapter().getItemCount());
        View anim = panel.findViewById(R.id.guide_anim);
        Bitmap bitmap = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(bitmap));
        int[] at = new int[2];
        anim.getLocationInWindow(at);
        assertNotEquals("the first page's animation is drawn", Color.WHITE,
                bitmap.getPixel(at[0] + anim.getWidth() / 2, at[1] + anim.getHeight() / 2));

        host.pageAndCloseGuide();
        assertEquals(1, pager.getCurrentItem());
        assertNull(host.findWindow("GestureGuidePanel"));
        assertFalse(host.isRunning("GuidePanelService"));

        host.pressScreenshotKeys();
        for (int i = 0; i < 40 && host.isRunning("ScreenshotService"); i++) {
            host.run(Duration.ofMillis(500));
        }
        assertFalse("the second session ends", host.isRunning("ScreenshotService"));
        assertNull(host.findWindow("GestureGuidePanel"));
        assertFalse(host.isRunning("GuidePanelService"));
    }
}
