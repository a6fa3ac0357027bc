package com.coloros.screenshot.screenshot.ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.feature.FeatureFlag;

/** The preview after capture, UICaptureFloat variant (FLOAT_CAPTURE on, FLOAT_CAPTURE_V2 off). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UICaptureFloatTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheCaptureThenDismissesItself() throws Exception {
        FeatureFlag.setEnabled(FeatureFlag.FLOAT_CAPTURE, true);
        FeatureFlag.setEnabled(FeatureFlag.FLOAT_CAPTURE_V2, false);
        PreviewRun.showsTheCaptureThenDismissesItself(folder.getRoot());
    }
}
