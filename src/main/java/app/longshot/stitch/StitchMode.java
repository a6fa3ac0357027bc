/*
 * Picks the stitching strategy for a long screenshot. Each constant owns its own StitchDelegate,
 * whose factory builds a PixelStitcher for PIXEL, a StitchView for VIEW and nothing for UNKNOWN.
 * start() names and initialises the delegate with the context and then saves the cache into its
 * bundle; stitch() forwards each shot; reset() destroys the delegate's instance. The factory reads
 * the cache from the bundle when it builds the stitcher, so the cache saved in start() must
 * already be there at that point.
 */
package app.longshot.stitch;

import app.cache.impl.LongshotCache;
import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import app.longshot.LongshotContext;
import app.shot.cache.Shot;

public enum StitchMode {
    PIXEL, VIEW, UNKNOWN;

    /**
     * Passing this ties every factory to the constant that owns it, so the switch below builds a
     * stitcher for that mode.
     */
    private final StitchDelegate delegate = new StitchDelegate(new StitchFactory(this));


    private static class StitchFactory implements Factory<BaseStitcher, LongshotContext> {
        private final StitchMode mode;

        public StitchFactory(StitchMode stitchMode) {
            this.mode = stitchMode;
        }

        @Override
        public BaseStitcher create(ValueHolder<LongshotContext> valueHolder, String str, ConcurrentBundle concurrentBundle) {
            switch (this.mode) {
                case PIXEL:
                    LongshotCache cache = this.mode.delegate.loadCache(concurrentBundle);
                    return new PixelStitcher(valueHolder.getValue(), str, cache);
                case VIEW:
                    LongshotCache cache2 = this.mode.delegate.loadCache(concurrentBundle);
                    return new StitchView(valueHolder.getValue(), str, cache2);
                default:
                    // UNKNOWN gets no stitcher, so its stitch() returns null.
                    return null;
            }
        }
    }

    public final void start(LongshotContext longshotContext, LongshotCache longshotCache) {
        // The holder name is the mode's constant name, for example "LongshotStitchs.PIXEL".
        this.delegate.init("LongshotStitchs." + name(), new ValueHolder<>(longshotContext));
        this.delegate.saveCache(longshotCache);
    }

    public final void reset() {
        this.delegate.destroy();
    }

    public final StitchSession stitch(Shot shot) {
        return this.delegate.stitch(shot);
    }
}
