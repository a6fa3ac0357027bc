/*
 * Lazily creates one stitcher for a mode and forwards shots to it. The LongshotCache is kept in
 * the holder's ConcurrentBundle under "Cache", and the factory reads it from there while building
 * the stitcher.
 */
package app.longshot.stitch;

import app.cache.impl.LongshotCache;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.LazyHolder;
import app.longshot.LongshotContext;
import app.shot.cache.Shot;

public final class StitchDelegate extends LazyHolder<BaseStitcher, LongshotContext> {

    public LongshotCache loadCache(ConcurrentBundle bundle) {
        Object obj = bundle.get("Cache");
        // Gives null when the bundle has no cache or holds another type under that key.
        return (obj instanceof LongshotCache) ? (LongshotCache) obj : null;
    }

    public void saveCache(LongshotCache cache) {
        // The put is skipped when the bundle is null, so a null bundle means no cache is stored.
        if (this.bundle != null) {
            this.bundle.put("Cache", cache);
        }
    }

    @Override
    public String getClassName() {
        return "DelegateStitch";
    }

    public StitchSession stitch(Shot shot) {
        BaseStitcher stitcher;
        // The stitcher is built on the first shot, not at init.
        if (this.instance == null) {
            create();
        }
        // Still null when the factory gave nothing, as it does for UNKNOWN, so callers must handle
        // a null session.
        if (this.instance == null || (stitcher = (BaseStitcher) this.instance) == null) {
            return null;
        }
        return stitcher.stitch(shot);
    }

    public StitchDelegate(Factory<BaseStitcher, LongshotContext> factory) {
        super(factory, new ConcurrentBundle());
    }
}
