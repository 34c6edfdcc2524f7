/*
 * Read contract for data kept per asset. Headers are listed by name or tag over a date range, and
 * values are fetched on one date for a given set of assets. The assets are passed in the parameter
 * named multiplier in getSet and getFromHeader. Active-name lookups take optional date bounds.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Get interface for asset-related data, where values are retrieved for a set of names on a date
 * and a set of assets.
 */
public interface IDataManagerAssetGet<T> {

	SortedSet<T> getHeaders(String factorAttributeName, LocalDate startDate, LocalDate endDate, String username);

	SortedSet<T> getHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate, String username);

    /**
     * Unlike IDataManagerGet, this takes a set of names and a single date, and the values are
     * restricted to the assets passed as multiplier.
     */
    Set<T> getSet(Set<String> names, LocalDate date, Set<Asset> multiplier, String username);

    T getFromHeader(T object, Set<Asset> multiplier, String username);

    SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String username);

    SortedSet<String> getNames();

    SortedSet<String> getNamesForTag(Tag tag);

    Set<Tag> getTagsForName(String attributeName);
    
    /**
     * Either bound may be null.
     */
    Set<String> getActiveNamesForTag(Tag tag,@Nullable LocalDate startDate, @Nullable LocalDate endDate);
    
    Set<String> getActiveNames(@Nullable LocalDate startDate, @Nullable LocalDate endDate);
}
