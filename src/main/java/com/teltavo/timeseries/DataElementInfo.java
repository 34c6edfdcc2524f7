/*
 * An immutable value that names one data element by its name and type, so it can be used in the
 * sets a provider returns. Equals and hashCode both handle a null name or type.
 */
package com.teltavo.timeseries;

/**
 * Names one data element (e.g. an attribute) a time-series object needs. Equal when name and type
 * are equal.
 */
public final class DataElementInfo {

    private final String name;
    private final DataElementType type;

    public DataElementInfo(String name, DataElementType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public DataElementType getType() {
        return type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DataElementInfo)) {
            return false;
        }
        DataElementInfo other = (DataElementInfo) obj;
        // The type is compared by identity, which is enough for enum constants. A null name equals
        // only another null name.
        return (name == null ? other.name == null : name.equals(other.name)) && type == other.type;
    }

    @Override
    public int hashCode() {
        // A null field counts as 0, so a null name with a null type hashes to 0.
        return 31 * (name == null ? 0 : name.hashCode()) + (type == null ? 0 : type.hashCode());
    }

    @Override
    public String toString() {
        return type + " " + name;
    }
}
