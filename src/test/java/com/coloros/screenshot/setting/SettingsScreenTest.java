package com.coloros.screenshot.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;

import com.coloros.screenshot.service.SessionBase;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import host.ShadowHostSoundPool;

/**
 * Switches set on the settings screen: the capture sound off makes the next screenshot silent, the physical keys
 * off make the next KeyPress end without a capture, and both are still off after a new start (the next method).
 * A screen recreated with its saved state (a turn) shows one settings list.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsScreenTest extends SessionBase {
    @BeforeClass
    public static void deviceSettings() {
        File store = new File("target/settings-screen-test.properties");
        store.delete();
        System.setProperty("host.settings", store.getPath());
    }

    @Test
    public void a_switchesTakeEffectAtTheNextScreenshot() throws Exception {
        toggle("screenshot_sound_enabled");
        host.pressScreenshotKeys();
        assertTrue(host.runUntilStopped(Duration.ofSeconds(30)));
        assertEquals(1, rows());
        assertTrue(ShadowHostSoundPool.getPlayed().isEmpty());
        toggle("screenshot_physical_keys_enabled");
        host.pressScreenshotKeys();
        host.run(Duration.ofSeconds(2));
        assertEquals(1, rows());
    }

    @Test
    public void b_switchesSurviveANewStart() {
        ScreenshotSettings settings = ScreenshotSettings.getInstance(app);
        assertFalse(settings.isSoundEnabled());
        assertFalse(settings.isPhysicalKeysEnabled());
    }

    @Test
    public void c_aRecreatedScreenShowsOneList() {
        ActivityController<ScreenshotSettingActivity> screen =
                Robolectric.buildActivity(ScreenshotSettingActivity.class).setup();
        screen.recreate();
        int lists = 0;
        for (Fragment fragment : screen.get().getSupportFragmentManager().getFragments()) {
            lists += "FRAGMENT_TAG".equals(fragment.getTag()) ? 1 : 0;
        }
        assertEquals(1, lists);
    }

    private void toggle(String key) throws Exception {
        host.openSettings();
        host.run(Duration.ofSeconds(1));
        host.toggleSetting(key);
        host.leaveSettings();
    }

    private int rows() {
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            return rows.getCount();
        }
    }
}
