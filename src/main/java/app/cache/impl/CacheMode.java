/*
 * Each constant owns a DelegateCache whose factory is bound to that constant. register gives the
 * delegate a key built from the constant's name, together with the host context. getCache returns
 * the delegate's current cache, and release destroys it. The factory builds a StaticCache for
 * STATIC and a DynamicCache for DYNAMIC.
 */
package app.cache.impl;

import app.log.ConcurrentBundle;
import app.log.Factory;
import app.log.ValueHolder;
import app.longshot.LongshotContext;

public enum CacheMode {
	
	STATIC,
	
	DYNAMIC,
	
	UNKNOWN;
	
	private final DelegateCache holder;
	
	private CacheMode() {
		this.holder = new DelegateCache(new CacheFactory(this));
	}
	
	public final void release() {
		holder.destroy();
	}
	
	public final LongshotCache getCache() {
		return holder.getDelegate();
	}
	
	public final void register(LongshotContext host) {
		holder.init("LongshotCaches." + this.name(), new ValueHolder<>(host));
	}
	
	private static class CacheFactory implements Factory<LongshotCache, LongshotContext> {
	
		private final CacheMode type;
	
		public CacheFactory(CacheMode type) {
			this.type = type;
		}
	
		@Override
		public LongshotCache create(ValueHolder<LongshotContext> context, String key, ConcurrentBundle bundle) {
			switch (type) {
				case STATIC:
					return new StaticCache(context.getValue(), key);
				case DYNAMIC:
					return new DynamicCache(context.getValue(), key);
				default:
					// UNKNOWN lands here, so its factory yields null instead of a cache.
					return null;
			}
		}
	}
}
