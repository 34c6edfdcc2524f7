package com.teltavo.ati.analytics;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.timeseries.enums.Frequency;

import java.util.Collection;
import java.util.Map;
import java.util.SortedMap;

import org.joda.time.LocalDate;

/**
 * This class is a generic interface for ITF-reducible analyticss. Those analytics must be able to be
 * reduced from a map of values into a single value as though they were a single timeseries.
 *
 */
public interface ItfReducibleAnalytic<V, C> extends Analytic<V, C> {

    /**
     * This function reduces a map from dates to contexts onto a single value of type V. It should be
     * equivalent to adding the values one by one with reset/addValueAndReduce.
     * @param contextMap the evaluation contexts by date
     * @param valueMap the values by date
     * @param frequency the frequency of the values
     * @param barraRate the rate used to scale the reduced value
     * @return the reduced value
     */
    public V reduce(SortedMap<LocalDate, EvaluationContext> contextMap, Map<LocalDate, C> valueMap, Frequency frequency, double barraRate);
    
    /**
     * This function should reset the reduced (accumulated) value for the Analytic,
     * so that the object can be reused.
     * @param allDates the dates of the values to be accumulated
     */
    public void reset(Collection<LocalDate> allDates);
    
    /**
     * This function adds a value of type C (a numeric object usually) to the accumulated (or "reduced")
     * value. The state of the accumulated value can be retrieved via getReducedValueAndScale.
     * @param date the date of the value
     * @param context the evaluation context for the date
     * @param value the value to be added
     * @param frequency the frequency of the values
     */
    public void addValueAndReduce(LocalDate date, EvaluationContext context, C value, Frequency frequency);
    
    /**
     * This method returns the current accumulated value and allows the
     * clients to specify the barra rate with which it should be scaled.
     * @param barraRate the rate used to scale the reduced value
     * @return the scaled accumulated value
     */
    public V getReducedValueAndScale(double barraRate);
    
    /**
     * Return a shallow copy of this ItfreducibleAnalytic. 
     */
    public ItfReducibleAnalytic<V, C> copy();
}
