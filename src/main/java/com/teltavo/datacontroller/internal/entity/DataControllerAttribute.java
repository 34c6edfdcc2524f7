/*
 * Handles attribute queries, saves and deletes by forwarding them to AttributeManager. Many
 * methods are overloads that fill in defaults and then make the fuller call. Reads default to a
 * null restrict set, saves without an encryption argument default to EncryptionType.NONE, and set
 * saves without sparse names default to a new empty set. Attribute, header and date reads, and all
 * saves and deletes, pass the current user's name from the context. Saves and deletes also pass
 * whether a transaction is active.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerAttribute;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.AttributeManager;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * Data Controller implementation for {@link IDataControllerAttribute}.
 */
public final class DataControllerAttribute extends AbstractDataController implements IDataControllerAttribute {
    /**
     * This is the only collaborator: every query, save and delete that reaches storage goes
     * through it.
     */
    private final AttributeManager attributeManager;

    /**
     * Constructor with Google Guice support.
     */
    @Inject
    private DataControllerAttribute(AttributeManager attributeManager) {
        this.attributeManager = attributeManager;
    }

    @Override
    public void clearCaches() {
        attributeManager.clearCaches();
    }

    @Override
    public Attribute<?> getAttribute(Attribute<?> entityHeader) {
        // Passes null for the restrict set, so this call is the same as the two-argument form
        // called with null.
        return getAttribute(entityHeader, null);
    }

    @Override
    public Attribute<?> getAttribute(Attribute<?> entityHeader, Set<Asset> restrictSet) {
        Preconditions.checkNotNull(entityHeader, "attribute header");
        // The restrict set is passed unchanged and may be null, since the header-only overload
        // supplies null.
        return attributeManager.getFromHeader(entityHeader, restrictSet,  
                getContext().getUserCredentials().getUsername());
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date) {
        // As with the header form, the restrict set defaults to null.
        return getAttribute(name, date, null);
    }

    @Override
    public Attribute<?> getAttribute(String name, LocalDate date, @Nullable Set<Asset> restrictSet) {
        Preconditions.checkNotNull(name, "name");
        Preconditions.checkNotNull(date, "date");
        // Name and date are both required here, unlike getAttributes, where the names set may be
        // null.
        return attributeManager.getAttribute(name, date, restrictSet, 
                getContext().getUserCredentials().getUsername());
    }

    @Override
    public Set<Attribute<?>> getAttributes(@Nullable Set<String> names, LocalDate date) {
        return getAttributes(names, date, null);
    }

