/*
 * Caches FactorAttribute objects in the cache named "factorattribute", on top of BaseObjectCache.
 * Lookups go through the base get, exact evictions build a name-and-date key, and the name-only
 * eviction scans keys with a predicate that the base class applies under its instance lock.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.riskmodel.FactorAttribute;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * A cache for factor attributes.
 */
@ThreadSafe
public final class FactorAttributeCache extends BaseObjectCache<FactorAttribute>
{
  public FactorAttributeCache()
  {
    super("factorattribute");
  }
  
  public FactorAttribute getFactorAttribute(CacheKey key, RetrieveClosure<FactorAttribute> closure)
  {
    return this.get(key, closure);
  }
  
  public void evictFactorAttribute(String name, LocalDate date, EvictionClosure closure)
  {
    CacheKey key = CacheKey.create(name, date);
    this.evictElement(key, closure);
  }
  
  public void evictFactorAttribute(FactorAttribute factorAttribute, EvictionClosure closure)
  {
    // An attribute reaches its entry through its name and date only, the same key the overload
    // above builds.
    this.evictFactorAttribute(factorAttribute.getName(), factorAttribute.getDate(), closure);
  }
  
  /**
   * Matches on name alone, so every entry with this name is evicted, whatever its date.
   */
  public void evictFactorAttribute(final String name, EvictionClosure closure)
  {
    CacheKeyPredicate condition = new CacheKeyPredicate()
    {
      @Override
      public boolean evaluate(CacheKey key)
      {
        return key.getName().equals(name);
      }
    };
    // The base class collects the matching keys, deletes them and runs the closure in one locked
    // block, then logs the keys.
    this.evictElements(condition, closure);
  }
  
  public void evictFactorAttributes(Set<FactorAttribute> attributes, EvictionClosure closure)
  {
    this.evictElements(CacheKey.createKeys(attributes), closure);
  }
}
