/*
 * Looks up portfolios by CacheKey through the inherited get, which is handed a RetrieveClosure to
 * supply the value, and evicts them by portfolio, by name and date, by a set of portfolios, or by
 * name alone; each eviction call hands its EvictionClosure to the superclass along with the key,
 * keys or predicate.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.CacheKeyPredicate;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.model.account.AbstractPortfolio;

import java.util.Set;

import javax.annotation.concurrent.ThreadSafe;

import org.joda.time.LocalDate;

/**
 * A cache of portfolios
 *
 */
@ThreadSafe
public final class PortfolioCache extends DisabledObjectCache<AbstractPortfolio>
{
    public PortfolioCache()
    {
        super("portfolio");
    }
    
    /**
     * Whether a stored value is returned or the closure is called depends on the get inherited
     * from DisabledObjectCache.
     */
    public AbstractPortfolio getPortfolio(CacheKey cacheKey, RetrieveClosure<AbstractPortfolio> closure)
    {
        return get(cacheKey, closure);
    }
    
    public void evictPortfolio(AbstractPortfolio portfolio, EvictionClosure closure)
    {
        evictElement(CacheKey.create(portfolio), closure);
    }

    public void evictPortfolio(String name, LocalDate date, EvictionClosure closure)
    {
        evictElement(CacheKey.create(name, date), closure);
    }

    public void evictPortfolios(Set<? extends AbstractPortfolio> portfolios, EvictionClosure closure)
    {
        evictElements(CacheKey.createKeys(portfolios), closure);
    }

    public void evictPortfolios(final String name, EvictionClosure closure)
    {
        // The predicate matches every key with this name whatever its date, so all dated entries
        // of one portfolio are evicted in one call.
        CacheKeyPredicate predicate = new CacheKeyPredicate()
        {
            @Override
            public boolean evaluate(final CacheKey key)
            {
                return key.getName().equals(name);
            }
        };
        
        evictElements(predicate, closure);
    }
}
