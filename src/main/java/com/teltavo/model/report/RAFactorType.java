/*
 * Enumerates the kinds of risk factor, each carrying a display name used for case-insensitive
 * lookup and for a fixed display-order list.
 */
package com.teltavo.model.report;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

public enum RAFactorType implements IRAFactorType {
    STYLE("Style"), TELTAVO_STYLE("Teltavo Style"), CUSTOM_STYLE("Custom Style"), INDUSTRY("Industry"), COUNTRY("Country"), CURRENCY(
            "Currency"), LOCAL("Local"), MARKET("Market"), STATISTICAL("Statistical");

    private final String name;

    private RAFactorType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Matches against the display name, not the constant name, ignoring case: "custom style" gives
     * CUSTOM_STYLE but "CUSTOM_STYLE" gives null, as does any unmatched text, and a null argument
     * throws NullPointerException.
     */
    public static RAFactorType fromName(String name) {
        Preconditions.checkNotNull(name, "name cannot be null");
        for (RAFactorType f : RAFactorType.values()) {
            if (f.getName().equalsIgnoreCase(name)) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the factor type names in display order.
     */
    public static List<String> getSortedFactorTypes() {
        // A new list is built on each call, so callers may change it freely. COUNTRY comes before
        // INDUSTRY here, unlike the declaration order, and a newly added constant appears only if
        // it is added below.
        List<String> sortedFactorTypes = Lists.newArrayList();
        sortedFactorTypes.add(STYLE.name);
        sortedFactorTypes.add(TELTAVO_STYLE.name);
        sortedFactorTypes.add(CUSTOM_STYLE.name);
        sortedFactorTypes.add(COUNTRY.name);
        sortedFactorTypes.add(INDUSTRY.name);
        sortedFactorTypes.add(CURRENCY.name);
        sortedFactorTypes.add(LOCAL.name);
        sortedFactorTypes.add(MARKET.name);
        sortedFactorTypes.add(STATISTICAL.name);
        return sortedFactorTypes;
    }

}
