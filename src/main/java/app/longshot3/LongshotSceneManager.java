/*
 * Process-wide entry point for scene-based long screenshot settings. ensureLoaded or loadScenes
 * fills a LongshotSceneStore from the XML resources. loadCondition then snapshots the device state
 * and lets a SceneLoader pick, from that store, a default scene and a custom scene for the given
 * component, keeping both in a SceneHolder. The setting getters delegate to that holder, so their
 * answers depend on the last loadCondition call.
 */
package app.longshot3;

import android.content.ComponentName;
import android.content.Context;

import app.log.AppLog;
import app.log.Vector2;
import com.coloros.screenshot.screenshot.core.ScreenshotContext;

public class LongshotSceneManager {
    private static final String TAG = "[TalnoRen]" + AppLog.padTag("LongshotSceneManager");
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile LongshotSceneManager instance = null;
    private final SceneHolder selector;
    private final LongshotSceneStore store;
    private CurrentCondition currentCondition;
    private boolean loaded;

    private LongshotSceneManager() {
        this.selector = new SceneHolder();
        this.store = new LongshotSceneStore();
        this.currentCondition = null;
    }

    public static LongshotSceneManager getInstance() {
        if (instance == null) {
            synchronized (LongshotSceneManager.class) {
                if (instance == null) {
                    instance = new LongshotSceneManager();
                }
            }
        }
        return instance;
    }

    public int getScreenRotation() {
        CurrentCondition currentCondition = this.currentCondition;
        if (currentCondition != null) {
            return currentCondition.getScreenRotation();
        }
        // Before any loadCondition call there is no snapshot, so rotation reports 0 and
        // isLandscape reports false.
        return 0;
    }

    public boolean isLandscape() {
        CurrentCondition currentCondition = this.currentCondition;
        if (currentCondition != null) {
            return currentCondition.isLandscape();
        }
        return false;
    }

    public void loadCondition(ScreenshotContext sctx, ComponentName cmp) {
        this.currentCondition = new CurrentCondition(sctx);
        AppLog.logVerbose(AppLog.LogCategory.CONFIG, TAG, "loadCurrentCondition : currentCondition=" + this.currentCondition);
        // The loader reads the store as loadScenes filled it, so scenes are expected to be loaded
        // before this runs.
        SceneLoader loader = new SceneLoader(this.store);
        this.selector.setDefaultScene(loader.loadDefaultScene(this.currentCondition));
        this.selector.setCustomScene(loader.loadCustomScene(cmp, this.currentCondition));
    }

    void loadScenes(Context context, boolean forceReload) {
        // Clearing first keeps a forced reload from adding every scene a second time. Without
        // forceReload, only the first call does any work.
        if (forceReload || !this.loaded) {
            this.store.clear();
            DefaultSceneLoader.loadAll(this, context);
            this.loaded = true;
        }
    }

    void addLongshotScene(LongshotScene scene) {
        this.store.addLongshotScene(scene);
    }

    void addDefaultScene(DefaultLongshotScene scene) {
        this.store.addDefaultScene(scene);
    }

    DefaultLongshotScene getDefaultScene() {
        return this.selector.getDefaultScene();
    }

    public boolean getBoolean(LongshotConfigKey key, boolean def) {
        return this.selector.getBoolean(key, def);
    }

    public boolean getBooleanWithDefault(LongshotConfigKey longshotConfigKey, boolean def, boolean isCustomConfig) {
        return this.selector.resolveBoolean(longshotConfigKey, def, isCustomConfig);
    }

    public int getInt(LongshotConfigKey key, int def) {
        return this.selector.getInt(key, def);
    }

    public Vector2 getConfigResult() {
        return this.selector.getScrollRange();
    }

    public void ensureLoaded(Context context) {
        loadScenes(context, false);
    }
}
