package com.coloros.screenshot.screenshot.ui;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The preview after capture, FloatWindowLayer variant (both flags on, the default). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureScreenUiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void showsTheCaptureThenDismissesItself() throws Exception {
        PreviewRun.showsTheCaptureThenDismissesItself(folder.getRoot());
    }
}
