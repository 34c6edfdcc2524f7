/*
 * Caches ClassificationScheme objects in the cache named "classificationscheme", passing lookups
 * to BaseObjectCache.get and evictions to its key-based methods. Scheme, name-and-date and set
 * evictions build exact keys, while the name-only eviction scans the keys with a predicate.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * A cache for classification schemes.
 */
@ThreadSafe
public class ClassificationSchemeCache extends BaseObjectCache<ClassificationScheme>
{
  public ClassificationSchemeCache()
  {
    super("classificationscheme");
  }
  
  public ClassificationScheme getClassificationScheme(CacheKey cacheKey, RetrieveClosure<ClassificationScheme> closure)
  {
    return this.get(cacheKey, closure);
  }

  public void evictClassificationScheme(ClassificationScheme classificationScheme, EvictionClosure closure)
  {
    this.evictElement(CacheKey.create(classificationScheme), closure);
  }
  
  public void evictClassificationScheme(String name, LocalDate date, EvictionClosure closure)
  {
    this.evictElement(CacheKey.create(name, date), closure);
  }
  
  /**
   * Removes every key whose name equals the given name, whatever its date; the base class collects
   * those keys, deletes them and runs the closure while holding the instance lock.
   */
  public void evictClassificationScheme(final String name, EvictionClosure closure)
  {
    CacheKeyPredicate condition = new CacheKeyPredicate()
    {
      @Override
      public boolean evaluate(CacheKey key)
      {
        return key.getName().equals(name);
      }
    };
    
    this.evictElements(condition, closure);
  }

  public void evictClassificationSchemes(Set<? extends ClassificationScheme> classificationSchemes, EvictionClosure closure)
  {
    // CacheKey.createKeys builds one key per scheme, and all are deleted before the closure runs
    // once.
    this.evictElements(CacheKey.createKeys(classificationSchemes), closure);
  }
}
