package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.country.CountryAttribute;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Subset of IDataController interface which provides methods for managing CountryAttributes
 * in the system.
 */
public interface IDataControllerCountryAttribute extends IDataControllerContextPass,
                                                         IDataControllerCacheAware {

    /**
     * Retrieves an CountryAttribute for the given name and version.
     * @param header
     * @return
     */
    CountryAttribute<?> getCountryAttribute(CountryAttribute<?> header);
    
    /**
     * Retrieves an CountryAttribute for the given name and version.
     * 
     * @param name
     * @param version
     * @return
     */
    CountryAttribute<?> getCountryAttribute(String name, LocalDate version);
    
    /**
     * Retrieves a Set of CountryAttribute Headers for the given Attribute name, that are between the following time range.
     * 
     * @param name      Attribute name
     * @param startDate Include all CountryAttribute Headers with a version >= this date
     * @param endDate   Include all CountryAttribute Headers with a version <= this date
     * @return
     */
    SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(String name, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param name
     * @return
     */
    SortedSet<LocalDate> getCountryAttributeDates(String name, LocalDate startDate, LocalDate endDate);
    
    /**
     * @return
     */
    SortedSet<String> getCountryAttributeNames();
    
    /**
     * Gets CountryAttribute Headers for the given Tag.
     * 
     * @param tag
     * @param startDate Include all CountryAttribute Headers with a version >= this date
     * @param endDate   Include all CountryAttribute Headers with a version <= this date
     * 
     * @return -- empty Set if no CountryAttributes found
     */
    SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param tag
     * @return
     */
    SortedSet<String> getCountryAttributeNamesForTag(Tag tag);
    
    /**
     * @param name
     * @return
     */
    Set<Tag> getTagsForCountryAttributeName(String name);    
    
    /**
     * @param unencryptedCountryAttribute
     */
    void saveCountryAttribute(CountryAttribute<?> unencryptedCountryAttribute);
    
    /**
     * @param unencryptedCountryAttributes
     */
    void saveCountryAttributes(Set<CountryAttribute<?>> unencryptedCountryAttributes);
}
