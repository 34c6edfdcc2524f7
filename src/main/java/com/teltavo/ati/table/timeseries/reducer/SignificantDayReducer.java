/*
 * Computes the fraction of non-null daily values whose absolute value is strictly above a
 * threshold, either over a whole map in one pass or by counting values fed one at a time between
 * resets. Counts are kept as doubles so the final division needs no cast.
 */
package com.teltavo.ati.table.timeseries.reducer;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import org.joda.time.LocalDate;

/**
 * Calculates the fraction of significant days for a given period
 *
 */
public class SignificantDayReducer  implements ItfSinglePeriodReducer<Double, Double>{

    /**
     * The comparison is strict, so a value exactly equal to the threshold is not significant.
     */
    private final double threshold;
    private double significantDays;
    private double totalDays;
    
    public SignificantDayReducer(double threshold) {
        this.threshold = threshold;
    }
        
    @Override
    public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInYears) {
        int totalDays = 0;
        int signficantDays = 0;
        
        for(Entry<LocalDate, Double> entry : entriesByDay.entrySet()) {
            Double value= entry.getValue();
            if (value != null) {
                totalDays++;
                if (Math.abs(value) > this.threshold) {
                    signficantDays++;
                }            
            }
        }
        // For example, threshold 1 and values 0.5, -2, null, 3 give 3 counted days and 2
        // significant ones, so 0.667; with no non-null values the result is 0.0 rather than NaN.
        return totalDays == 0 ? 0.0 : (double) signficantDays / totalDays;
    }

    @Override
    public void addValueAndReduce(LocalDate date, Double value) {
        if (value != null) {
            totalDays += 1.0d;
            if (Math.abs(value) > threshold) {
                significantDays += 1.0d;
            }            
        }
    }

    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        // The time window is ignored; the fraction is never scaled, and the zero check gives 0.0
        // when nothing was added since the last reset.
        return totalDays == 0.0 ? 0.0 : significantDays / totalDays;
    }
    
    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Both counters must be cleared before each sub-period; the dates themselves are not used.
        this.totalDays = 0.0;
        this.significantDays = 0.0;
    }
    
    @Override
    public ItfSinglePeriodReducer<Double,Double> copy() {
        return new SignificantDayReducer(this.threshold);
    }
    

}
