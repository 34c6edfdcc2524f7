package com.teltavo.utils.cache;

/**
 * Event asking the cache of the given name to clear itself.
 */
public class ClearCacheEvent {

    private final String cacheName;

    public ClearCacheEvent(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getCacheName() {
        return cacheName;
    }

}
