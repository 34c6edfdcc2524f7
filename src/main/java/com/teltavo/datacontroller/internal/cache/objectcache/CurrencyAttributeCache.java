/*
 * Caches CurrencyAttribute objects in the cache named "currencyattribute", passing lookups to
 * BaseObjectCache.get and evictions to its key-based methods.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.currency.CurrencyAttribute;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * A cache for currency attributes.
 */
@ThreadSafe
public final class CurrencyAttributeCache extends BaseObjectCache<CurrencyAttribute>
{
  public CurrencyAttributeCache()
  {
    super("currencyattribute");
  }
  
  public CurrencyAttribute getCurrencyAttribute(CacheKey key, RetrieveClosure<CurrencyAttribute> closure)
  {
    return this.get(key, closure);
  }
  
  /**
   * Evicting by name and date removes only the entry under that exact key.
   */
  public void evictCurrencyAttribute(String name, LocalDate date, EvictionClosure closure)
  {
    this.evictElement(CacheKey.create(name, date), closure);
  }
  
  public void evictCurrencyAttribute(CurrencyAttribute currencyAttribute, EvictionClosure closure)
  {
    // The key for a single attribute comes from CacheKey.create on the object; a set goes through
    // CacheKey.createKeys, and all its keys are deleted before the closure runs once.
    this.evictElement(CacheKey.create(currencyAttribute), closure);
  }
  
  public void evictCurrencyAttributes(Set<? extends CurrencyAttribute> currencyAttributes, EvictionClosure closure)
  {
    this.evictElements(CacheKey.createKeys(currencyAttributes), closure);
  }
}
