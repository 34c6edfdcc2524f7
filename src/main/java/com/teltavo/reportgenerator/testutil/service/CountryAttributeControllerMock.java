/*
 * Serves country attributes to tests by forwarding every lookup and save to one
 * DataControllerDelegate, filled through the constructors or the save methods. Lookups work by
 * attribute, by name and date, by date range or by tag, and return whatever the delegate gives.
 * The only local logic wraps a single saved attribute in a list so that it shares the bulk save
 * path.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.country.CountryAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class CountryAttributeControllerMock extends DataControllerUnsupported
{

    /**
     * The only store in this mock; no other field holds country attribute data.
     */
    private final DataControllerDelegate<CountryAttribute<?>> delegate = new DataControllerDelegate<CountryAttribute<?>>();

    public CountryAttributeControllerMock()
    {
    }

    public CountryAttributeControllerMock(CountryAttribute<?>... countryAttribute)
    {
        // Turns the varargs into a list and defers to the collection constructor, so both
        // constructors seed the delegate the same way.
        this(Arrays.asList(countryAttribute));
    }

    public CountryAttributeControllerMock(Collection<CountryAttribute<?>> countryAttributes)
    {
        delegate.setIdentities(countryAttributes);
    }

    @Override
    public CountryAttribute<?> getCountryAttribute(CountryAttribute<?> name)
    {
        return delegate.getIdentity(name);
    }

    @Override
    public CountryAttribute<?> getCountryAttribute(String name, LocalDate date)
    {
        return delegate.getIdentity(name, date);
    }

    @Override
    public SortedSet<LocalDate> getCountryAttributeDates(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityDates(name, date1, date2);
    }

    @Override
    public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeaders(name, date1, date2);
    }

    @Override
    public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeadersForTag(tag, date1, date2);
    }

    @Override
    public SortedSet<String> getCountryAttributeNames()
    {
        return delegate.getIdentityNames();
    }

    @Override
    public SortedSet<String> getCountryAttributeNamesForTag(Tag tag)
    {
        return delegate.getIdentityNamesForTag(tag);
    }

    @Override
    public void saveCountryAttribute(CountryAttribute<?> countryAttribute)
    {
        // A one-element list lets a single attribute use the same setIdentities call as
        // saveCountryAttributes.
        List<CountryAttribute<?>> identities = new ArrayList<CountryAttribute<?>>();
        identities.add(countryAttribute);
        delegate.setIdentities(identities);
    }

    @Override
    public void saveCountryAttributes(Set<CountryAttribute<?>> countryAttributes)
    {
        delegate.setIdentities(countryAttributes);
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        // Returns a fixed constant, not anything derived from stored data.
        return "AXIOMAID";
    }
}
