/*
 * Pairs a currency with a double amount; both fields are final and set only by the constructor,
 * and a null currency is accepted.
 */
package com.teltavo.model.currency;

import com.teltavo.model.ModelBeanBase;

import java.util.Objects;

/**
 * An immutable amount in a currency. Two values are equal when both the currency and the amount
 * are equal.
 */
public final class CurrencyValue extends ModelBeanBase {
    private static final long serialVersionUID = 1L;

    private final Currency currency;
    private final double value;

    public CurrencyValue(Currency currency, double value) {
        this.currency = currency;
        this.value = value;
    }

    public Currency getCurrency() {
        return currency;
    }

    public double getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        // Hashing uses the same bit pattern that equals compares, so values equal under equals
        // always share a hash; a null currency contributes 0.
        long bits = Double.doubleToLongBits(value);
        return 31 * Objects.hashCode(currency) + (int) (bits ^ (bits >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CurrencyValue other = (CurrencyValue) obj;
        // Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, unlike comparing
        // with ==.
        return Objects.equals(currency, other.currency)
                && Double.doubleToLongBits(value) == Double.doubleToLongBits(other.value);
    }

    @Override
    public String toString() {
        return value + " " + currency;
    }
}
