package com.teltavo.model.attribute;

import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetCollection;
import com.teltavo.model.currency.CurrencyValue;

import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

/**
 * <p>
 * Attribute is a data type that maps a Double, String or CurrencyValue to every Asset.
 * </p>
 *
 */
public final class Attribute<V> extends AbstractAttribute<Asset,V> implements AssetCollection {

    private static final long serialVersionUID = 1L;

    /**
     * Kept so that copies iterate in the same way as the original.
     */
    private final boolean maintainInsertionOrder;

    /**
     * Private, so every instance passes through the unit type check in the factories.
     */
    private Attribute(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,V>> entries, Set<Tag> tags, boolean maintainInsertionOrder) {
        super(name, description, date, unitType, entries, tags, maintainInsertionOrder);
        this.maintainInsertionOrder = maintainInsertionOrder;
    }

    public static <V> Attribute<V> getInstance(String name, String description, LocalDate date, UnitType unitType, Class<V> type) {
        validateUnitType(unitType, type);
        return new Attribute<V>(name, description, date, unitType, null, null, false);
    }

    public static Attribute<Double> getDoubleInstance(String name, String description, LocalDate date, UnitType unitType) {
        return getDoubleInstance(name, description, date, unitType, null, null);
    }

    public static Attribute<Double> getDoubleInstance(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,Double>> entries, Set<Tag> tags) {
        return getDoubleInstance(name, description, date, unitType, entries, tags, false);
    }

    public static Attribute<Double> getDoubleInstance(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,Double>> entries, Set<Tag> tags, boolean maintainInsertionOrder) {
        validateUnitType(unitType, Double.class);
        return new Attribute<Double>(name, description, date, unitType, entries, tags, maintainInsertionOrder);
    }

    public static Attribute<String> getStringInstance(String name, String description, LocalDate date, UnitType unitType) {
        return getStringInstance(name, description, date, unitType, null, null);
    }

    public static Attribute<String> getStringInstance(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,String>> entries, Set<Tag> tags) {
        validateUnitType(unitType, String.class);
        return new Attribute<String>(name, description, date, unitType, entries, tags, false);
    }

    public static Attribute<CurrencyValue> getCurrencyValueInstance(String name, String description, LocalDate date, UnitType unitType) {
        return getCurrencyValueInstance(name, description, date, unitType, null, null);
    }

    public static Attribute<CurrencyValue> getCurrencyValueInstance(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,CurrencyValue>> entries, Set<Tag> tags) {
        return getCurrencyValueInstance(name, description, date, unitType, entries, tags, false);
    }

    public static Attribute<CurrencyValue> getCurrencyValueInstance(String name, String description, LocalDate date, UnitType unitType,
            Set<? extends Entry<Asset,CurrencyValue>> entries, Set<Tag> tags, boolean maintainInsertionOrder) {
        validateUnitType(unitType, CurrencyValue.class);
        return new Attribute<CurrencyValue>(name, description, date, unitType, entries, tags, maintainInsertionOrder);
    }

    /**
     * Double, String and CurrencyValue value types are accepted, each with a unit from its own
     * set. A null unit type is rejected before the class is looked at.
     */
    private static <V> void validateUnitType(UnitType unitType, Class<V> classType) {

        if (unitType == null) {
            throw new IllegalArgumentException("Invalid unit type specified, cannot be null");
        }

        if (classType.equals(Double.class)) {
            if (!UnitType.DOUBLE_UNITS.contains(unitType)) {
                throw new IllegalArgumentException("Invalid unit type " + unitType.name() + ", for Double Attribute");
            }
        }
        else if (classType.equals(String.class)) {
            if (!UnitType.STRING_UNITS.contains(unitType)) {
                throw new IllegalArgumentException("Invalid unit type " + unitType.name() + ", for String Attribute");
            }
        }
        else if (classType.equals(CurrencyValue.class)) {
            if (!UnitType.CURRENCY_VALUE_UNITS.contains(unitType)) {
                throw new IllegalArgumentException("Invalid unit type " + unitType.name() + ", for CurrencyValue Attribute");
            }
        }
        else {
            throw new IllegalArgumentException("Unsupported class type specified " + classType.getSimpleName()
                    + " (only Double, String and CurrencyValue are supported).");
        }
    }

    /**
     * Casts an Attribute&lt;?&gt; to an Attribute&lt;V&gt;. The same object is returned.
     * @param att the Attribute&lt;?&gt; to cast
     * @param type the type V of the Attribute to cast to
     * @return an Attribute&lt;V&gt;, or null if att is null
     * @throws ClassCastException if the unit type of the attribute does not match the class type
     */
    @SuppressWarnings("unchecked")
    public static <V> Attribute<V> cast(@Nullable Attribute<?> att, Class<V> type) {
        if (att == null) return null;
        UnitType unitType = att.getUnitType();
        // The unit type is the only evidence of V, because erased generics let the cast below
        // succeed whatever the map holds.
        boolean isDouble = type.equals(Double.class) && UnitType.DOUBLE_UNITS.contains(unitType);
        boolean isText = type.equals(String.class) && UnitType.STRING_UNITS.contains(unitType);
        boolean isCurrencyValue = type.equals(CurrencyValue.class) && UnitType.CURRENCY_VALUE_UNITS.contains(unitType);
        if (isDouble || isText || isCurrencyValue) {
            return (Attribute<V>) att;
        }
        throw new ClassCastException("Wrong generic type " + type.getSimpleName() + " for attribute " + att.getName()
                + " of unit type " + unitType);
    }

    /**
     * @return a copy with the same meta data (name, description, date, unit type, tags) and the
     *         same values; later changes to either do not reach the other.
     */
    public Attribute<V> makeCopy() {
        return new Attribute<V>(name, description, date, getUnitType(), myMap.entrySet(), getTags(), maintainInsertionOrder);
    }

    /**
     * @return a copy with the same meta data (name, description, date, unit type, tags) and no
     *         values.
     */
    public Attribute<V> makeMetaDataOnlyCopy() {
        return new Attribute<V>(name, description, date, getUnitType(), null, getTags(), maintainInsertionOrder);
    }

    /**
     * Removes the given assets (and their values) from this attribute.
     */
    public void removeAll(Set<Asset> assets) {
        myMap.keySet().removeAll(assets);
    }

    /**
     * @return a new sorted set of the assets; changing it does not change this attribute.
     */
    @Override
    public SortedSet<Asset> getAssets() {
        return new TreeSet<Asset>(myMap.keySet());
    }

    @Override
    public int getAssetCount() {
        return myMap.size();
    }

    @Override
    public boolean containsAsset(Asset asset) {
        return myMap.containsKey(asset);
    }

    @Override
    public boolean containsAssets(Set<Asset> assets) {
        return myMap.keySet().containsAll(assets);
    }
}
