/*
 * Caches Currency objects as one CachedSet under a single key in the cache named "currency", built
 * on BaseObjectSetCache. Lookups and single evictions by identifier use CurrencySearchPredicate,
 * which compares each currency's ID with the given string.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.model.currency.Currency;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.Predicate;

/**
 * A cache for currencies.
 */
@ThreadSafe
public final class CurrencyCache extends BaseObjectSetCache<Currency>
{

  public CurrencyCache()
  {
    super("currency");
  }
  
  public Currency getCurrency(CacheKey cacheKey, RetrieveClosure<Currency> closure)
  {
    // The key's name serves as the currency ID to search for; the closure runs only when no
    // element matches and the set is not marked complete.
    return getElement(cacheKey, closure, new CurrencySearchPredicate(cacheKey.getName()));
  }
  
  public SortedSet<Currency> getCurrencySet(RetrieveSortedSetClosure<Currency> closure)
  {
    return getSet(closure);
  }
  
  public void evictCurrency(Currency currency, EvictionClosure closure)
  {
    this.evictElement(currency, closure);
  }
  
  public void evictCurrency(final String currencyId, EvictionClosure closure)
  {
    // Removes only the first matching currency, found and deleted under the instance lock before
    // the closure runs.
    this.evictElement(new CurrencySearchPredicate(currencyId), closure);
  }
  
  public void evictCurrencies(Set<? extends Currency> currencies, EvictionClosure closure)
  {
    this.evictElements(currencies, closure);
  }
  
	private static class CurrencySearchPredicate implements Predicate
	{
		private final String id;
		
		public CurrencySearchPredicate(String id)
		{
			this.id = id;
		}
		
		@Override
		public boolean evaluate(Object object)
		{
			Currency currency = (Currency) object;
			return currency.getID().equals(id);
		}
	}
}
