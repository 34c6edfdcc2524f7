/*
 * Holds one country's two- and three-letter codes, its description and an optional GMT offset, and
 * bases equality, hashing and ordering on the two-letter code alone, ignoring case. The
 * constructor rejects a null code or description but accepts a null offset. Since `CountryFactory`
 * caches instances by code, equal countries are usually the same object.
 */
package com.teltavo.model.country;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;

import java.util.Locale;

public class Country extends ModelBeanBase implements Comparable<Country> {
    private static final long serialVersionUID = 1L;

    private final String     isoCountryCode2;
    private final String     isoCountryCode3;
    private final String     description;
    private final Double     gmtOffset;

    public Country(String isoCountryCode2, String isoCountryCode3, String description, Double gmtOffset) {
        Preconditions.checkNotNull(isoCountryCode2, "isoCountryCode2 cannot be null");
        Preconditions.checkNotNull(isoCountryCode3, "isoCountryCode3 cannot be null");
        Preconditions.checkNotNull(description, "description cannot be null");
        this.isoCountryCode2 = isoCountryCode2;
        this.isoCountryCode3 = isoCountryCode3;
        this.description = description;
        this.gmtOffset = gmtOffset;
    }

    public String getIsoCountryCode2() {
        return isoCountryCode2;
    }

    public String getIsoCountryCode3() {
        return isoCountryCode3;
    }

    public String getDescription() {
        return description;
    }

    public Double getGmtOffset() {
        return gmtOffset;
    }

    @Override
    public int hashCode() {
        // Upper-casing with `Locale.ROOT` makes "gb" and "GB" hash alike, which `equals` requires
        // because it ignores case.
        return isoCountryCode2.toUpperCase(Locale.ROOT).hashCode();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Comparing exact classes rather than using `instanceof` means a subclass instance never
        // equals a plain `Country`.
        if (getClass() != obj.getClass())
            return false;
        Country other = (Country) obj;

        // Only the two-letter code counts, so "gb" and "GB" with different descriptions are equal.
        if (!isoCountryCode2.equalsIgnoreCase(other.isoCountryCode2))
            return false;
        return true;
    }

    @Override
    public int compareTo(Country o) {
        // Orders by the upper-cased code, which keeps sorting consistent with `equals`.
        return isoCountryCode2.toUpperCase(Locale.ROOT).compareTo(o.isoCountryCode2.toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return isoCountryCode2;
    }

}
