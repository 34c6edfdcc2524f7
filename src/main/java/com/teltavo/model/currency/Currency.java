/*
 * Currency identified by a non-null ID string; equals, hashCode, compareTo and toString all read
 * only the ID, so they agree with each other and sorted sets of currencies order by ID.
 */
package com.teltavo.model.currency;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;

/**
 * A currency. Identity rests on the ID (the ISO code) alone; the description never affects
 * equality, hashing or ordering.
 */
public class Currency extends ModelBeanBase implements Comparable<Currency> {
    private static final long serialVersionUID = 1L;

    private final String id;
    private final String description;

    public Currency(String id, String description) {
        // Rejecting a null ID up front lets hashCode, equals and compareTo dereference it without
        // null checks.
        Preconditions.checkNotNull(id, "id cannot be null");
        this.id = id;
        this.description = description;
    }

    public String getID() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Currency other = (Currency) obj;
        return id.equals(other.id);
    }

    @Override
    public int compareTo(Currency o) {
        // Ordering uses String.compareTo, so it is case-sensitive and uppercase IDs sort before
        // lowercase ones.
        return id.compareTo(o.id);
    }

    @Override
    public String toString() {
        return id;
    }
}
