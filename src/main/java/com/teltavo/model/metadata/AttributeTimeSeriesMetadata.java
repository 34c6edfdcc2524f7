/*
 * Keeps a series of values keyed by LocalDate in one mutable HashMap, labelled with a series name,
 * an attribute name, an optional description and a unit type. put, putAll, remove and clear change
 * that map, and the other accessors read it. The static cast checks the unit type against the
 * requested value class before retyping an instance. equals and hashCode compare name, attribute
 * name, unit type and the map, and leave description out.
 */
package com.teltavo.model.metadata;

import com.teltavo.model.ModelBeanBase;
import com.teltavo.model.UnitType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.collections.set.UnmodifiableSet;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

public final class AttributeTimeSeriesMetadata<T> extends ModelBeanBase {

    private static final long serialVersionUID = 1L;

    private final String attributeName;
    private final String name;
    private final String description;
    private final UnitType unitType;
    /**
     * The reference is final but the contents change through the mutators, and a put for a date
     * already present replaces its value.
     */
    private final Map<LocalDate, T> values;

    public AttributeTimeSeriesMetadata(String name, String description, String attributeName, UnitType unitType) {

        // Name, attribute name and unit type must be non-null or a NullPointerException with the
        // given message is thrown; description is not checked and may be null.
        Preconditions.checkNotNull(attributeName, "Attribute Name is required");
        Preconditions.checkNotNull(name, "Time Series Data Name is required");
        Preconditions.checkNotNull(unitType, "unit Type is required");
        this.name = name;
        this.description = description;
        this.attributeName = attributeName;
        this.unitType = unitType;
        this.values = Maps.newHashMap();

    }

    public AttributeTimeSeriesMetadata(String name, String attributeName, UnitType unitType) {

        this(name, "", attributeName, unitType);

    }

    public void put(LocalDate key, T value) {

        Preconditions.checkNotNull(key, "Date is required");
        Preconditions.checkNotNull(value, "Value is required");
        this.values.put(key, value);

    }

    public void putAll(Map<LocalDate, T> values) {

        Preconditions.checkNotNull(values, "The values map is required");
        // Entries are copied into this map with no per-entry null check, so later changes to the
        // argument map do not show here, though the value objects are shared.
        this.values.putAll(values);

    }

    public void remove(LocalDate key) {

        Preconditions.checkNotNull(key, "Date is required");
        this.values.remove(key);

    }

    public boolean containsDate(LocalDate key) {

        return this.values.containsKey(key);

    }

    public T getValue(LocalDate key) {

        return this.values.get(key);

    }

    public Set<LocalDate> getDates() {

        // Read-only view of the live key set: later puts and removes show through it, while
        // changing the set through this view throws UnsupportedOperationException.
        return UnmodifiableSet.decorate(this.values.keySet());

    }

    public void clear() {

        this.values.clear();

    }

    public int size() {

        return this.values.size();

    }

    public String getAttributeName() {

        return attributeName;

    }

    public String getName() {

        return name;

    }

    public String getDescription() {

        return description;

    }

    public UnitType getUnitType() {

        return unitType;

    }

    // Casts only when the unit type fits the requested value type (Double or String).
    public static <V> AttributeTimeSeriesMetadata<V> cast(@Nullable AttributeTimeSeriesMetadata<?> att, Class<V> type) {

        // A null input yields null without checking the requested type.
        if (att == null) {
            return null;
        }

        UnitType unitType = att.getUnitType();
        // Only Double and String can pass; for example Double.class with a unit in DOUBLE_UNITS
        // succeeds, while Integer.class fails both tests and throws for every unit type.
        boolean isDouble = type.equals(Double.class) && UnitType.DOUBLE_UNITS.contains(unitType);
        boolean isText = type.equals(String.class) && UnitType.STRING_UNITS.contains(unitType);

        if (!(isDouble || isText)) {

            throw new ClassCastException("Wrong generic type for AttributeTimeSeriesMetadata");
        }

        // The same instance comes back under the new type; stored values are not inspected one by
        // one.
        return (AttributeTimeSeriesMetadata<V>) att;

    }

    @Override
    public int hashCode() {

        // Hashes the same four fields that equals compares, so description has no effect and the
        // hash changes whenever the map contents change.
        return new HashCodeBuilder().append(this.attributeName).append(this.name).append(this.unitType).append(this.values).toHashCode();

    }

    @Override
    public boolean equals(Object obj) {

        // instanceof also rejects null; because generic types are erased, series of different T
        // compare by their map contents.
        if (!(obj instanceof AttributeTimeSeriesMetadata<?>)) {

            return false;
        }

        if (this == obj) {

            return true;
        }

        AttributeTimeSeriesMetadata<?> other = (AttributeTimeSeriesMetadata<?>) obj;

        return new EqualsBuilder().append(this.name, other.name).append(this.attributeName, other.attributeName).append(this.unitType, other.unitType).append(this.values, other.values).isEquals();
    }

    public AttributeTimeSeriesMetadata<T> cloneWithDifferentName(String newName) {

        // The copy gets its own map holding the same value objects and keeps description,
        // attribute name and unit type; a null newName fails in the constructor.
        AttributeTimeSeriesMetadata<T> retval = new AttributeTimeSeriesMetadata<T>(newName, this.getDescription(), this.getAttributeName(),
                this.getUnitType());
        retval.putAll(this.values);
        return retval;
    }
}
