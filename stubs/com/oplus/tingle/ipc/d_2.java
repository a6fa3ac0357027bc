// Stand-in for the vendor "tingle" IPC SDK entry (obfuscated class com.oplus.tingle.ipc.d_2):
// e(context, name) gives the system service of that name as seen by this app.
package com.oplus.tingle.ipc;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    public static Object e(Context context, String name) {
        return context.getSystemService(name);
    }
}
