/*
 * Read contract that FactorAttributeManager implements. The ResultType given to getSet and
 * getSetForTag chooses between value-less headers and filled objects, and getFromHeader turns a
 * header into its filled object.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.model.Tag;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Canonical get signature for the IDataManagers.
 */
public interface IDataManagerGet<T> {

    /**
     * In FactorAttributeManager a null name means all names, and ResultType.FULL returns filled
     * objects.
     */
    SortedSet<T> getSet(String name, LocalDate startDate, LocalDate endDate, ResultType type, String username);

    T getFromHeader(T object, String userId);

    SortedSet<LocalDate> getDatesPresent(String name, LocalDate startDate, LocalDate endDate, String username);

    SortedSet<String> getNames();

    SortedSet<T> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate, ResultType type, String username);

    SortedSet<String> getNamesForTag(Tag tag);

    Set<Tag> getTagsForName(String attributeName);
}
