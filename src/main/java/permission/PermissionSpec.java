/*
 * Contract for one runtime permission: whether it is still needed, its permission string, and a
 * title id.
 */
package permission;

import android.content.Context;

public interface PermissionSpec {
    boolean isRequired(Context context);

    String getPermission();

    int getTitleRes();
}
