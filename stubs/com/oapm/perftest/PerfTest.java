// Stand-in for the performance-test SDK class com.oapm.perftest.PerfTest. The SDK is not part of
// the host, so it runs no process of its own and no process is its process.
package com.oapm.perftest;

import android.content.Context;

public final class PerfTest {
    private PerfTest() {
    }

    public static boolean isOapmProcess(Context context) {
        return false;
    }
}
