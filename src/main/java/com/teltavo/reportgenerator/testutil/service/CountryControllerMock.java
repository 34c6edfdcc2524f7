/*
 * Keeps countries for tests in a sorted set and finds one by its two-letter ISO code.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.country.Country;
import com.google.common.collect.Sets;

import java.util.SortedSet;

public class CountryControllerMock extends DataControllerUnsupported
{
    /**
     * Package-private, and getCountrySet returns this set itself, so changes made through that
     * result or by tests in the same package alter the mock's store.
     */
    SortedSet<Country> countries = Sets.newTreeSet();

    @Override
    public SortedSet<Country> getCountrySet()
    {
        return countries;
    }

    @Override
    public void saveCountry(Country country)
    {
        countries.add(country);
    }

    @Override
    public Country getCountry(String countryCode2)
    {
        Country countryRequired = null;
        // The first country whose two-letter code equals countryCode2 is returned, and no match
        // gives null.
        for (Country currency : countries)
        {
            if (currency.getIsoCountryCode2().equals(countryCode2))
            {
                countryRequired = currency;
                break;
            }
        }
        
        return countryRequired;
    }
}
