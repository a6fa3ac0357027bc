/*
 * Keeps a map of permission specs keyed by permission string and a list of the permissions still
 * required. getPermission and refreshRequired both fill an empty map with the phone-state spec
 * first. refreshRequired then rebuilds the list by asking each spec whether it is required.
 */
package permission;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

public class PermissionManager {
    private HashMap<String, PermissionSpec> permissionMap = new HashMap<>();
    private ArrayList<String> requiredPermissions = new ArrayList<>();

    /**
     * Seeds the map only when it is empty, so repeated calls add nothing.
     */
    private void ensureDefaults() {
        if (permissionMap.size() <= 0) {
            PhoneStatePermission phonePermission = new PhoneStatePermission();
            permissionMap.put(phonePermission.getPermission(), phonePermission);
        }
    }

    public void clear() {
        ArrayList<String> list = requiredPermissions;
        if (list != null)
            list.clear();

        HashMap<String, PermissionSpec> permissionMap = this.permissionMap;
        if (permissionMap != null)
            permissionMap.clear();
    }

    public ArrayList<String> getRequiredPermissions(Context context) {
        // An empty list triggers a recompute on every call. A non-empty list is returned unchanged
        // until clear or refreshRequired runs, and callers receive the live list rather than a
        // copy.
        if (requiredPermissions.size() <= 0)
            refreshRequired(context);

        return requiredPermissions;
    }

    public PermissionSpec getPermission(String key) {
        if (key == null)
            return null;

        ensureDefaults();
        return permissionMap.get(key);
    }

    public boolean refreshRequired(Context context) {
        // This also clears the map, so ensureDefaults rebuilds it from scratch on each refresh.
        clear();

        ensureDefaults();
        for (PermissionSpec permission : permissionMap.values()) {
            if (permission.isRequired(context))
                requiredPermissions.add(permission.getPermission());
        }

        // True when at least one spec still needs granting.
        return requiredPermissions.size() > 0;
    }
}
