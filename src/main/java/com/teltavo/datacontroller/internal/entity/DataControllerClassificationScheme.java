/*
 * Serves classification schemes by checking the required arguments and forwarding to the injected
 * ClassificationSchemeManager, passing the user name from the inherited context on lookups and
 * writes. ResultType sets how much of each scheme comes back: the lookup by name and date asks for
 * FULL, while both header listings ask for HEADER. Saves and deletes also pass whether the context
 * has an active transaction. Name, tag and existence queries reach the manager without a user
 * name.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerClassificationScheme;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.datacontroller.internal.manager.ClassificationSchemeManager;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Entity data controller implementation for {@link ClassificationScheme}s.
 * 
 */
public final class DataControllerClassificationScheme extends AbstractDataController implements IDataControllerClassificationScheme
{
    /* Managers */
    private final ClassificationSchemeManager              classificationSchemeManager;
    
    // Param names
    private static final String NAME_PARAM = "name";
    
    /**
     * Constructor.
     */
    @Inject
    private DataControllerClassificationScheme(ClassificationSchemeManager classificationSchemeManager)
    {
        // Guice injects the manager through this private constructor; every other method forwards
        // to it.
        this.classificationSchemeManager = classificationSchemeManager;
    }
    
    @Override
    public void clearCaches()
    {
    }
    
    @Override
    public ClassificationScheme getClassificationScheme(ClassificationScheme classificationSchemeHeader)
    {
        // The header form is resolved through the manager's getFromHeader, with no ResultType, for
        // the current user.
        Preconditions.checkNotNull(classificationSchemeHeader, "classificationSchemeHeader");
        
        return classificationSchemeManager.getFromHeader(classificationSchemeHeader, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public ClassificationScheme getClassificationScheme(String name, LocalDate date)
    {
        Preconditions.checkNotNull(name, NAME_PARAM);
        Preconditions.checkNotNull(date, "date");
        // FULL requests the complete scheme, in contrast to the HEADER requests of the listing
        // methods.
        return classificationSchemeManager.get(name, date, ResultType.FULL, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<LocalDate> getClassificationSchemeDates(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Every filter is @Nullable and forwarded unchecked; an empty result or an open range is
        // the manager's concern.
        return classificationSchemeManager.getDatesPresent(name, startDate, endDate, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<ClassificationScheme> getClassificationSchemeHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // HEADER keeps the listing light; pass any header to
        // getClassificationScheme(ClassificationScheme) to load that scheme in full.
        return classificationSchemeManager.getSet(name, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        Preconditions.checkNotNull(tag, "tag");
        // The tag is required, but either date bound may be left null.
        return classificationSchemeManager.getSetForTag(tag, startDate, endDate, ResultType.HEADER, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<String> getClassificationSchemeNames()
    {
        // Lists names without any user name, unlike the date and header queries.
        return classificationSchemeManager.getNames();
    }
    
    @Override
    public SortedSet<String> getClassificationSchemeNamesForTag(Tag tag)
    {
        Preconditions.checkNotNull(tag, "tag");
        return classificationSchemeManager.getNamesForTag(tag);
    }
    
    @Override
    public Set<Tag> getTagsForClassificationSchemeName(String name)
    {
        Preconditions.checkNotNull(name, NAME_PARAM);
        // A null name fails with the message "name" from NAME_PARAM.
        return classificationSchemeManager.getTagsForName(name);
    }
    
    @Override
    public void saveClassificationScheme(ClassificationScheme entity)
    {
        // checkNotNull without a message throws a NullPointerException with no detail text, unlike
        // the named checks in the other methods.
        Preconditions.checkNotNull(entity);
        classificationSchemeManager.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void saveClassificationSchemeSet(Set<? extends ClassificationScheme> entities)
    {
        Preconditions.checkNotNull(entities);
        // Only the set reference is checked, not its elements.
        classificationSchemeManager.saveSet(entities, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void deleteClassificationScheme(String name, LocalDate date)
    {
        Preconditions.checkNotNull(name, NAME_PARAM);
        Preconditions.checkNotNull(date, "date");
        // The dated delete requires both the name and the date.
        classificationSchemeManager.delete(name, date, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void deleteClassificationScheme(String name)
    {
        Preconditions.checkNotNull(name, NAME_PARAM);
        // Uses the same manager delete as the dated overload, passing null in place of the date.
        classificationSchemeManager.delete(name, null, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    /**
     * {@inheritDoc}<p/>
     * <b>Note:</b>The rename function is not yet implemented in this implementation of the interface.
     */
    @Override
    public void renameClassificationScheme(String oldName, String newName)
    {
        // Argument checks run first, so null input raises NullPointerException before
        // UnsupportedOperationException.
        Preconditions.checkNotNull(oldName, "oldName");
        Preconditions.checkNotNull(newName, "newName");
        
        throw new UnsupportedOperationException("Not yet implemented");
    }
    
    @Override
    public boolean classificationSchemeExists(String name)
    {
        Preconditions.checkNotNull(name);
        // The existence check needs only the name and no user name or transaction flag.
        return classificationSchemeManager.classificationSchemeExists(name);
    }
}
