package com.coloros.screenshot.setting;

import android.content.ContentResolver;
import android.os.Bundle;
import android.provider.Settings;

import androidx.preference.PreferenceDataStore;

import com.coloros.screenshot.setting.base.BaseSettingsFragment;
import com.lanmenix.talnoren.R;

/**
 * The screenshot settings page. Its switches are stored in Settings.System, where
 * ScreenshotSettings and the system key and gesture handlers read them.
 */
public class ScreenshotSettingFragment extends BaseSettingsFragment {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        getPreferenceManager().setPreferenceDataStore(
                new SystemSettingsStore(requireContext().getContentResolver()));
        setPreferencesFromResource(R.xml.screenshot_settings, rootKey);
    }

    @Override
    public String getTitle() {
        return getString(R.string.setting_title);
    }

    /**
     * Switches are kept as 1 (on) or 0 (off).
     */
    private static final class SystemSettingsStore extends PreferenceDataStore {
        private final ContentResolver mResolver;

        SystemSettingsStore(ContentResolver resolver) {
            mResolver = resolver;
        }

        @Override
        public void putBoolean(String key, boolean value) {
            Settings.System.putInt(mResolver, key, value ? 1 : 0);
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            return Settings.System.getInt(mResolver, key, defValue ? 1 : 0) != 0;
        }

        @Override
        public void putString(String key, String value) {
            Settings.System.putString(mResolver, key, value);
        }

        @Override
        public String getString(String key, String defValue) {
            String value = Settings.System.getString(mResolver, key);
            return value != null ? value : defValue;
        }
    }
}
