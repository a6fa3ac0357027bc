package com.coloros.screenshot.setting.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calvofen.support.util.ColorThemeOverlay;
import com.coloros.screenshot.setting.SettingsHelper;
import com.lanmenix.talnoren.R;

public abstract class BaseSettingsActivity extends AppCompatActivity {

    protected final String FRAGMENT_TAG = "FRAGMENT_TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity_preference);
        ColorThemeOverlay.getInstance().applyThemeOverlays(this);
        // Theme overlays and insets are applied after the content view is set, so they act on the
        // inflated layout.
        SettingsHelper.applyActivityTheme(this);
        SettingsHelper.applyWindowInsets(this);
        // The fragment is added only on first creation; on recreation with saved state the
        // fragment manager restores the existing instance under FRAGMENT_TAG.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, getPreferenceFragment(), FRAGMENT_TAG).commit();
        }
    }

    public abstract Fragment getPreferenceFragment();
}
