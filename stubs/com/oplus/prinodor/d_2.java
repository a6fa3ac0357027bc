// Stand-in for the Prinodor SDK module initialiser (obfuscated class com.oplus.prinodor.d_2). The
// host has no Prinodor service, so initialisation has nothing to do.
package com.oplus.prinodor;

import android.content.Context;

public final class d_2 {
    private d_2() {
    }

    public static void m(Context context) {
    }
}
