/*
 * Checks a single permission through ContextUtils; any result other than PERMISSION_GRANTED counts
 * as not granted.
 */
package permission;

import android.content.Context;
import android.content.pm.PackageManager;

import app.util.ContextUtils;

public class PermissionUtil {
    public static boolean isGranted(Context context, String permission) {
        return ContextUtils.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
