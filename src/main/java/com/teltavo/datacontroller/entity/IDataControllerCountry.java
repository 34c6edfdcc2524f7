package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.country.Country;

import java.util.Set;
import java.util.SortedSet;

/**
 * Subset of IDataController interface which provides methods for managing Countries
 * in the system.
 */
public interface IDataControllerCountry extends IDataControllerContextPass,
                                                IDataControllerCacheAware {
    
    /**
     * @param isoCode
     * @return
     */
    Country getCountry(String isoCode);
    
    /**
     * @return
     */
    SortedSet<Country> getCountrySet();

    /**
     * @param country
     */
    void saveCountry(Country country);
    
    /**
     * @param countrySet
     */
    void saveCountrySet(Set<? extends Country> countrySet);

    /**
     * @param isoCode
     */
    void deleteCountry(final String isoCode);

    /**
     * @param isoCodes
     *            The set of ISO-Codes to delete
     */
    void deleteCountrySet(final Set<String> isoCodes);

}
