/*
 * Holds one LongshotCache built lazily through the given factory: getDelegate calls create() only
 * while instance is still null, then returns instance.
 */
package app.cache.impl;

import app.log.Factory;
import app.log.LazyHolder;
import app.longshot.LongshotContext;

public final class DelegateCache extends LazyHolder<LongshotCache, LongshotContext> {

    public LongshotCache getDelegate() {
        if (instance == null) {
            create();
        }
        return instance;
    }

    public DelegateCache(Factory<LongshotCache, LongshotContext> factory) {
        super(factory, null);
    }

    @Override
    public String getClassName() {
        return "DelegateCache";
    }
}
