/*
 * Caches `Country` objects in a concurrent map bounded to 100 entries, keyed by the exact code
 * string. `getCountry` returns the cached object when present. Otherwise it builds and stores a
 * new one.
 */
package com.teltavo.model.country;

import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.util.Map;

public final class CountryFactory {

    private final static int                     CACHE_SIZE   = 100;

    private static Map<String, Country> countryCache = new ConcurrentLinkedHashMap.Builder<String, Country>()
                                                              .maximumWeightedCapacity(CACHE_SIZE)
                                                              .build();

    private CountryFactory() {
    }

    public static Country getCountry(String isoCountryCode, String mnemonicCountryCode, String countryName, Double gmtOffset) {

        // The lookup is case-sensitive, so "us" and "US" get separate entries even though those
        // countries compare equal. On a hit, the other arguments are ignored.
        Country country = countryCache.get(isoCountryCode);
        if (country == null) {
            country = new Country(isoCountryCode, mnemonicCountryCode, countryName, gmtOffset);

            countryCache.put(isoCountryCode, country);
        }
        return country;
    }

    public static boolean isoCountryCodeExists(String isoCountryCode) {
        // Reports only what the cache holds now. A code that was never requested, or was evicted,
        // gives false.
        return countryCache.get(isoCountryCode) != null;
    }
    
    public static void clear() {
        countryCache.clear();
    }

}
