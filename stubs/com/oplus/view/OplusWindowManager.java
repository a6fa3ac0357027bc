// Stand-in for the vendor class com.oplus.view.OplusWindowManager, whose static setters put vendor
// system-bar flags on window LayoutParams. The host window manager has no such flags.
package com.oplus.view;

import android.view.WindowManager;

public final class OplusWindowManager {
    private OplusWindowManager() {
    }

    public static void setHasNavigationBar(WindowManager.LayoutParams lp, boolean value) {
    }

    public static void setHasStatusBar(WindowManager.LayoutParams lp, boolean value) {
    }

    public static void setNavigationBarColor(WindowManager.LayoutParams lp, int color, boolean value) {
    }

    public static void setSkipSystemUiVisibility(WindowManager.LayoutParams lp, boolean value) {
    }

    public static void setUseLastStatusBarTint(WindowManager.LayoutParams lp, boolean value) {
    }
}
