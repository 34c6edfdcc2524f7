package com.teltavo.utils.cache;

import com.google.common.eventbus.EventBus;

/**
 * {@link CacheHandler} that posts {@link ClearCacheEvent}s and {@link ClearAllCachesEvent}s on the
 * event bus the caches subscribe to.
 */
public class CacheHandlerImpl implements CacheHandler {

    private final EventBus eventBus;

    public CacheHandlerImpl(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    @Override
    public void clearCache(String cacheName) {
        eventBus.post(new ClearCacheEvent(cacheName));
    }

    @Override
    public void clearAllCaches() {
        eventBus.post(new ClearAllCachesEvent());
    }

}
