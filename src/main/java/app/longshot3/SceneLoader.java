/*
 * Chooses which custom scene and which default scene apply for the current activity and condition,
 * reading candidates from a LongshotSceneStore. A custom scene is searched among the activity's
 * scenes and then among the package's scenes. The default scene is chosen from all default scenes,
 * and SceneMatcher makes the choice in both cases.
 */
package app.longshot3;

import android.content.ComponentName;

import app.log.AppLog;

import java.util.List;

class SceneLoader {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("AvailableSceneLoader");

    private final LongshotSceneStore provider;

    SceneLoader(LongshotSceneStore provider) {
        this.provider = provider;
    }

    /**
     * A null activity yields no custom scene.
     */
    LongshotScene loadCustomScene(ComponentName activity, CurrentCondition condition) {
        if (activity == null) {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "loadAvailableCustomScene ERROR: no current activity, use default scene.");
            return null;
        }

        AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "loadAvailableCustomScene : current Activity: " + activity.flattenToString());

        SceneMatcher<LongshotScene> matcher = new SceneMatcher<>();

        // activity-specific scenes win over package-wide ones
        LongshotScene scene = matcher.selectScene("loadAvailableCustomScene ", "custom", provider.getScenesForActivity(activity), condition);
        if (scene == null) {
            // Package-wide scenes are consulted only when no activity scene matched.
            scene = matcher.selectScene("loadAvailableCustomScene ", "custom", provider.getScenesForPackage(activity.getPackageName()), condition);
        }

        return scene;
    }

    DefaultLongshotScene loadDefaultScene(CurrentCondition condition) {
        // With no default scenes, null is returned without consulting SceneMatcher.
        if (provider.getDefaultSceneCount() < 1) {
            AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, "loadCurrentDefaultScene ERROR: no default scenes");
            return null;
        }

        return new SceneMatcher<DefaultLongshotScene>().selectScene("loadCurrentDefaultScene ", "default", provider.getDefaultScenes(), condition);
    }

    private static class SceneMatcher<SCENE extends Scene<?>> {
        /**
         * Scenes without a config are skipped silently, and those without a condition are skipped
         * with a log; a null or empty list gives null. For scenes A, B and C where A and C match,
         * A is taken first and then replaced by C.
         */
        SCENE selectScene(String logHeader, String debugMsg, List<SCENE> scenes, CurrentCondition condition) {
            SCENE availableScene = null;
            if (scenes != null && scenes.size() >= 1) {
                for (SCENE scene : scenes) {
                    if (scene.getConfig() == null) {
                        continue;
                    }

                    LongshotCondition littleCondition = scene.getCondition();
                    if (littleCondition == null) {
                        AppLog.logDebug(AppLog.LogCategory.CONFIG, TAG, (logHeader + "ERROR: no condition in scene : " + scene));
                        continue;
                    }

                    // the last matching scene in the list wins
                    if (littleCondition.matchesCondition(condition)) {
                        if (availableScene != null) {
                            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, (logHeader + ": overwrite available " + debugMsg + " config."));
                            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, (logHeader + ": From :" + availableScene));
                            AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, (logHeader + ": To :" + scene));
                        }
                        availableScene = scene;
                    }
                }
            }

            return availableScene;
        }
    }
}
