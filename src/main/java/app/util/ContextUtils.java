/*
 * Static pass-throughs to Context methods. They add only a null check on the permission name and a
 * fixed true result from startActivities.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Process;

import java.io.File;

public class ContextUtils {
    private static final Object LOCK = new Object();

    public static int checkPermission(Context context, String permission) {
        if (permission == null) {
            throw new IllegalArgumentException("permission is null");
        }
        // Checks against this process's own pid and uid. The result is
        // PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static Context getDeviceProtectedContext(Context context) {
        // The returned context reads and writes device-protected storage, which is usable before
        // the user unlocks the device.
        return context.createDeviceProtectedStorageContext();
    }
    
    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static File[] getExternalCacheDirs(Context context) {
            return context.getExternalCacheDirs();
    }


    public static File[] getExternalFilesDirs(Context context, String type) {
            return context.getExternalFilesDirs(type);
    }

    public static boolean startActivities(Context context,
            Intent[] intents, Bundle options) {
        // Any exception from startActivities propagates, so true only means that the call
        // returned.
        context.startActivities(intents, options);
        return true;
    }

}
