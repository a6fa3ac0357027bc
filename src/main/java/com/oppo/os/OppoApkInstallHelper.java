/*
 * Two static Context-based boolean queries and a public constructor; each body throws
 * RuntimeException when called.
 */
package com.oppo.os;

import android.content.Context;

public class OppoApkInstallHelper {
    public OppoApkInstallHelper(){throw new RuntimeException("stub");}
    public static boolean IsInstallSdMounted(Context context){throw new RuntimeException("stub");}
    public static boolean InstallUIDisplay(Context context){throw new RuntimeException("stub");}
}
