/*
 * Computes the sample standard deviation, dividing by n minus one, of the non-null, non-NaN daily
 * values, either over a whole map or from running sums updated value by value between resets. Both
 * paths use the same formula on the sum and the sum of squares.
 */
package com.teltavo.ati.table.timeseries.reducer;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import org.joda.time.LocalDate;

/**
 * Reducer implementing the calculation of the standard deviation for the return in a sub-period based on the daily values
 *
 */
public class StandardDeviationReducer implements ItfSinglePeriodReducer<Double,Double>{

    /**
     * Running sum, sum of squares and count of accepted values for the incremental path.
     */
    private double sum;
    private double sum2;
    private double numPeriods;    
    
    @Override
    public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInYears) {
      double sum = 0.0;
      double sum2 = 0.0;
      int numPeriods = 0;
      
      for(Entry<LocalDate, Double> entry : entriesByDay.entrySet()) {
        Double value = entry.getValue();
        if (value != null && !value.isNaN()) {
          sum += value;
          sum2 += value * value;
          numPeriods++;
        }
      }
      
      // With fewer than two values the n minus one divisor would be zero or negative, so 0.0 is
      // returned.
      if (numPeriods <= 1) {
        return 0.0;
      }
      
      double avg = sum / numPeriods;
      // sum2 minus n times avg squared equals the sum of squared deviations; for 1, 2, 3 that is
      // 14 - 3*2*2 = 2, divided by 2 gives 1, so the result is 1. The max with zero keeps rounding
      // from producing a tiny negative under the square root.
      return Math.sqrt(Math.max(0.0, (sum2 - numPeriods * avg * avg) / (numPeriods - 1.0)));      
    }

    @Override
    public void addValueAndReduce(LocalDate date, Double value) {
        if (value != null && !value.isNaN()) {
            sum += value;
            sum2 += value * value;
            numPeriods++;
        }
    }

    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        // Same formula as reduce on the running sums; the time window is not used, so the result
        // is never annualized.
        if (numPeriods <= 1.0) {
            return 0.0;
        }
        
        double avg = sum / numPeriods;
        return Math.sqrt(Math.max(0.0, (sum2 - numPeriods * avg * avg) / (numPeriods - 1.0)));      
    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Counters must be cleared before each sub-period; the dates are not used.
        this.sum = 0.0;
        this.sum2 = 0.0;
        this.numPeriods = 0.0;
    }

    @Override
    public ItfSinglePeriodReducer<Double, Double> copy() {
        return new StandardDeviationReducer();
    }
    
}
