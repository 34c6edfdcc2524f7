/*
 * Serves classifications to tests by forwarding every lookup, save and delete to one generic
 * delegate, which holds all the state. Constructors seed the delegate through setClassifications,
 * the same delegate call that saveClassificationSet uses. Reads of names, dates, headers and tag
 * matches are all answered by the delegate from whatever it currently holds.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Classification store for tests, backed by DataControllerDelegate.
 */
public class ClassificationDataControllerMock extends DataControllerUnsupported
{

    /**
     * The only state in the class, and it is per instance, so two mocks never see each other's
     * classifications.
     */
    private final DataControllerDelegate<Classification> delegate = new DataControllerDelegate<Classification>();

    /**
     * createClassifications returns an empty list, so a default-built mock starts with no
     * classifications.
     */
    public ClassificationDataControllerMock()
    {
        Collection<Classification> classifications = createClassifications();
        setClassifications(classifications);
    }

    public ClassificationDataControllerMock(Classification... classifications)
    {
        // Arrays.asList gives a fixed-size list view of the varargs array, so calling with no
        // arguments seeds an empty store, just as the no-argument constructor does.
        this(Arrays.asList(classifications));
    }

    public ClassificationDataControllerMock(Collection<Classification> classifications)
    {
        setClassifications(classifications);
    }

    /**
     * Final because constructors call it. An override would run before a subclass's own fields are
     * initialised.
     */
    public final void setClassifications(Collection<Classification> classifications)
    {
        delegate.setIdentities(classifications);
    }

    private Collection<Classification> createClassifications()
    {
        // A new list on each call, so instances built with the default constructor never share one
        // collection.
        return new ArrayList<Classification>();
    }

    @Override
    public Classification getClassification(Classification classification)
    {
        // The lookup key is the classification object itself, with no separate name or date.
        return delegate.getIdentity(classification);
    }

    @Override
    public Classification getClassification(String name, LocalDate date)
    {
        return delegate.getIdentity(name, date);
    }

    @Override
    public Classification getClassification(String name, LocalDate date, Set<Asset> restrictSet)
    {
        // restrictSet is not used; the whole classification is returned.
        return delegate.getIdentity(name, date);
    }

    @Override
    public SortedSet<LocalDate> getClassificationDates(String name, LocalDate start, LocalDate end)
    {
        return delegate.getIdentityDates(name, start, end);
    }

    @Override
    public SortedSet<String> getClassificationNames()
    {
        return delegate.getIdentityNames();
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        // A fixed value, returned whatever classifications are stored.
        return "AXIOMAID";
    }

    @Override
    public SortedSet<Classification> getClassificationHeaders(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeaders(name, date1, date2);
    }

    @Override
    public SortedSet<Classification> getClassificationHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        return delegate.getIdentityHeadersForTag(tag, startDate, endDate);
    }

    @Override
    public void saveClassificationSet(Set<? extends Classification> classifications)
    {
        // Goes through the same delegate call as setClassifications, so saving a set and seeding
        // at construction behave alike.
        delegate.setIdentities(classifications);
    }

    @Override
    public void saveClassification(Classification classification)
    {
        // Wrapped in a one-element set because the delegate only takes collections.
        delegate.setIdentities(Collections.<Classification>singleton(classification));
    }

    @Override
    public void deleteClassification(String name, LocalDate date)
    {
        // Only the version on this date goes; other dates of the name stay.
        delegate.deleteIdentity(name, date);
    }

    @Override
    public void deleteClassification(String name)
    {
        // Unlike the dated overload, only the name is passed, with no date to narrow it.
        delegate.deleteIdentity(name);
    }

    @Override
    public SortedSet<String> getClassificationNamesForTag(Tag tag)
    {
        // Tag matching is done by the delegate, as in getClassificationHeadersForTag.
        return delegate.getIdentityNamesForTag(tag);
    }
}
