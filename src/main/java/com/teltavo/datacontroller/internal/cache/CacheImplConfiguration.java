/*
 * Exposes one Ehcache cache's heap and disk entry limits and its current heap entry count.
 */
package com.teltavo.datacontroller.internal.cache;

import net.sf.ehcache.Ehcache;
import net.sf.ehcache.config.CacheConfiguration;

public class CacheImplConfiguration implements ICacheConfiguration {

    private final Ehcache cache;
    /**
     * Taken from the cache once; setters write into this configuration, so new limits apply to the
     * running cache.
     */
    private final CacheConfiguration cacheConfiguration;

    public CacheImplConfiguration(Ehcache ehcache) {
        cacheConfiguration = ehcache.getCacheConfiguration();
        cache = ehcache;
    }

    @Override
    public void setMaxElementsInMemory(long maxElementsInMemory) {
        cacheConfiguration.setMaxEntriesLocalHeap(maxElementsInMemory);
    }

    @Override
    public void setMaxElementsOnDisk(long maxElementsOnDisk) {
        cacheConfiguration.setMaxEntriesLocalDisk(maxElementsOnDisk);
    }

    @Override
    public long getMaxElementsInMemory() {
        return cacheConfiguration.getMaxEntriesLocalHeap();
    }

    @Override
    public long getMaxElementsOnDisk() {
        return cacheConfiguration.getMaxEntriesLocalDisk();
    }

    /**
     * Unlike the limit getters, this asks the cache itself for the number of entries now in
     * memory.
     */
    @Override
    public long getCurrentElementsOnMemory() {
        return cache.getMemoryStoreSize();
    }
}
