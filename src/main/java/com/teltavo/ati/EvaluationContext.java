/*
 * Evaluates analytics for one run and caches each result per analytic together with the helper it
 * was computed with. A later evaluate reuses the cached value only if the new helper is covered by
 * the stored one. Only cache misses are priced by the PriceChecker, so the budget counts real
 * evaluations only. Analytics are HashMap keys, so their equals and hashCode decide what counts as
 * the same analytic.
 */
package com.teltavo.ati;

import com.teltavo.ati.analytics.Analytic;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

public class EvaluationContext {
    /**
     * Sentinel stored as the helper for entries added by addToCache. It is compared by identity.
     */
    private static final Object CACHE_CLIP = new Object();
    
    private final Map<Analytic<?, ?>, CacheValue<?>> cache = Maps.newHashMap();
    private final AnalyticsContext baseContext;
    private final PriceChecker pricer;

    public EvaluationContext(AnalyticsContext baseContext, PriceChecker pricer) {
        this.baseContext = Preconditions.checkNotNull(baseContext);
        this.pricer = Preconditions.checkNotNull(pricer);
    }
    
    public EvaluationContext(AnalyticsContext baseContext) {
        this(baseContext, new PriceChecker(AnalyticPricer.NO_COST));
    }
    
    public AnalyticsContext getBaseContext(){
    	return baseContext;
    }
    
    
    /**
     * A clipped entry matches any helper that is not a Set, but never a Set helper.
     */
    public <V, C> void addToCache(Analytic<V, C> analytic, V value) {
        this.cache.put(analytic, new CacheValue<V>(value, CACHE_CLIP));
    }

    public <V, C> V evaluate(Analytic<V, C> analytic, C helper) {
        V result = this.getResultFromCache(analytic, helper);
        // A cached null cannot be told apart from a miss, so analytics that return null are priced
        // and evaluated again on every call.
        if (result != null) {
            return result;
        }
        
        this.pricer.checkPrice(analytic, baseContext);
        V val = analytic.evaluate(this, helper);
        // Each analytic holds a single entry, so this replaces whatever was cached for it,
        // whatever helper that entry had.
        this.cache.put(analytic, new CacheValue<V>(val, helper));
        return val;
    }

    @SuppressWarnings("unchecked")
    private <V, C> V getResultFromCache(Analytic<V, C> analytic, C helper) {
        if (!this.cache.containsKey(analytic)) {
            return null;
        }
        
        if (helper instanceof Set<?>) {
            return this.getResultFromCacheWithRestrictedSet(analytic, (Set<?>)helper);
        } else {
            CacheValue<V> cacheValue = (CacheValue<V>)this.cache.get(analytic);

            V cachedResult = null;
            // Outside the Set case, a hit needs the clip sentinel, both helpers null, or helpers
            // that are equal.
            boolean isClippedToCached = cacheValue.helper == CACHE_CLIP;
            boolean isBothNull = (helper == null && cacheValue.helper == null);
            boolean isEqual = isBothNull || (helper != null && helper.equals(cacheValue.helper));
            if (isClippedToCached || isEqual) {                    
                cachedResult = cacheValue.value;
            }
            return cachedResult;    
        }
        
    }
    
    /**
     * A cached null set stands for an unrestricted result and covers any request. A cached set
     * covers a request only if it contains all of it. Example: cached {A,B,C} serves {A,B} but not
     * {A,D}, and not a null request.
     */
    private <V, C> V getResultFromCacheWithRestrictedSet(Analytic<V, C> analytic, Set<?> helper) {
        @SuppressWarnings("unchecked")
        CacheValue<V> cachedValue = (CacheValue<V>)this.cache.get(analytic);
        V cachedResult = cachedValue.value;
        if (cachedValue.helper == CACHE_CLIP) {
            return null;
        }
        Set<?> cachedHelper = (Set<?>)cachedValue.helper;

        if (cachedHelper == null) {
            return cachedResult;
        }

        if (helper == null || !cachedHelper.containsAll(helper)) {
            return null;
        } else {
            return cachedResult;
        }
    }
    
    private class CacheValue<V> {
        final V value;
        final Object helper;

        public CacheValue(V value, Object helper) {
            this.value = value;
            this.helper = helper;
        }
    }
}
