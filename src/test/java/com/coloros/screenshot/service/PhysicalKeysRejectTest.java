package com.coloros.screenshot.service;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.Test;

import java.time.Duration;

import app.cache.ScreenshotCache;

public class PhysicalKeysRejectTest extends SessionBase {
    @Test
    public void rejectsKeyPressWithPhysicalKeysOff() throws Exception {
        Settings.System.putInt(app.getContentResolver(), "screenshot_physical_keys_enabled", 0);
        host.pressScreenshotKeys();
        host.run(Duration.ofMillis(2000));
        assertTrue(host.getTexts().isEmpty());
        assertNull(ScreenshotCache.getInstance().getBitmap());
    }
}
