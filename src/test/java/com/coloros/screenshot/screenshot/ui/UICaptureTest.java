package com.coloros.screenshot.screenshot.ui;

import android.provider.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.feature.FeatureFlag;

/**
 * The preview after capture, UICapture variant (FLOAT_CAPTURE off). UICapture shows its preview only with the
 * "enter shot" setting on; with it off it plays the drop animation and dismisses at once.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UICaptureTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheCaptureThenDismissesItself() throws Exception {
        FeatureFlag.setEnabled(FeatureFlag.FLOAT_CAPTURE, false);
        FeatureFlag.setEnabled(FeatureFlag.FLOAT_CAPTURE_V2, false);
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                "screenshot_enter_shot_enabled", 1);
        PreviewRun.showsTheCaptureThenDismissesItself(folder.getRoot());
    }
}
