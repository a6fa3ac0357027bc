package com.coloros.screenshot.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanmenix.talnoren.R;

import org.junit.Test;

import java.time.Duration;

import app.cache.ScreenshotCache;
import host.ShadowDisplay;

public class SecureWindowRejectTest extends SessionBase {
    @Test
    public void rejectsTheCaptureBehindASecureWindow() throws Exception {
        System.setProperty(ShadowDisplay.SECURE, "true");
        host.pressScreenshotKeys();
        host.run(Duration.ofMillis(2000));
        assertTrue(host.getTexts().toString(), host.getTexts().contains(app.getString(R.string.reject_on_secure_window)));
        assertNull(ScreenshotCache.getInstance().getBitmap());
    }
}
