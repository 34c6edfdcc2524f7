package com.teltavo.utils.cache;

/**
 * Asks the caches listening on a shared event bus to clear themselves.
 */
public interface CacheHandler {

    /**
     * Clears the cache of the given name.
     */
    void clearCache(String cacheName);

    /**
     * Clears every cache.
     */
    void clearAllCaches();

}
