package com.coloros.screenshot.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;

import java.time.Duration;

import app.cache.ScreenshotCache;

public class ScreenshotServiceTest extends SessionBase {
    @Test
    public void takesTheDisplayOnKeyPress() throws Exception {
        host.pressScreenshotKeys();
        host.run(Duration.ofMillis(600));
        Bitmap captured = ScreenshotCache.getInstance().getBitmap();
        assertTrue("the session ends", host.runUntilStopped(Duration.ofSeconds(20)));
        assertEquals(screen.getWidth(), captured.getWidth());
        assertEquals(screen.getHeight(), captured.getHeight());
        assertEquals(screen.getPixel(10, 10), captured.getPixel(10, 10));
        assertEquals(screen.getPixel(100, 200), captured.getPixel(100, 200));
    }
}
