/*
 * Holds the scenes produced by the inflaters: a flat list of default scenes and, for custom
 * scenes, a flat list plus two lookup maps keyed by package name and by flattened component name.
 * Disabled scenes are dropped on insertion. clear() empties all four collections together, so the
 * maps are never left pointing at scenes that are missing from the lists.
 */
package app.longshot3;

import android.content.ComponentName;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LongshotSceneStore {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotSceneStore");
    private final List<DefaultLongshotScene> defaultScenes = new ArrayList();
    private final List<LongshotScene> longshotScenes = new ArrayList();
    /**
     * One scene may appear under several keys, and one key may collect several scenes in insertion
     * order.
     */
    private final Map<String, List<LongshotScene>> scenesByPackage = new HashMap();
    private final Map<String, List<LongshotScene>> scenesByActivity = new HashMap();

    void addLongshotScene(LongshotScene scene) {
        if (scene != null) {
            if (scene.isEnabled()) {
                this.longshotScenes.add(scene);
                indexScene(scene);
                return;
            }
            AppLog.logVerbose(AppLog.LogCategory.CONFIG_VERBOSE, TAG, "addDefaultSceneFromInflater : disabled custom scenes : " + scene);
        }
    }

    void addDefaultScene(DefaultLongshotScene scene) {
        if (scene != null) {
            if (scene.isEnabled()) {
                this.defaultScenes.add(scene);
                return;
            }
            AppLog.logVerbose(AppLog.LogCategory.CONFIG_VERBOSE, TAG, "addDefaultSceneFromInflater : disabled default scenes : " + scene);
        }
    }

    void clear() {
        this.defaultScenes.clear();
        this.longshotScenes.clear();
        this.scenesByPackage.clear();
        this.scenesByActivity.clear();
    }

    private void indexScene(LongshotScene scene) {
        LongshotTargets targets = scene.getTargets();
        if (targets != null) {
            indexPackages(scene, targets);
            indexActivities(scene, targets);
        }
    }

    private void indexActivities(LongshotScene scene, LongshotTargets targets) {
        List<ComponentName> activities = targets.getActivities();
        if (activities == null) {
            return;
        }
        activities.forEach(cmp -> {
            putByActivity(scene, cmp);
        });
    }

    private void putByActivity(LongshotScene scene, ComponentName cmp) {
        // Keys use ComponentName.flattenToString, the package/class form, and getScenesForActivity
        // converts the same way, so lookups match only that exact component.
        addToMap(this.scenesByActivity, cmp.flattenToString(), scene);
    }

    private void indexPackages(LongshotScene scene, LongshotTargets targets) {
        List<String> packages = targets.getPackages();
        if (packages == null) {
            return;
        }
        packages.forEach(pkg -> {
            putByPackage(scene, pkg);
        });
    }

    private void putByPackage(LongshotScene scene, String pkg) {
        addToMap(this.scenesByPackage, pkg, scene);
    }

    /**
     * Creates the list when the first scene arrives for a key. Putting the list back each time
     * does nothing for an existing list and is required for a new one.
     */
    private static void addToMap(Map<String, List<LongshotScene>> map, String key, LongshotScene scene) {
        List<LongshotScene> sceneGroup = map.get(key);
        if (sceneGroup == null) {
            sceneGroup = new ArrayList<>();
        }
        sceneGroup.add(scene);
        map.put(key, sceneGroup);
    }

    List<LongshotScene> getScenesForActivity(ComponentName cmp) {
        // Returns null, not an empty list, when no scene targets the component;
        // getScenesForPackage behaves the same way.
        return this.scenesByActivity.get(cmp.flattenToString());
    }

    List<LongshotScene> getScenesForPackage(String packageName) {
        return this.scenesByPackage.get(packageName);
    }

    int getDefaultSceneCount() {
        return this.defaultScenes.size();
    }

    List<DefaultLongshotScene> getDefaultScenes() {
        // Returns the store's own list rather than a copy, so any change the caller makes affects
        // the store.
        return this.defaultScenes;
    }
}
