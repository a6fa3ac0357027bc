package com.coloros.screenshot.screenshot.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import app.cache.ScreenshotCache;
import app.cache.ShotCallback;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AreaScreenshotRenderTest {
    @Test
    public void theAreaRenderLeavesOnlyTheAreaToSave() {
        // The capture queues the whole screen for saving; the area render must replace it.
        ScreenshotCache.getInstance().setCapture(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888), null);
        Bitmap area = Bitmap.createBitmap(240, 90, Bitmap.Config.ARGB_8888);
        AreaScreenshotRender.getInstance().setRenderListener(() -> area);

        assertTrue(AreaScreenshotRender.getInstance().renderScreenshot());

        List<ShotCallback> queued = ScreenshotCache.getInstance().getCallbacks();
        assertEquals(1, queued.size());
        assertSame(area, queued.get(0).getBitmap());
    }
}
