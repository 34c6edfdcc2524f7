package com.teltavo.model.currency;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Map;

/**
 * <p>
 * A static factory for instantiating <code>Currency</code> objects. This factory caches frequently-used
 * <code>Currency</code> objects for speedier access. The cache holds up to 1000 entries.
 * </p>
 *
 */
public final class CurrencyFactory {
    
    private final static int CACHE_SIZE = 1000; 
    
    /**
     * At most 1000 entries are kept, with old ones evicted. Once a code is evicted,
     * currencyCodeExists returns false and getCurrency builds a new instance, distinct from ones
     * handed out earlier.
     */
    private static Map<String, Currency> currencyCache = new ConcurrentLinkedHashMap.Builder<String, Currency>().maximumWeightedCapacity( CACHE_SIZE ).build(); 
    
    
    private CurrencyFactory() { }
    
    
    /**
     * <p>
     * A static factory for retrieving <code>Currency</code> objects. If the specified 
     * currency code already exists, this method retrieves the existing <code>Currency</code>
     * object. If not, it creates a new currency, then caches it. 
     * </p>
     * @param isoCode The currency's ISO 3-character code
     * @param description The currency's description (e.g., U.S. Dollar) 
     * @return A <code>Currency</code> object
     */
    public static Currency getCurrency( String isoCode, String description ) {
	
        // On a cache hit the description argument is ignored. Keys are matched as exact,
        // case-sensitive strings.
        Currency currency = currencyCache.get( isoCode );
		if( currency == null ) {
		    currency = new Currency( isoCode, description );
		    currencyCache.put( isoCode, currency );
		}

		return currency;
    }


    /**
     * <p>
     * Determines if the specified currency code exists.
     * </p>
     * @param isoCode The currency's ISO 3-character code
     * @return true, if the currency exists, else false
     */
    public static boolean currencyCodeExists( String isoCode ) {
    	// Reports only codes currently in the cache, not whether a code is a valid ISO code.
    	return currencyCache.get( isoCode ) != null;
    }
    
    
    /**
     * <p>
     * Clears the currency cache.
     * </p>
     */
    public static void clear() {
    	// After clearing, getCurrency returns new instances, not the ones handed out before.
    	currencyCache.clear();
    }
}
