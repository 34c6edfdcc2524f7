/*
 * Caches Classification objects in the cache named "classification", on top of BaseObjectCache's
 * locking and eviction methods. The restricted lookup first checks the entry stored under the
 * name-and-date key, which is where a load made without a restriction set is kept, and only then
 * the caller's own key. On a miss, or when the cached assets fall short of the requested set, the
 * closure loads data while holding the instance lock that the base class evictions also take.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.util.LogUtils;
import com.teltavo.datacontroller.internal.util.ClassificationUtil;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A cache for classifications.
 */
@ThreadSafe
public final class ClassificationCache extends BaseObjectCache<Classification>
{
  private static final Logger LOG = Logger.getLogger(ClassificationCache.class);
  private final AttributeCache attributeCache;
  
  public ClassificationCache(AttributeCache attributeCache)
  {
    super("classification");
    addCacheHandlers(attributeCache);
    this.attributeCache = attributeCache;
  }

  private void addCacheHandlers(AttributeCache attributeCache)
  {
  }
  
  public Classification getClassification(CacheKey cacheKey, RetrieveClosure<Classification> closure)
  {
    return this.get(cacheKey, closure);
  }
  
  public Classification getClassification(CacheKey cacheKey, @Nullable Set<Asset> restrictSet, final RetrieveWithRestrictSetClosure<Classification> closure)
  {
  	// When the key does not cover all assets, an entry stored under name and date alone is
  	// returned whatever restrictSet holds.
  	if(!cacheKey.containsAllAssets())
  	{
    	Classification classification = this.getCache().get(CacheKey.create(cacheKey.getName(), cacheKey.getDate()));
   	    if(classification != null)
   	    {
   	    	LOG.debug("Asked for "+(restrictSet == null ? "all" : restrictSet.size())+" assets, got all");
   	    	return classification;
   	    }
  	}
    
    Classification classification = this.getCache().get(cacheKey);
    
  	// The classification is not in the cache and needs to be loaded.
    if (classification == null)
    {
      // The closure gets restrictSet so it may load just those assets, and the result is stored
      // under the caller's key.
      synchronized (this)
      {
        classification = closure.retrieve(restrictSet);
        this.getCache().put(cacheKey, classification);
      }
      
      LogUtils.logObjectRetrievedFromDataController(LOG, classification);
    }
    else
    {
      // The classification is in the cache - but were all the requested assets loaded?
      Set<Asset> assetsInClassification = ClassificationUtil.getAllAssets(classification);
      // A null restrictSet is satisfied by any cached entry; otherwise, for example, an entry
      // holding assets A and B asked for A and C fails containsAll and triggers a reload.
      if (restrictSet != null && !assetsInClassification.containsAll(restrictSet))
      {
        synchronized (this)
        {
          // Passing null asks the closure for every asset, and the result goes under the
          // name-and-date key, so the check at the top of this method answers later requests for
          // this name and date.
          classification = closure.retrieve(null);
          this.getCache().put(CacheKey.create(cacheKey.getName(),cacheKey.getDate()), classification);
        }
        
        LogUtils.logObjectRetrievedFromDataController(LOG, classification);
      }
    }
    
   	LogUtils.logObjectRetrievedFromCache(LOG, classification);
    return classification;
  }
  
  public void evictClassification(Classification classification, EvictionClosure closure)
  {
    this.evictElement(CacheKey.createFromSomeAssets(classification), closure);
  }
  
  public void evictClassification(String name, LocalDate date, EvictionClosure closure)
  {
    this.evictElement(CacheKey.createFromSomeAssets(name, date), closure);
  }
  
  /**
   * Delete classifications from the cache.
   */
  public void evictClassifications(Set<? extends Classification> classifications, EvictionClosure closure)
  {
    this.evictElements(CacheKey.createKeys(classifications), closure);
  }

  public void evictClassifications(final String name, EvictionClosure closure)
  {
    // Matches on name only, so every entry with this name is deleted, whatever its date or assets.
    CacheKeyPredicate predicate = new CacheKeyPredicate()
    {
      @Override
      public boolean evaluate(CacheKey key)
      {
        return key.getName().equals(name);
      }
    };
    
    this.evictElements(predicate, closure);
  }

  private void cacheAttributes(Classification classification)
  {
      // Merge the attributes of the classification into the attribute cache
    Set<Attribute<?>> attributes = ClassificationUtil.getAllAttributes(classification);
    attributeCache.mergeAssetsValuesWithCache(attributes);
  }
}
