/*
 * Lists the XML resources that hold scene definitions and inflates each one into a
 * LongshotSceneManager. Default-scene resources go through DefaultLongshotSceneInflater and
 * custom-scene resources through LongshotSceneInflater, and each inflater pushes its scenes into
 * the provider's store.
 */
package app.longshot3;

import android.content.Context;

import com.lanmenix.talnoren.R;

final class DefaultSceneLoader {
    interface SceneResource {
        int getResId();
    }

    /**
     * Each constant names one resource; adding a constant is enough to have loadDefaultScenes
     * inflate it.
     */
    enum DefaultSceneResource implements SceneResource {
        DEFAULT(R.xml.longshot_default_scene);

        private int resId;

        DefaultSceneResource(int resId) {
            this.resId = resId;
        }

        @Override
        public int getResId() {
            return this.resId;
        }
    }

    enum LongshotSceneResource implements SceneResource {
        ;
        
        private int resId;

        @Override
        public int getResId() {
            return this.resId;
        }
    }

    static void loadLongshotScenes(LongshotSceneManager provider, Context context) {
        // A fresh inflater is used for every resource.
        for (LongshotSceneResource res : LongshotSceneResource.values()) {
            new LongshotSceneInflater(context, provider).load(res.getResId());
        }
    }

    static void loadDefaultScenes(LongshotSceneManager provider, Context context) {
        for (DefaultSceneResource res : DefaultSceneResource.values()) {
            new DefaultLongshotSceneInflater(context, provider).load(res.getResId());
        }
    }

    /**
     * Default scenes are loaded before custom ones. The store only appends, so calling this twice
     * without clearing the store first would add every scene again; loadScenes clears it
     * beforehand.
     */
    static void loadAll(LongshotSceneManager provider, Context context) {
        loadDefaultScenes(provider, context);
        loadLongshotScenes(provider, context);
    }
}
