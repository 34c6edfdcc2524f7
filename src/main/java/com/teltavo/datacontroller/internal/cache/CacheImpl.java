/*
 * Wraps one named Ehcache cache behind ICache, storing values under CacheKey keys. The constructor
 * deletes the cache-on-disk folder through CacheFileManagement, at most once per class loader. It
 * then obtains a CacheManager from the shared CacheConfig and registers JMX beans once. A
 * default-configured cache is added only if the manager has none under that name. Every operation
 * finds the cache by name through getCache, and mutating operations synchronize on the instance.
 */
package com.teltavo.datacontroller.internal.cache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.configuration.CacheConfig;
import com.teltavo.datacontroller.internal.cache.listener.OperationHandler;
import com.google.common.collect.Sets;

import java.lang.management.ManagementFactory;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.concurrent.ThreadSafe;
import javax.management.MBeanServer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.event.CacheEventListenerAdapter;
import net.sf.ehcache.management.ManagementService;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * A class to represent and handle an Ehcache cache. It allows to perform basic operations on the cache.
 * <p>
 * Note: This Cache Implementation will only manage one cache.
 * <br>Operations that modify or read the cache synchronize on this instance, so threads working on the same cache
 * wait for each other.
 * @param <V>
 */
@ThreadSafe
public final class CacheImpl<V> implements ICache<V> {

    /**
     * Defaults for the shorter getInstance overloads: null values are dropped, a TTL and TTI of 0
     * mean Ehcache entries never expire by time, and 500 caps heap entries.
     */
    private static final boolean DEFAULT_PUT_NULL_IN_CACHE = false;
    private static final int DEFAULT_TTI = 0;
    private static final int DEFAULT_TTL = 0;
    private static final int DEFAULT_MAX_ELEMENTS = 500;

    static final Logger LOG = Logger.getLogger(CacheImpl.class);

    private static final Lock MBEAN_LOCK = new ReentrantLock();
    /**
     * Guarded by MBEAN_LOCK and shared by all instances, so only the first constructor run
     * registers beans.
     */
    private static boolean mBeanSet = false;

    private static final Lock DELETE_FILES_LOCK = new ReentrantLock();
    /**
     * Set before the delete attempt, so a failed delete is logged but never retried by later
     * instances; guarded by DELETE_FILES_LOCK.
     */
    private static boolean cacheOnDiskfilesDeleted = false;

    /**
     * Only the name is kept, not the Ehcache object; getCache resolves it on each call.
     */
    private final String cacheName;
    private final CacheManager cacheManager;
    private final boolean allowNullValuesInCache;

    private CacheImpl(String cacheName, int timeToLiveSeconds, int timeToIdleSeconds, int maxElements,
            boolean allowNullValuesInCache) {
        this.allowNullValuesInCache = allowNullValuesInCache;
        CacheConfig config = CacheConfig.getInstance();

        this.cacheName = cacheName;
        Configuration ehCacheConfiguration = config.getEhCacheConfiguration();
        // clean previous cache-on-disk files if needed.
        deleteCacheFilesIfNeeded(ehCacheConfiguration.getDiskStoreConfiguration().getPath());

        // Created only after the old cache-on-disk folder was deleted, so the manager does not
        // open a disk store on stale files.
        cacheManager = CacheManager.create(ehCacheConfiguration);
        setMBeanIfNeeded();//enable mbeans for monitoring /statistics

        // A cache already in the manager, from the configuration file or an earlier instance, wins;
        // the time and size arguments are then ignored.
        if (cacheIsNotConfigured()) {// if not configured using the configuration file then we build a cache using default settings
            Cache cache = getCacheWithDefaultConfig(timeToLiveSeconds, timeToIdleSeconds, maxElements);
            LOG.warn("[" + cacheName + "] isn't configured in configuration file. It will be created using default values.");
            cacheManager.addCache(cache); // we add the created cache to the cache manager
        }
        else {
            LOG.info("[" + cacheName + "] already exists (configuration file or earlier instance); the given time and size settings are not applied.");
        }

        // Called only once the cache is registered in the manager, so any lookup through this
        // instance finds it.
        config.setUserMemoryPreferences(this);// user related changes to the default configuration are performed here
    }

