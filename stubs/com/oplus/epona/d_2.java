// Stand-in for the Epona IPC SDK initialiser (obfuscated class com.oplus.epona.d_2). The host has
// no Epona service to connect to, so initialisation has nothing to do.
package com.oplus.epona;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    public static void m(Context context) {
    }
}
