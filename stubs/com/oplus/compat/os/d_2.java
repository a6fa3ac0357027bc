// Stand-in for the vendor compat SDK user-handle class (obfuscated com.oplus.compat.os.d_2):
// f() gives the id of the user this process runs as.
package com.oplus.compat.os;

import android.os.UserHandle;

import app.shot.exception.InitException;

public final class d_2 {
    private d_2() {
    }

    public static int f() throws InitException {
        return UserHandle.myUserId();
    }
}
