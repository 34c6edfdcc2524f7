/*
 * Mirrors the methods of BaseObjectCache but stores nothing, so data always comes straight from
 * the caller's closures. Lookups return whatever the retrieve closure yields, evictions only run
 * the eviction closure, and clearing or resizing does nothing. No method here takes a lock, since
 * the only state is a final reference set in the constructor.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.ICache;
import com.teltavo.datacontroller.internal.cache.ICacheConfiguration;
import com.teltavo.datacontroller.internal.cache.listener.OperationHandler;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;

import java.util.Collection;
import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A no-op counterpart of {@link BaseObjectCache}: every lookup calls the closure directly.
 */
@ThreadSafe
public class DisabledObjectCache<V>
{
  private final ICache<V> cache;
  
  public DisabledObjectCache(String cacheName)
  {
    // getCache hands out this CacheMock, whose reads yield null or zero and whose writes are
    // ignored, so code going through getCache sees an empty cache.
    this.cache = new CacheMock<V>(cacheName);
  }

  protected ICache<V> getCache()
  {
    return this.cache;
  }
 
  protected V get(CacheKey cacheKey, RetrieveClosure<V> closure)
  {
    // Each call runs the closure without locking, so concurrent callers may load the same object
    // at the same time.
    return closure.retrieve();
  }
  
  public void clearCache()
  {}
  

  protected void evictElement(CacheKey key, EvictionClosure closure)
  {
    closure.execute();
  }
  
  protected void evictElements(Collection<CacheKey> keys, EvictionClosure closure)
  {
    closure.execute();
  }

  protected void evictElements(CacheKeyPredicate predicate, EvictionClosure closure)
  {
    closure.execute();
  }
  
  public void adjustElementsInMemory(int percent)
  {}
  
  private static final class CacheMock<V> implements ICache<V>
  {
    private final String name;
    
    public CacheMock(String cacheName)
    {
      this.name = cacheName;
    }
    
    @Override
    public void put(CacheKey key, V value)
    {}
    
    @Override
    public V get(CacheKey key)
    {
      return null;
    }
    
    @Override
    public void delete(CacheKey key)
    {}

    @Override
    public void delete(Set<CacheKey> key)
    {}

    @Override
    public void clear()
    {}


    @Override
    public long getSize()
    {
      return 0;
    }
    
    @Override
    public Set<CacheKey> get(CacheKeyPredicate condition)
    {
      // Returns null rather than an empty set; getCacheConfiguration below likewise returns null.
      return null;
    }

    @Override
    public long getDiskStoreSize()
    {
      return 0;
    }

    @Override
    public ICacheConfiguration getCacheConfiguration()
    {
      return null;
    }

    @Override
    public void addPutOnCacheHandler(OperationHandler<V> operationHandler)
    {  }

    @Override
    public void addEvictionOnCacheHandler(OperationHandler<V> operationHandler)
    {  }

    @Override
    public void addExpiredOnCacheHandler(OperationHandler<V> operationHandler)
    {  }

    @Override
    public void addRemovedOnCacheHandler(OperationHandler<V> operationHandler)
    {  }

    @Override
    public String getName()
    {
      return name;
    }
  }
}
