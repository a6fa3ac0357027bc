// Stand-in for the vendor UI-library logger ColorLog (ColorStatusBarResponseActivity).
package com.calvofen.support.util;

import android.util.Log;

public final class ColorLog {
    private ColorLog() {
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
