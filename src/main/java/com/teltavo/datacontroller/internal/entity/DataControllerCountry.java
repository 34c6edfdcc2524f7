/*
 * Manages countries keyed by ISO country code through the injected CountryManager, checking
 * arguments for null before each lookup, save or delete. Saves and deletes pass the user name and
 * active-transaction flag from the inherited context, while the lookup and the full listing pass
 * neither. Deleting one code and deleting a set of codes both call the manager's delete, and the
 * overload is chosen by argument type.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerCountry;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.CountryManager;
import com.teltavo.model.country.Country;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

public final class DataControllerCountry extends AbstractDataController implements IDataControllerCountry
{
    /**
     * Set once by the injected constructor and used by every method below.
     */
    private final CountryManager mgr;

    @Inject
    private DataControllerCountry(CountryManager mgr)
    {
        this.mgr = mgr;
    }

    @Override
    public void clearCaches()
    {
        // Cache clearing is handed to the manager, because this class keeps no cache in its own
        // fields.
        mgr.clearCaches();
    }

    @Override
    public Country getCountry(String isoCountryCode)
    {
        Preconditions.checkNotNull(isoCountryCode, "iso country code cannot be null");
        // The code is passed exactly as given; no case or format normalization happens here.
        return mgr.getByIsoCountryCode(isoCountryCode);
    }

    @Override
    public SortedSet<Country> getCountrySet()
    {
        // Returns the manager's set itself, with no copy made in this method.
        return mgr.getSet();
    }

    @Override
    public void saveCountry(Country country)
    {
        Preconditions.checkNotNull(country, "country cannot be null");
        mgr.save(country, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void saveCountrySet(Set<? extends Country> countries)
    {
        Preconditions.checkNotNull(countries, "country set cannot be null");
        // Only the set reference is checked, not the countries inside it.
        mgr.saveSet(countries, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void deleteCountry(String isoCountryCode)
    {
        Preconditions.checkNotNull(isoCountryCode, "iso country code cannot be null");
        // A single String code selects the manager's single-code delete overload.
        mgr.delete(isoCountryCode, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void deleteCountrySet(Set<String> isoCountryCodes)
    {
        Preconditions.checkNotNull(isoCountryCodes, "iso country code set cannot be null");
        // A Set<String> selects the manager's set overload of delete; an empty set passes the null
        // check and is forwarded.
        mgr.delete(isoCountryCodes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
}
