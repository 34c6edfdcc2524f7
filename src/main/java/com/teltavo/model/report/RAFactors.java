/*
 * Pairs a factor name with an RAFactorType, and treats two instances as equal exactly when both
 * fields match, hashing over the same two fields.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A risk model factor: its name and factor type.
 */
public class RAFactors {
    private String name;
    private RAFactorType factorType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RAFactorType getFactorType() {
        return factorType;
    }

    public void setFactorType(RAFactorType factorType) {
        this.factorType = factorType;
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(name);
        // Append order fixes the value: with both fields null the result is 17 * 37 * 37 = 23273.
        builder.append(factorType);
        return builder.toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The exact class check means a subclass instance never equals a plain RAFactors, which
        // keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;
        RAFactors other = (RAFactors) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        equalsBuilder.append(name, other.name);
        equalsBuilder.append(factorType, other.factorType);
        return equalsBuilder.isEquals();
    }
}