    public static <V> CacheImpl<V> getInstance(String cacheName, int timeToLiveSeconds, int timeToIdleSeconds,
            int maxElements, boolean putNullInCache) {
        return new CacheImpl<V>(cacheName, timeToLiveSeconds, timeToIdleSeconds, maxElements, putNullInCache);
    }

    public static <V> CacheImpl<V> getInstance(String cacheName, int maxElements) {
        return getInstance(cacheName, DEFAULT_TTL, DEFAULT_TTI, maxElements, DEFAULT_PUT_NULL_IN_CACHE);
    }

    /**
     * Example: getInstance("x") behaves as getInstance("x", 0, 0, 500, false).
     */
    public static <V> CacheImpl<V> getInstance(String name) {
        return getInstance(name, DEFAULT_MAX_ELEMENTS);
    }

    private boolean cacheIsNotConfigured() {
        return getCache() == null;
    }

    private Cache getCacheWithDefaultConfig(int timeToLiveSeconds, int timeToIdleSeconds, int maxElements) {
        // The heap holds up to maxElements entries with least-frequently-used eviction. Extra
        // entries overflow to a disk store that is not kept across restarts. Statistics are on, so
        // clear() has counts to reset.
        Cache cache = new Cache(new CacheConfiguration(cacheName, maxElements) //on heap elements
                .memoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LFU).timeToLiveSeconds(timeToLiveSeconds)
                .timeToIdleSeconds(timeToIdleSeconds).diskPersistent(false).overflowToDisk(true).overflowToOffHeap(false)
                .statistics(true));
        return cache;
    }

    private void setMBeanIfNeeded() {
        MBEAN_LOCK.lock(); // race protection
        try {
            // The flag is set before registering, so the beans are tied to the first instance's
            // cacheManager even if registration throws.
            if (!mBeanSet) {
                mBeanSet = true;
                MBeanServer mBeanServer = ManagementFactory.getPlatformMBeanServer();
                ManagementService.registerMBeans(cacheManager, mBeanServer, true, true, true, true, true);
            }
        }
        finally {
            MBEAN_LOCK.unlock();
        }
    }

    private void deleteCacheFilesIfNeeded(String diskStoreFolderPath) {
        DELETE_FILES_LOCK.lock(); // race protection
        try {
            if (!cacheOnDiskfilesDeleted) // we delete the cache-on-disk file only once
            {
                cacheOnDiskfilesDeleted = true;
                // Deletes only a folder CacheFileManagement has already established and does
                // nothing otherwise; diskStoreFolderPath serves only the error message.
                CacheFileManagement.deleteCacheDiskStore();
            }
        }
        catch (Throwable t) {
            // Any failure, including IOException for a path that is not a directory, is only
            // logged, so construction continues.
            LOG.error("Could not delete cache-on-disk files in '" + diskStoreFolderPath + "'.", t);
        }
        finally {
            DELETE_FILES_LOCK.unlock();
        }
    }

    @Override
    public void put(CacheKey key, V value) {
        // With nulls disallowed, a null value is skipped and any existing entry for the key stays.
        if (allowNullValuesInCache) {
            putElement(key, value);
        }
        else if (value != null) {
            putElement(key, value);
        }
    }

    private void putElement(CacheKey key, V value) {
        // A null key is only reported with a stack trace; the put is still attempted.
        if (key == null) {
            LOG.error("Trying to put value '" + value + "' into the cache with a null key!!");
            new Exception().printStackTrace();
        }
        synchronized (this) {
            // Removing first makes every write a fresh insert. Replacing an existing key therefore
            // reaches removed handlers and then put handlers, both under one lock.
            getCache().remove(key);
            getCache().put(new Element(key, value));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public V get(CacheKey wantedKey) {
        if (wantedKey == null) {
            LOG.error("CacheImpl.get() was called with wantedKey = 'null'");
        }

        CacheKey currentKey;
        Element existingValueEhcacheElement;
        // Element and stored key are read together under the lock; the stored key can differ from
        // wantedKey in containsAllAssets while still being equal.
        synchronized (this) {
            existingValueEhcacheElement = getCache().get(wantedKey);
            currentKey = (existingValueEhcacheElement == null ? null : (CacheKey) existingValueEhcacheElement.getKey());
        }

        // Example: a stored key without all assets and a wanted key with all assets give null, so
        // the caller sees a miss. The reverse case returns the value.
        if (existingValueEhcacheElement != null) {
            //            EhcacheElement hit
            if (currentKey.containsAllAssets() || !wantedKey.containsAllAssets()) {
                //                get() needs to return a value if: [wantedAll && cachedAll] || [!wantedAll]
                return (V) existingValueEhcacheElement.getObjectValue();
            }
        }

        return null;//EhcacheElement miss
    }

    @Override
    public void delete(CacheKey key) {
        synchronized (this) {
            getCache().remove(key);
        }
    }

    @Override
    public void delete(Set<CacheKey> keys) {
        synchronized (this) {
            for (CacheKey key : keys) {
                getCache().remove(key);
            }
        }
    }

    @Override
    public void clear() {
        synchronized (this) {
            // Statistics are reset with the content, so hit and miss counts restart from zero.
            getCache().removeAll();
            getCache().getStatistics().clearStatistics();
        }
    }

    /**
     * Returns null when no cache is registered under the name, which cacheIsNotConfigured relies
     * on.
     */
    private Ehcache getCache() {
        return cacheManager.getEhcache(cacheName);
    }

    @Override
    public long getSize() {
        return getCache().getSize();
    }

    @Override
    public long getDiskStoreSize() {
        return getCache().getDiskStoreSize();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Set<CacheKey> get(CacheKeyPredicate predicate) {
        // Filters a snapshot of the keys without the instance lock;
        // CacheKeyPredicate.evaluate(Object) casts each key to CacheKey.
        List<CacheKey> keys = getCache().getKeys();
        return Sets.newHashSet(CollectionUtils.select(keys, predicate));
    }

    @Override
    public ICacheConfiguration getCacheConfiguration() {
        // Each call returns a new wrapper whose setters change the cache's own configuration.
        return new CacheImplConfiguration(getCache());
    }

    @Override
    public String getName() {
        return cacheName;
    }

    @Override
    public void addPutOnCacheHandler(final OperationHandler<V> operationHandler) {
        // Each call adds another listener that is never removed, so registering a handler twice
        // calls it twice; handlers get only the value, never the key.
        getCache().getCacheEventNotificationService().registerListener(new CacheEventListenerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public void notifyElementPut(Ehcache cache, Element element) {
                operationHandler.handle((V) element.getValue());
            }
        });
    }

    @Override
    public void addEvictionOnCacheHandler(final OperationHandler<V> operationHandler) {
        getCache().getCacheEventNotificationService().registerListener(new CacheEventListenerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public void notifyElementEvicted(Ehcache cache, Element element) {
                operationHandler.handle((V) element.getValue());
            }
        });
    }

    @Override
    public void addExpiredOnCacheHandler(final OperationHandler<V> operationHandler) {
        getCache().getCacheEventNotificationService().registerListener(new CacheEventListenerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public void notifyElementExpired(Ehcache cache, Element element) {
                operationHandler.handle((V) element.getValue());
            }
        });
    }

    @Override
    public void addRemovedOnCacheHandler(final OperationHandler<V> operationHandler) {
        // Also fires for the remove in putElement, so replacing an existing key passes the old
        // value here.
        getCache().getCacheEventNotificationService().registerListener(new CacheEventListenerAdapter() {
            @SuppressWarnings("unchecked")
            @Override
            public void notifyElementRemoved(Ehcache cache, Element element) {
                operationHandler.handle((V) element.getValue());
            }
        });
    }
}
