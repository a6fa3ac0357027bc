// Stand-in for the vendor compat SDK class com.oplus.compat.app.ActivityManagerNative: a() gives
// the id of the user in the foreground.
package com.oplus.compat.app;

import android.app.ActivityManager;

import app.shot.exception.InitException;

public final class ActivityManagerNative {
    private ActivityManagerNative() {
    }

    public static int a() throws InitException {
        return ActivityManager.getCurrentUser();
    }
}
