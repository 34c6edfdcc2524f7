/*
 * Serves classification schemes to tests from a DataControllerDelegate, to which every lookup,
 * save and delete forwards. The no-argument constructor seeds the delegate through
 * createClassificationSchemes, while the other constructors take schemes directly. All three
 * constructors go through setClassificationSchemes. classificationSchemeExists is the only method
 * with its own logic, checking the delegate's set of names.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.internal.DataControllerUnsupported;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class ClassificationSchemeDataControllerMock extends DataControllerUnsupported
{
    private final DataControllerDelegate<ClassificationScheme> delegate = new DataControllerDelegate<ClassificationScheme>();

    public ClassificationSchemeDataControllerMock()
    {
        Collection<ClassificationScheme> classifications = createClassificationSchemes();
        setClassificationSchemes(classifications);
    }

    public ClassificationSchemeDataControllerMock(ClassificationScheme... classifications)
    {
        this(Arrays.asList(classifications));
    }

    public ClassificationSchemeDataControllerMock(Collection<ClassificationScheme> classifications)
    {
        setClassificationSchemes(classifications);
    }

    /**
     * Final, so the constructors can call it without a subclass override running before the
     * subclass is initialised.
     */
    public final void setClassificationSchemes(Collection<ClassificationScheme> classifications)
    {
        delegate.setIdentities(classifications);
    }

    /**
     * Returns an empty list, so the no-argument constructor starts the delegate with no schemes.
     */
    private Collection<ClassificationScheme> createClassificationSchemes()
    {
        return new ArrayList<ClassificationScheme>();
    }

    @Override
    public ClassificationScheme getClassificationScheme(ClassificationScheme classificationScheme)
    {
        return delegate.getIdentity(classificationScheme);
    }

    @Override
    public ClassificationScheme getClassificationScheme(String name, LocalDate date)
    {
        return delegate.getIdentity(name, date);
    }

    @Override
    public SortedSet<LocalDate> getClassificationSchemeDates(String name, LocalDate start, LocalDate end)
    {
        return delegate.getIdentityDates(name, start, end);
    }

    @Override
    public SortedSet<String> getClassificationSchemeNames()
    {
        return delegate.getIdentityNames();
    }

    @Override
    public boolean classificationSchemeExists(String name)
    {
        boolean result = false;
        // A null name returns false without asking the delegate. Otherwise the answer is whether
        // the name is among the delegate's identity names.
        if (name != null)
        {
            result = delegate.getIdentityNames().contains(name);
        }

        return result;
    }

    @Override
    public String getPrimarySymbolDesc()
    {
        return "AXIOMAID";
    }

    @Override
    public void deleteClassificationScheme(String name)
    {
        delegate.deleteIdentity(name);
    }

    @Override
    public void deleteClassificationScheme(String name, LocalDate date)
    {
        delegate.deleteIdentity(name, date);
    }

    @Override
    public void saveClassificationScheme(ClassificationScheme classificationScheme)
    {
        // Wraps the single scheme in a one-element set so that it goes through the same
        // setIdentities path as the bulk save.
        delegate.setIdentities(Collections.<ClassificationScheme>singleton(classificationScheme));
    }

    @Override
    public void saveClassificationSchemeSet(Set<? extends ClassificationScheme> classificationSchemes)
    {
        delegate.setIdentities(classificationSchemes);
    }

    @Override
    public SortedSet<String> getClassificationSchemeNamesForTag(Tag tag)
    {
        return delegate.getIdentityNamesForTag(tag);
    }

    @Override
    public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(String name, LocalDate date1, LocalDate date2)
    {
        return delegate.getIdentityHeaders(name, date1, date2);
    }
}
