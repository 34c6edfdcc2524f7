package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveWithRestrictSetClosure;
import com.teltavo.datacontroller.internal.cache.util.LogUtils;
import com.teltavo.datacontroller.internal.util.FactorRiskModelUtil;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModel;

import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A cache of factor risk models
 *
 */
@ThreadSafe
public final class FactorRiskModelCache extends BaseObjectCache<FactorRiskModel>
{
    private static final Logger LOG = Logger.getLogger(FactorRiskModelCache.class);
    private final AttributeCache attributeCache;

    /**
     * Registers this cache under the name "factorriskmodel" and keeps the attribute cache for
     * merging model attributes.
     */
    public FactorRiskModelCache(AttributeCache attributeCache)
    {
        super("factorriskmodel");
        this.attributeCache = attributeCache;
        addCacheHandlers(attributeCache);
    }

    private void addCacheHandlers(AttributeCache attributeCache)
    {
    }

    public FactorRiskModel getFactorRiskModel(CacheKey cacheKey, RetrieveClosure<FactorRiskModel> closure)
    {
        return get(cacheKey, closure);
    }

    public FactorRiskModel getFactorRiskModel(CacheKey cacheKey, @Nullable Set<Asset> restrictSet, RetrieveWithRestrictSetClosure<FactorRiskModel> closure)
    {
		// Slightly different from the place holder since:
        // 1. No asset restriction is OK. 
        // 2. When there is no asset restriction a lookup is done with no assets.
        //    This is because some code is using a wrapper that returns true for contains(X)
        // 3. When there is restriction, cache will return any cache element where cached asset 
        //    set contains all asset restriction set elements.
        //

    	// 1. 
		if(!cacheKey.containsAllAssets()) { // See if we have all assets first.
		// A key with only name and date holds a model loaded for all assets. If one exists, it
		// covers any restriction and is returned first.
		FactorRiskModel frm = getCache().get(CacheKey.create(cacheKey.getName(),cacheKey.getDate()));	
	        if(frm!=null) {
		     LOG.debug("Asked for "+(restrictSet == null ? "all" : restrictSet.size())+" assets, got all");
		     return frm;
		}
	    }

        // 2,3.
        FactorRiskModel frm = getCache().get(cacheKey);
            if (frm == null)
            {
                // Retrieval and put run under this instance's lock, so at most one retrieval runs
                // at a time across all keys of this cache.
                synchronized (this)
                {
			frm = closure.retrieve(restrictSet);
                        getCache().put(cacheKey, frm);
                }
                LogUtils.logObjectRetrievedFromDataController(LOG, frm);
            }
            // test as if it was a host set..
            else {
              Set<Asset> assetsInRiskModel = frm.getAllAssets();	
              // A null restriction counts as covered by any cached model. A non-null one must be
              // fully contained in the cached model's assets, or the full model is loaded instead.
              if(restrictSet != null && !assetsInRiskModel.containsAll(restrictSet)) {
			synchronized (this)
                	{
                        // The full model is stored under the name and date key, the one checked at
                        // the top, so later restricted requests are served from it. The restricted
                        // key keeps its old entry.
                        frm = closure.retrieve(null); // get all from data controller..
                        getCache().put(CacheKey.create(cacheKey.getName(),cacheKey.getDate()), frm);
			}
                	LogUtils.logObjectRetrievedFromDataController(LOG, frm);
			}
		else {
                	LogUtils.logObjectRetrievedFromCache(LOG, frm);
		/* cache hit */
		}
            }


 	return frm;
    }

    public void evictFactorRiskModel(FactorRiskModel factorRiskModel, EvictionClosure closure)
    {
        evictElement(CacheKey.createFromSomeAssets(factorRiskModel), closure);
    }

    public void evictFactorRiskModel(String name, LocalDate date, EvictionClosure closure)
    {
        evictElement(CacheKey.createFromSomeAssets(name, date), closure);
    }

    /**
     * Matches on name alone, so every entry with this name is evicted, whatever its date or asset
     * restriction.
     */
    public void evictFactorRiskModel(final String name, EvictionClosure closure)
    {
        CacheKeyPredicate condition = new CacheKeyPredicate()
        {
            @Override
            public boolean evaluate(CacheKey key)
            {
                return key.getName().equals(name);                
            }            
        };
        evictElements(condition, closure);
    }

    public void evictFactorRiskModels(Set<? extends FactorRiskModel> factorRiskModels, EvictionClosure closure)
    {
        evictElements(CacheKey.createKeys(factorRiskModels), closure);
    }

    private void cacheAttributes(FactorRiskModel riskModel)
    {
        Set<Attribute<?>> attributes = FactorRiskModelUtil.getAllAttributes(riskModel);
        attributeCache.mergeAssetsValuesWithCache(attributes);
    }    
}
