// Stand-in for the Prinodor SDK core initialiser (obfuscated class com.oplus.prinodor.a_2). The
// host has no Prinodor service, so initialisation has nothing to do.
package com.oplus.prinodor;

import android.content.Context;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
    }
}
