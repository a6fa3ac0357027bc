package com.coloros.screenshot.setting;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.coloros.screenshot.common.receiver.ReceiverActions;
import com.coloros.screenshot.setting.base.BaseSettingsActivity;

/**
 * The screenshot settings screen, opened from a screenshot's settings icon. Leaving it tells the
 * screenshot side that opened it (SettingsHelper's settings shot), which waits for the
 * back-from-settings broadcast.
 */
public class ScreenshotSettingActivity extends BaseSettingsActivity {

    @Override
    public Fragment getPreferenceFragment() {
        return new ScreenshotSettingFragment();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing() && SettingsHelper.takeSettingsShot()) {
            sendBroadcast(new Intent(ReceiverActions.ACTION_BACK_FROM_SETTING.getAction())
                    .setPackage(getPackageName()));
        }
    }
}
