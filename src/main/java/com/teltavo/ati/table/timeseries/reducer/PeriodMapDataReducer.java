/*
 * Reduces daily maps of key-to-value into one map of key-to-reduced-value by running a per-item
 * reducer separately for each key. The one-pass reduce gathers every key seen on any day, builds a
 * date-sorted series for each key and hands it to the prototype reducer. The incremental path
 * keeps one copy of the prototype per key, created the first time that key appears in
 * addValueAndReduce, and getReducedValueAndScale collects their results. reset drops all per-key
 * reducers; new ones come straight from copy() and do not receive the reset dates.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.joda.time.LocalDate;

/**
 * Reducer that apply the given reduction to all the items in the maps of each date of a period and add all the results in a single map.
 * 
 * T: instance of the value in the map to feed in the reducer
 * V: instance of the value returned as result of the reduction
 * 
 *
 */
public class PeriodMapDataReducer<K,T,V> implements ItfSinglePeriodReducer<Map<K,T>, Map<K,V>> {

    /**
     * Prototype reducer: called directly by the one-pass reduce and used as the template for
     * per-key copies.
     */
    final ItfSinglePeriodReducer<T, V> simpleReducer;
    /**
     * Per-key reducers for the incremental path, filled lazily and emptied by reset.
     */
    final Map<K, ItfSinglePeriodReducer<T,V>> simpleReducerByK = Maps.newHashMap();
    
    public PeriodMapDataReducer(ItfSinglePeriodReducer<T,V> simpleReducer) {
        this.simpleReducer = simpleReducer;
    }
    
    @Override
    public Map<K,V> reduce(Map<LocalDate, Map<K, T>> entriesByDay, double timeWindowInYears) {
        // The union of keys over all days, so a key present on only some days still gets a result.
        Set<K> allKeys = Sets.newHashSet();
        
        for(Entry<LocalDate, Map<K, T>> entry : entriesByDay.entrySet()) {
            allKeys.addAll(entry.getValue().keySet());
        }
        
        // Results are ordered by the keys' natural ordering, so keys must be mutually comparable.
        Map<K,V> result = new TreeMap<>();
        for(K key : allKeys) {
            // The TreeMap puts dates in ascending order, so the inner reducer sees each key's
            // series chronologically.
            Map<LocalDate, T> reducerInputs = Maps.newTreeMap();
            for(Entry<LocalDate, Map<K, T>> entry : entriesByDay.entrySet()) {
                T value = entry.getValue().get(key);
                // Days where the key is missing or null are left out of that key's series rather
                // than passed as null.
                if(value != null) {
                    reducerInputs.put(entry.getKey(), value);
                }
            }
            // For example, days d1 {a=1, b=2} and d2 {a=3} give a the series {d1=1, d2=3} and b
            // the series {d1=2}, each reduced on its own.
            result.put(key, simpleReducer.reduce(reducerInputs, timeWindowInYears));
        }
        
        return result;
    }
    
    @Override
    public void addValueAndReduce(LocalDate date, Map<K, T> value) {
        for(Entry<K, T> entry : value.entrySet()) {
            K key = entry.getKey();
            T itemValue = entry.getValue();
            ItfSinglePeriodReducer<T,V> simpleReducerForK = simpleReducerByK.get(key);
            // The first value for a key creates its reducer, so keys absent so far have no entry
            // in the reduced map.
            if(simpleReducerForK == null) {
                simpleReducerForK = simpleReducer.copy();
                simpleReducerByK.put(key, simpleReducerForK);
            }
            simpleReducerForK.addValueAndReduce(date, itemValue);
        }
    }


    @Override
    public Map<K, V> getReducedValueAndScale(double timeWindowInYears) {
        Map<K,V> result = new TreeMap<>();
        for(Entry<K, ItfSinglePeriodReducer<T,V>> entry : simpleReducerByK.entrySet()) {
            ItfSinglePeriodReducer<T,V> reducer = entry.getValue();
            V value = reducer.getReducedValueAndScale(timeWindowInYears);
            result.put(entry.getKey(), value);
        }
        return result;
    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        // Clearing discards all per-key state, so the next sub-period starts with fresh copies.
        simpleReducerByK.clear();
    }
    
    @Override
    public ItfSinglePeriodReducer<Map<K,T>,Map<K,V>> copy() {
        // The copy shares the same prototype instance rather than copying it.
        return new PeriodMapDataReducer<K,T,V>(this.simpleReducer);
    }

    /**
     * Lets subclasses build copies of their own type around the same prototype.
     */
    protected ItfSinglePeriodReducer<T, V> getSimpleReducer() {
        return simpleReducer;
    }

}
