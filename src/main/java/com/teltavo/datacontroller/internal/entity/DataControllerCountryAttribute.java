/*
 * Reads and writes country attributes identified by name and date through the injected
 * CountryAttributeManager. Required arguments are checked for null, then forwarded with the user
 * name from the inherited context, and writes also pass whether a transaction is active.
 * ResultType picks the level of detail: the named, dated lookup asks for FULL, both header
 * listings ask for HEADER, and the header overload loads a full attribute from a header. Names and
 * tags are looked up without a user name.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerCountryAttribute;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.CountryAttributeManager;
import com.teltavo.model.Tag;
import com.teltavo.model.country.CountryAttribute;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public final class DataControllerCountryAttribute extends AbstractDataController implements IDataControllerCountryAttribute
{
    /**
     * Set by the injected constructor; every method below forwards to it.
     */
    CountryAttributeManager countryAttributeManager;

    @Inject
    private DataControllerCountryAttribute(CountryAttributeManager countryAttributeManager)
    {
        this.countryAttributeManager = countryAttributeManager;
    }

    @Override
    public CountryAttribute<?> getCountryAttribute(CountryAttribute<?> attributeHeader)
    {
        Preconditions.checkNotNull(attributeHeader, "attributeHeader cannot be null");
        // The header is resolved through getFromHeader with no ResultType, for the current user.
        return countryAttributeManager.getFromHeader(attributeHeader, getContext().getUserCredentials().getUsername());
    }

    @Override
    public CountryAttribute<?> getCountryAttribute(String attributeName, LocalDate date)
    {
        Preconditions.checkNotNull(attributeName, "attributeName cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");
        // Both the name and the date are required, and FULL asks for the complete attribute.
        return countryAttributeManager.get(attributeName, date, ResultType.FULL, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<CountryAttribute<?>> getCountryAttributeHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // All filters may be null; HEADER keeps the result to header-level data.
        return countryAttributeManager.getSet(name, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<LocalDate> getCountryAttributeDates(@Nullable String attributeName, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Date bounds and the name may all be null and pass unchecked.
        return countryAttributeManager.getDatesPresent(attributeName, startDate, endDate, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<String> getCountryAttributeNames()
    {
        // Lists names without a user name, unlike the header and date queries.
        return countryAttributeManager.getNames();
    }

    @Override
    public SortedSet<CountryAttribute<?>> getCountryAttributeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        Preconditions.checkNotNull(tag, "tag cannot be null");
        // Only the tag is required; the date bounds stay optional.
        return countryAttributeManager.getSetForTag(tag, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<String> getCountryAttributeNamesForTag(Tag tag)
    {
        Preconditions.checkNotNull(tag, "tag cannot be null");
        return countryAttributeManager.getNamesForTag(tag);
    }

    @Override
    public Set<Tag> getTagsForCountryAttributeName(String name)
    {
        Preconditions.checkNotNull(name, "name cannot be null");
        return countryAttributeManager.getTagsForName(name);
    }

    @Override
    public void saveCountryAttribute(CountryAttribute<?> attribute)
    {
        // The wildcard type lets attributes of any value type share one save path with the
        // context's user name and transaction flag.
        countryAttributeManager.save(attribute, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void saveCountryAttributes(Set<CountryAttribute<?>> attributes)
    {
        Preconditions.checkNotNull(attributes, "attributes cannot be null");
        // The parameter is exactly Set<CountryAttribute<?>>, so under Java generics a set declared
        // as Set<CountryAttribute<String>> does not match it.
        countryAttributeManager.saveSet(attributes, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }

    @Override
    public void clearCaches()
    {
        // Cache clearing is delegated to the manager.
        countryAttributeManager.clearCaches();
    }

}
