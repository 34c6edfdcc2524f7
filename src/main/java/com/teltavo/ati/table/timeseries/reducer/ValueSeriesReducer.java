/*
 * Returns the first or last value of a period depending on the operator, with 0.0 when there is
 * none. The one-pass reduce sorts the map by date and takes the value at the earliest or latest
 * date. The incremental path skips null values and keeps the first and latest values in call
 * order, not date order, until reset.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.joda.time.LocalDate;

/**
 * Given a series of date/Double values, will return the first or the last value depending on the Operator value given in
 * input.
 * 
 *
 */
public class ValueSeriesReducer implements ItfSinglePeriodReducer<Double, Double> {

    /**
     * Selects which end of the series is returned.
     */
    public enum Operator {
        FIRST, LAST
    }

    private final Operator operator;
    /**
     * Set only under FIRST, by the first non-null value after a reset.
     */
    private Double firstResult;
    private Double lastResult;

    public ValueSeriesReducer(Operator operator) {
        this.operator = operator;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double reduce(Map<LocalDate, Double> periodValues, double timeWindowInYears) {
        // A null map fails immediately with this message instead of later.
        Preconditions.checkNotNull(periodValues, "ValueSeriesReducer period values cannot be null.");
        Double result = null;
        if (!periodValues.isEmpty()) {
            if (operator == Operator.FIRST) {
                // Copying into a TreeMap sorts by date whatever the input map's order; a null at
                // the earliest date gives 0.0 even if later dates have values, e.g. {Jan 2 = null,
                // Jan 3 = 5} yields 0.0.
                Entry<LocalDate, Double> entry = new TreeMap<LocalDate, Double>(periodValues).firstEntry();
                result = entry.getValue();
            } else if (operator == Operator.LAST) {
                Entry<LocalDate, Double> entry = new TreeMap<LocalDate, Double>(periodValues).lastEntry();
                result = entry.getValue();
            }
        }
        // Null from an empty map or a null end value is reported as 0.0.
        return result == null ? 0.0 : result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addValueAndReduce(LocalDate date, Double value) {
        if (value != null) {
            // Only the first non-null value after a reset is kept, and only for FIRST.
            if (operator == Operator.FIRST && firstResult == null) {
                firstResult = value;
            }
            // Updated under both operators but only read for LAST.
            lastResult = value;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        Double result=null;
        if (operator == Operator.FIRST) {
            result = firstResult;
        } else if (operator == Operator.LAST) {
            result = lastResult;
        }
        // With no non-null values since the last reset, the result is 0.0.
        return result == null ? 0.0 : result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Both must be cleared so a new sub-period can record its own first value.
        firstResult=null;
        lastResult=null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ItfSinglePeriodReducer<Double, Double> copy() {
        return new ValueSeriesReducer(this.operator);
    }

}
