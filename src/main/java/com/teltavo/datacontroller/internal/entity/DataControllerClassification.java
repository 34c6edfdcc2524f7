/*
 * Exposes classification data by checking the required arguments and forwarding each call to the
 * injected ClassificationManager. Date and header lookups, single reads, saves and deletes pass
 * the user name read from the inherited context at call time. Saves and deletes also pass whether
 * the context has an active transaction. Each single-classification lookup comes as a pair, where
 * the shorter overload delegates with a null asset restriction so that only one method holds the
 * checks. Name, tag and stored-input queries reach the manager without a user name.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerClassification;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.ClassificationManager;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.CombinedClassificationInput;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.Set;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Entity data controller implementation for {@link Classification}s.
 * 
 */
public final class DataControllerClassification extends AbstractDataController implements IDataControllerClassification
{
    /* Managers */
    private final ClassificationManager             classificationManager;
    
    // Param names
    private static final String NAME = "name";
    
    /**
     * Constructor.
     */
    @Inject
    private DataControllerClassification(ClassificationManager classificationManager)
    {
        // Guice builds this controller through the private @Inject constructor; the manager is its
        // only instance field and is kept for the controller's lifetime.
        this.classificationManager = classificationManager;
    }
    
    @Override
    public void clearCaches()
    {
        // Cache clearing is delegated to the manager, since no cache is kept in this class's own
        // fields.
        classificationManager.clearCaches();
    }
    
    @Override
    public Classification getClassification(Classification entityHeader)
    {
        // Passes null for restrictSet, which the longer overload accepts as @Nullable, so both
        // overloads share one null check and one manager call.
        return getClassification(entityHeader, null);
    }
    
    @Override
    public Classification getClassification(Classification entityHeader, @Nullable Set<Asset> restrictSet)
    {
        // A null header fails here with a NullPointerException carrying "classification header",
        // before the context is read; restrictSet is forwarded unchanged, null or not.
        Preconditions.checkNotNull(entityHeader, "classification header");
        // The user name is fetched from the context on every call rather than stored, so the
        // lookup uses whatever credentials the context holds at that moment.
        return classificationManager.getFromHeader(entityHeader, restrictSet, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public Classification getClassification(String name, LocalDate date)
    {
        // Same pattern as the header overload: null restriction, with all checks left to the
        // three-argument version.
        return getClassification(name, date, null);
    }
    
    @Override
    public Classification getClassification(String name, LocalDate date, @Nullable Set<Asset> restrictSet)
    {
        // NAME holds "name", so a null name fails with that message; the name is checked first, so
        // when both arguments are null the name error is the one raised.
        Preconditions.checkNotNull(name, NAME);
        Preconditions.checkNotNull(date, "date");
        
        return classificationManager.get(name, date, restrictSet, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<LocalDate> getClassificationDates(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // All three filters are @Nullable and go to the manager without checks; how a null name or
        // an open date bound is read is up to the manager.
        return classificationManager.getDatesPresent(name, startDate, endDate, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<Classification> getClassificationHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Returns headers rather than full entities; pass one to getClassification(Classification)
        // to load it in full for the current user.
        return classificationManager.getHeaders(name, startDate, endDate, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<Classification> getClassificationHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate)
    {
        // Only the tag is required; either date bound may be null.
        Preconditions.checkNotNull(tag, "tag");
        return classificationManager.getHeadersForTag(tag, startDate, endDate, getContext().getUserCredentials().getUsername());
    }
    
    @Override
    public SortedSet<String> getClassificationNames()
    {
        // Unlike the date and header queries, the name listing is not tied to the caller's user
        // name.
        return classificationManager.getNames();
    }
    
    @Override
    public Set<String> getActiveClassificationNames(LocalDate startDate, LocalDate endDate)
    {
        // Neither date is checked for null here, so whatever the caller gives reaches the manager
        // as is.
        return classificationManager.getActiveNames(startDate, endDate);
    }
    
    @Override
    public SortedSet<String> getClassificationNamesForTag(Tag tag)
    {
        Preconditions.checkNotNull(tag, "tag");
        return classificationManager.getNamesForTag(tag);
    }
    
    @Override
    public Set<String> getActiveClassificationNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate)
    {
        Preconditions.checkNotNull(tag, "tag");
        return classificationManager.getActiveNamesForTag(tag, startDate, endDate);
    }
    
    @Override
    public Set<Tag> getTagsForClassificationName(String name)
    {
        Preconditions.checkNotNull(name, NAME);
        return classificationManager.getTagsForName(name);
    }
    
    
    @Override
    public BucketizedClassificationInput getBucketizedClassificationInput(String name)
    {
        Preconditions.checkNotNull(name, NAME);
        // The stored input is fetched by name alone, with no date or user name.
        return classificationManager.getBucketizedClassificationInput(name);
    }
    
    @Override
    public CombinedClassificationInput getCombinedClassificationInput(String name)
    {
        Preconditions.checkNotNull(name, NAME);
        return classificationManager.getCombinedClassificationInput(name);
    }
    
    @Override
    public void saveClassification(Classification entity)
    {
        Preconditions.checkNotNull(entity, "classification");
        // Besides the caller's user name, the manager gets the context's transaction flag as read
        // at this moment.
        classificationManager.save(entity, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void saveClassificationSet(Set<? extends Classification> entities)
    {
        Preconditions.checkNotNull(entities, "classification set");
        // Only the set reference is checked; its elements are handed over without a null check
        // here.
        classificationManager.saveSet(entities, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void saveBucketizedClassificationInput(BucketizedClassificationInput bucketizedClassificationInput)
    {
        // Calls the manager's save overload chosen at compile time by the argument's static type,
        // BucketizedClassificationInput, with the same user and transaction details as an entity
        // save.
        classificationManager.save(bucketizedClassificationInput, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void saveCombinedClassificationInput(CombinedClassificationInput combinedClassificationInput)
    {
        // Same as the bucketized save, but resolves to the manager's save overload for
        // CombinedClassificationInput.
        classificationManager.save(combinedClassificationInput, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void deleteClassification(String name, LocalDate date)
    {
        // The dated delete requires both the name and the date.
        Preconditions.checkNotNull(name, "name cannot be null");
        Preconditions.checkNotNull(date, "date cannot be null");
        classificationManager.delete(name, date, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    @Override
    public void deleteClassification(String name)
    {
        Preconditions.checkNotNull(name, "name cannot be null");
        // Reuses the manager's dated delete with null as the date; the check above makes sure the
        // name is the only argument that cannot be null.
        classificationManager.delete(name, null, getContext().getUserCredentials().getUsername(), getContext().isActiveTransaction());
    }
    
    /**
     * {@inheritDoc}<p/>
     * <b>Note:</b>The rename function is not yet implemented in this implementation of the interface.
     */
    @Override
    public void renameClassification(String oldName, String newName)
    {
        // The arguments are checked first, so a null name raises NullPointerException rather than
        // the UnsupportedOperationException below.
        Preconditions.checkNotNull(oldName, "oldName");
        Preconditions.checkNotNull(newName, "newName");
        
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
