/*
 * Caches Country objects as one CachedSet held under a single key in the cache named "country",
 * using BaseObjectSetCache for locking and set upkeep. Single lookups and evictions by identifier
 * match countries on their two-letter ISO code through CountrySearchPredicate. The set accessor
 * returns the complete sorted set, or loads it through the closure when the set is not yet marked
 * complete.
 */
package com.teltavo.datacontroller.internal.cache.objectcache;

import com.teltavo.datacontroller.cache.CacheKey;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.EvictionClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveClosure;
import com.teltavo.datacontroller.internal.cache.objectcache.closure.RetrieveSortedSetClosure;
import com.teltavo.model.country.Country;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Set;
import java.util.SortedSet;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.Predicate;

/**
 * A cache for countries.
 */
@ThreadSafe
public final class CountryCache extends BaseObjectSetCache<Country>
{

  public CountryCache()
  {
    super("country");
  }
  
  public Country getCountry(CacheKey cacheKey, RetrieveClosure<Country> closure)
  {
    // The key's name is taken as the two-letter ISO code; a matching country in the set is
    // returned, otherwise the closure loads one unless the set is already marked complete.
    return getElement(cacheKey, closure, new CountrySearchPredicate(cacheKey.getName()));
  }
  
  public SortedSet<Country> getCountrySet(RetrieveSortedSetClosure<Country> closure)
  {
    return getSet(closure);
  }
  
  public void evictCountry(Country country, EvictionClosure closure)
  {
    this.evictElement(country, closure);
  }
  
  public void evictCountry(final String countryId, EvictionClosure closure)
  {
    // Only the first country whose code matches is removed, unlike the by-code method below, which
    // removes all matches.
    this.evictElement(new CountrySearchPredicate(countryId), closure);
  }
  
  /**
   * Remove the countries with the given ISO country codes from the cache.
   */
  public void evictCountriesByCountryCode(Set<String> isoCodes, EvictionClosure closure)
  {
		this.evictElements(new CountrySearchPredicate(isoCodes), closure);
	}
  
  public void evictCountries(Set<? extends Country> countries, EvictionClosure closure)
  {
    this.evictElements(countries, closure);
  }
  
	private static class CountrySearchPredicate implements Predicate
	{
		private final Collection<String> ids;
		
		public CountrySearchPredicate(String id)
		{
			this(Lists.newArrayList(id));
		}
		
		public CountrySearchPredicate(Collection<String> ids)
		{
			this.ids = ids;
		}
		
		@Override
		public boolean evaluate(Object object)
		{
			// The cast throws ClassCastException if the set ever holds something other than a
			// Country.
			Country country = (Country) object;
			return ids.contains(country.getIsoCountryCode2());
		}
	}
}
