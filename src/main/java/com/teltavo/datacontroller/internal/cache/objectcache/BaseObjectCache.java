package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheImpl;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.ICache;
import com.teltavo.datacontroller.internal.cache.ICacheConfiguration;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.util.LogUtils;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.log4j.Logger;

/**
 * A wrapper over {@link CacheImpl} which defines the basic contract to access and maintain cached objects.
 * 
 * This base class is thread safe, and offers:
 *  - method to retrieve an object, using a caller-provided closure if the object is not yet in cache.
 *    This method ensures that at most one caller at a time will execute the closure if the object is not yet in cache.
 *  - various methods to remove an object from the cache.
 */
@ThreadSafe
public class BaseObjectCache<V>
{
  private static final Logger LOG = Logger.getLogger(BaseObjectCache.class);
 
  private final ICache<V> cache;
  
  public BaseObjectCache(String cacheName)
  {
    // The store is obtained through CacheImpl.getInstance by name, and every operation here goes
    // through it.
    this.cache = CacheImpl.getInstance(cacheName);
  }

  protected ICache<V> getCache()
  {
    return this.cache;
  }
 
  /**
   * Returns the entry for cacheKey, or runs the closure and caches its result. Whatever the
   * closure returns, null included, is put under cacheKey.
   */
  protected V get(CacheKey cacheKey, RetrieveClosure<V> closure)
  {
    // If the data is in cache, return it
    V cachedObject = this.getCache().get(cacheKey);
    
    if (cachedObject == null)
    {
      // The object is not in the cache and must be retrieved. 
      // Adding a synchronization block here to make sure that only one caller at a time
      // calls the closure and loads the object. 
      synchronized (this)
      {
        cachedObject = closure.retrieve();
        this.getCache().put(cacheKey, cachedObject);
      }

      LogUtils.logObjectRetrievedFromDataController(LOG, cachedObject);
    }
    else
    {
      LogUtils.logObjectRetrievedFromCache(LOG, cachedObject);
    }
    return cachedObject;
  }
  
  public void clearCache()
  {
	  this.getCache().clear();
  }
  

  protected void evictElement(CacheKey key, EvictionClosure closure)
  {
    // Eviction holds the same lock as retrieval, so no closure-driven load can run between the
    // delete and the eviction closure.
    synchronized (this)
    {
      this.getCache().delete(key);
      closure.execute();
    }
    
    LogUtils.logObjectEvictedFromCache(LOG, key);
  }
  
  protected void evictElements(Collection<CacheKey> keys, EvictionClosure closure)
  {
    synchronized (this)
    {
      for(CacheKey key : keys)
        this.getCache().delete(key);
      
      closure.execute();
    }
    
    LogUtils.logObjectKeySetEvictedFromCache(LOG, keys);
  }

  protected void evictElements(CacheKeyPredicate predicate, EvictionClosure closure)
  {
    Set<CacheKey> keysToDelete;
    
    // Matching keys are collected and deleted in one locked block, so the set logged afterwards is
    // the set that was removed.
    synchronized (this)
    {
      keysToDelete = this.getCache().get(predicate);
      this.getCache().delete(keysToDelete);
      closure.execute();
    }
    
    LogUtils.logObjectKeySetEvictedFromCache(LOG, keysToDelete);
  }
  
  @SuppressWarnings("WeakerAccess")
  @edu.umd.cs.findbugs.annotations.SuppressWarnings
  public void adjustElementsInMemory(int percent)
  {
    // Invoke a full GC before reading the memory statistics.
    System.gc();
    
    ICacheConfiguration cacheConfiguration = cache.getCacheConfiguration();
    long maxInMemory = cacheConfiguration.getMaxElementsInMemory();
    long sizeInMemory = cacheConfiguration.getCurrentElementsOnMemory();
    
    // Compute and set the new maximal size.
    int newValue = (int) (sizeInMemory + sizeInMemory * percent / 100);
    
    // Logging
    LOG.info("[" + cache.getName() + "] Count in memory is : " +
        sizeInMemory + ", adjusting elements count from " + maxInMemory + " to " + newValue);
    
    // Do it.
    cacheConfiguration.setMaxElementsInMemory(newValue);
  }
}
