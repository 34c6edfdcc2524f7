/*
 * Caches CountryAttribute values in the cache named "countryattribute", passing lookups to
 * BaseObjectCache.get and evictions to its key-based methods. Every single-attribute eviction ends
 * in the name-and-date overload, so an attribute and its own name and date select the same key.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.country.CountryAttribute;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * A cache for country attributes.
 */
@ThreadSafe
public final class CountryAttributeCache extends BaseObjectCache<CountryAttribute<?>>
{
  public CountryAttributeCache()
  {
    super("countryattribute");
  }
  
  public CountryAttribute<?> getCountryAttribute(CacheKey cacheKey, RetrieveClosure<CountryAttribute<?>> closure)
  {
    return this.get(cacheKey, closure);
  }
  
  public void evictCountryAttribute(String name, LocalDate date, EvictionClosure closure)
  {
    CacheKey key = CacheKey.create(name, date);
    this.evictElement(key, closure);
  }
  
  public void evictCountryAttribute(CountryAttribute<?> attribute, EvictionClosure closure)
  {
    // Only the attribute's name and date pick the entry; any other field of the attribute plays no
    // part in the eviction.
    this.evictCountryAttribute(attribute.getName(), attribute.getDate(), closure);
  }

  public void evictCountryAttributes(Set<CountryAttribute<?>> attributes, EvictionClosure closure)
  {
    this.evictElements(CacheKey.createKeys(attributes), closure);
  }
}
