/*
 * Combines a runtime permission check with an app-op check. It returns 0 when both pass or the
 * permission has no op. It returns -1 when the permission is denied or the uid has no package, and
 * -2 when the op mode is not MODE_ALLOWED.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;

public final class PermissionChecker {

    public static int checkOpPermission(Context context, String permission, int pid, int uid, String packageName) {
        // Check the permission from the system
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return -1;
        }

        // A permission without a corresponding op is granted
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            return 0;
        }

        if (packageName == null) {
            // With no package given, the first package of the uid is used; a shared uid may list
            // several.
            String[] reflectPackages = context.getPackageManager().getPackagesForUid(uid);
            if (reflectPackages == null || reflectPackages.length <= 0) {
                return -1;
            } else {
                packageName = reflectPackages[0];
            }
        }

        // If there is a corresponding op check whether the op is allowed
        int mode = AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, packageName);
        if (mode != android.app.AppOpsManager.MODE_ALLOWED) {
            return -2;
        }
        return 0;
    }

    public static int checkOwnOpPermission(Context context, String permission) {
        // Checks the calling process itself, using its own pid, uid and package name.
        return checkOpPermission(context, permission, Process.myPid(), Process.myUid(), context.getPackageName());
    }

}
