package com.teltavo.datacontroller.internal.cache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.listener.OperationHandler;

import java.util.Set;

/**
 * A cache of values keyed by CacheKey. In CacheImpl a hit also depends on whether the stored key
 * covers all assets.
 */
public interface ICache<V> {
    /**
     * Puts an object into the cache.
     * @param key The unique object key to store.
     * @param value The object to store.
     */
    public void put(CacheKey key, V value);

    /**
     * Gets an object from the cache, using the wantedkey to retrieve
     * it based on the equals-method.
     *
     * @param wantedKey > the key to identify the stored value.
     * @return the stored value, if such value was found in the cache. If nothing was found
     * then null is returned.
     */
    public V get(CacheKey wantedKey);

    /**
     * Deletes the value under the given key.
     * @param key The key to delete.
     */
    public void delete(CacheKey key);

    /**
     * Deletes the values for the given keys.
     * @param keys The keys to delete.
     */
    public void delete(Set<CacheKey> keys);

    /**
     * Clears all cache content from the Cache
     */
    public void clear();

    /**
     * Returns the number of keys currently in the cache.
     * @return The number of keys that are currently in use.
     */
    public long getSize();

    /**
     * Returns the number of keys that currently have been stored on disk.
     * @return The number of objects that are stored on disk.
     */
    public long getDiskStoreSize();

    /**
     * Returns all keys that are currently in the cache, that are fulfilling the predicate requirements.
     * @param predicate > The condition to test every cache item against.
     * @return > Keys that are fulfilling predicate requirements.
     */
    public Set<CacheKey> get(CacheKeyPredicate predicate);

    /**
     * In CacheImpl the returned view changes the live cache's limits.
     */
    public ICacheConfiguration getCacheConfiguration();

    /**
     * Each call adds another handler; handlers receive only the value, not the key.
     */
    public void addPutOnCacheHandler(OperationHandler<V> operationHandler);

    public void addEvictionOnCacheHandler(OperationHandler<V> operationHandler);

    public void addExpiredOnCacheHandler(OperationHandler<V> operationHandler);

    public void addRemovedOnCacheHandler(OperationHandler<V> operationHandler);

    /**
     * The name the cache is looked up by in its cache manager.
     */
    String getName();
}
