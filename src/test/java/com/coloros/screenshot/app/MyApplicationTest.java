package com.coloros.screenshot.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;

import com.coloros.screenshot.common.core.SharedContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.screenshot.ScreenshotApp;
import thread.AppThreads;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void processStartInitializesTheScreenshotApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        assertNotNull(ScreenshotApp.getCurrentInstance());
        for (AppThreads thread : AppThreads.values()) {
            assertTrue(thread + " runs", thread.getHandler().getLooper().getThread().isAlive());
        }
        SharedContext shared = SharedContext.peekInstance();
        assertNotNull(shared);
        assertSame(app.getSystemService("color_screenshot"), shared.getScreenshotManager());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("talnoren_service_channel_id"));
    }
}
