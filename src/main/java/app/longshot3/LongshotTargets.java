/*
 * Lists the packages and activities a custom scene applies to, which LongshotSceneStore uses as
 * index keys. Entries arrive through addPackage and addActivity. Its styleable is null, so the
 * attribute path in StyleableBase reads nothing, and onReadAttrs is empty.
 */
package app.longshot3;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

class LongshotTargets extends StyleableBase {
    private final List<String> packages;
    private final List<ComponentName> activities;

    public List<ComponentName> getActivities() {
        return this.activities;
    }

    @Override 
    public String getClassName() {
        return "LongshotTargets";
    }

    public List<String> getPackages() {
        return this.packages;
    }

    @Override 
    protected void onReadAttrs(Context c, TypedArray a) {
    }

    LongshotTargets(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.packages = new ArrayList();
        this.activities = new ArrayList();
        clear();
        initAttrs(context, attrs);
    }

    @Override 
    protected int[] getStyleable() {
        return null;
    }

    void addActivity(String componentName) {
        ComponentName component;
        // Null, empty or unparseable names are ignored, and duplicates are kept.
        // unflattenFromString expects the package/class form, and a class that starts with a dot
        // is taken as relative to the package, so "com.x/.Main" becomes com.x/com.x.Main.
        if (!TextUtils.isEmpty(componentName) && (component = ComponentName.unflattenFromString(componentName)) != null) {
            this.activities.add(component);
        }
    }

    void addPackage(String pkg) {
        // Null or empty names are skipped; duplicates are kept.
        if (!TextUtils.isEmpty(pkg)) {
            this.packages.add(pkg);
        }
    }

    public void clear() {
        this.packages.clear();
        this.activities.clear();
    }

    @Override 
    public String toString() {
        // With packages a and b and one activity a/a.B, the result is "LongshotTargets[packages:
        // a, b | activities: a/a.B ]"; each trailing ", " loses only its comma.
        StringBuilder sb = new StringBuilder();
        sb.append(getClassName());
        sb.append("[");
        boolean hasPackage = false;
        sb.append("packages: ");
        for (String pkg : this.packages) {
            sb.append(pkg);
            sb.append(", ");
            hasPackage = true;
        }
        // Drops the comma of the last separator.
        if (hasPackage) {
            sb.delete(sb.length() - 2, sb.length() - 1);
        }
        boolean hasActivity = false;
        sb.append("| activities: ");
        for (ComponentName activity : getActivities()) {
            sb.append(activity.flattenToString());
            sb.append(", ");
            hasActivity = true;
        }
        if (hasActivity) {
            sb.delete(sb.length() - 2, sb.length() - 1);
        }
        sb.append("]");
        return sb.toString();
    }
}