    @Override
    public Set<Attribute<?>> getAttributes(@Nullable Set<String> names, LocalDate date, @Nullable Set<Asset> restrictSet) {
        Preconditions.checkNotNull(date, "date");
        // A null names set is allowed and passed through; only the date is checked.
        return attributeManager.getSet(names, date, restrictSet, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<LocalDate> getAttributeDates(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        // Results are copied into a new TreeSet, so the caller always gets a non-null set of its
        // own. For example, a null result from the manager comes back as an empty set.
        SortedSet<LocalDate> dates = new TreeSet<>();
        SortedSet<LocalDate> dateDates = attributeManager.getDatesPresent(name, startDate, endDate, 
                                                                          getContext().getUserCredentials().getUsername());
        // The null check keeps the loop from iterating a null manager result; the isEmpty test
        // only skips a loop that would add nothing.
        if (dateDates != null && !dateDates.isEmpty()) {
            for (LocalDate d : dateDates) {
                dates.add(d);
            }
        }
        return dates;
    }

    @Override
    public SortedSet<Attribute<?>> getAttributeHeaders(@Nullable String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        // All three filters may be null and go to the manager unchanged, along with the current
        // user's name.
        return attributeManager.getHeaders(name, startDate, endDate, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<Attribute<?>> getAttributeHeadersForTag(Tag tag, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        Preconditions.checkNotNull(tag, "tag");
        return attributeManager.getHeadersForTag(tag,  startDate, endDate, getContext().getUserCredentials().getUsername());
    }

    @Override
    public SortedSet<String> getAttributeNames() {
        // The name queries pass no username, unlike the header and attribute reads above.
        return attributeManager.getNames();
    }

    @Override
    public Set<String> getActiveAttributeNames(LocalDate startDate, LocalDate endDate) {
        // The dates are neither annotated @Nullable nor checked here; they go to the manager as
        // given.
        return attributeManager.getActiveNames(startDate, endDate);
    }

    @Override
    public SortedSet<String> getAttributeNamesForTag(Tag tag) {
        Preconditions.checkNotNull(tag, "tag");
        return attributeManager.getNamesForTag(tag);
    }

    @Override
    public Set<String> getActiveAttributeNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate) {
        Preconditions.checkNotNull(tag, "tag");
        return attributeManager.getActiveNamesForTag(tag, startDate, endDate);
    }
    
    @Override
    public SortedSet<String> getAttributeNamesForUnitType(UnitType unitType) {
        Preconditions.checkNotNull(unitType);
        return attributeManager.getNamesForUnitType(unitType);
    }

    @Override
    public Set<Tag> getTagsForAttributeName(String name) {
        Preconditions.checkNotNull(name);
        return attributeManager.getTagsForName(name);
    }

    @Override
    public Map<String, EncryptionType> areAttributesEncrypted(Set<String> attributeNames) {
        // The names set must be non-null, and the manager's map from name to EncryptionType is
        // returned as is.
        Preconditions.checkNotNull(attributeNames);
        return attributeManager.areEncrypted(attributeNames);
    }

    @Override
    public EncryptionType isAttributeEncrypted(String attributeName) {
        Preconditions.checkNotNull(attributeName);
        return attributeManager.isEncrypted(attributeName);
    }

    @Override
    public SortedSet<Asset> getAttributeAssets(String name, @Nullable LocalDate startDate, @Nullable LocalDate endDate) {
        Preconditions.checkNotNull(name);
        return attributeManager.getAssets(name, startDate, endDate);
    }

    @Override
    public void saveAttribute(Attribute<?> entity, EncryptionType encryption) {
        Preconditions.checkNotNull(entity);
        Preconditions.checkNotNull(encryption);
        // This overload and the updateOnly overload call different manager save methods, and only
        // the latter passes the updateOnly flag.
        attributeManager.save(entity, getContext().getUserCredentials().getUsername(),
                              getContext().isActiveTransaction(), encryption);
    }

    @Override
    public void saveAttribute(Attribute<?> entity, boolean updateOnly, EncryptionType encryption) {
        Preconditions.checkNotNull(entity);
        Preconditions.checkNotNull(encryption);
        attributeManager.save(entity, updateOnly, getContext().getUserCredentials().getUsername(),
                              getContext().isActiveTransaction(), encryption);
    }

    @Override
    public void saveAttribute(Attribute<?> entity) {
        Preconditions.checkNotNull(entity);
        // Saves without encryption by passing EncryptionType.NONE in place of a caller-chosen
        // value.
        attributeManager.save(entity, getContext().getUserCredentials().getUsername(),
                              getContext().isActiveTransaction(), EncryptionType.NONE);
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption) {
        Preconditions.checkNotNull(entities);
        Preconditions.checkNotNull(encryption);
        // A new empty HashSet is passed for the sparse attribute names, so the manager receives no
        // sparse names.
        attributeManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                                 getContext().isActiveTransaction(), encryption, 
                                 new HashSet<String>());
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, Set<String> sparseAttributes) {
        Preconditions.checkNotNull(entities);
        // Encryption defaults to NONE, and sparseAttributes is passed without a null check.
        attributeManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                                 getContext().isActiveTransaction(), EncryptionType.NONE, 
                                 sparseAttributes);
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities, EncryptionType encryption, Set<String> sparseAttributes) {
        Preconditions.checkNotNull(entities);
        // Neither encryption nor sparseAttributes is null-checked here, unlike the overload that
        // takes only an encryption.
        attributeManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                                 getContext().isActiveTransaction(), encryption, sparseAttributes);
    }

    @Override
    public void saveAttributeSet(Set<? extends Attribute<?>> entities) {
        Preconditions.checkNotNull(entities);
        // This form takes only the set: no encryption and an empty set of sparse attribute names.
        attributeManager.saveSet(entities, getContext().getUserCredentials().getUsername(),
                                 getContext().isActiveTransaction(), EncryptionType.NONE, 
                                 new HashSet<String>());
    }

    @Override
    public void deleteAttribute(String name, LocalDate date) {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(date);
        // The given date is passed to the manager's delete along with the user's name and the
        // transaction flag.
        attributeManager.delete(name, date, getContext().getUserCredentials().getUsername(),
                                getContext().isActiveTransaction());
    }

    @Override
    public void deleteAttribute(String name) {
        Preconditions.checkNotNull(name);
        // Makes the same manager call as the dated overload, but with null in place of the date.
        attributeManager.delete(name, null, getContext().getUserCredentials().getUsername(),
                                getContext().isActiveTransaction());
    }

    @Override
    public void renameAttribute(String oldName, String newName) {
        Preconditions.checkNotNull(oldName);
        Preconditions.checkNotNull(newName);
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
