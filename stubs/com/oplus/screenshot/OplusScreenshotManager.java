// Stand-in for the vendor system service class com.oplus.screenshot.OplusScreenshotManager, the
// object Context.getSystemService("color_screenshot") returns. It keeps the long-screenshot mode
// that takeLongshot enters and stopLongshot leaves; the host registers it under that name.
package com.oplus.screenshot;

import android.content.Context;

public class OplusScreenshotManager {
    private volatile boolean mLongshotMode = false;

    public OplusScreenshotManager(Context context) {
    }

    public void takeLongshot(boolean statusBarVisible, boolean navigationBarVisible) {
        mLongshotMode = true;
    }

    public void stopLongshot() {
        mLongshotMode = false;
    }

    public boolean isLongshotMode() {
        return mLongshotMode;
    }
}
