// Stand-in for the vendor system service class com.oplus.screenshot.OplusScreenshotManager, the
// object Context.getSystemService("color_screenshot") returns. takeLongshot enters the
// long-screenshot mode and hands the request to the system's side (LongshotSystem, set by the
// host), which binds the app's long-screenshot service; the mode ends when that service calls back
// stop. stopLongshot asks the system to stop the running long screenshot.
package com.oplus.screenshot;

import android.content.Context;

public class OplusScreenshotManager {
    /** The system's side of a long screenshot; onStopped runs when the service calls back stop. */
    public interface LongshotSystem {
        void takeLongshot(boolean statusBarVisible, boolean navigationBarVisible, Runnable onStopped);

        void stopLongshot();
    }

    private static volatile LongshotSystem sSystem;
    private volatile boolean mLongshotMode = false;

    public OplusScreenshotManager(Context context) {
    }

    public static void setLongshotSystem(LongshotSystem system) {
        sSystem = system;
    }

    public void takeLongshot(boolean statusBarVisible, boolean navigationBarVisible) {
        mLongshotMode = true;
        if (sSystem != null) {
            sSystem.takeLongshot(statusBarVisible, navigationBarVisible, () -> mLongshotMode = false);
        }
    }

    public void stopLongshot() {
        if (sSystem != null && mLongshotMode) {
            sSystem.stopLongshot();
        } else {
            mLongshotMode = false;
        }
    }

    public boolean isLongshotMode() {
        return mLongshotMode;
    }
}
