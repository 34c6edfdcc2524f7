/*
 * Picks one symbol for a period: the last non-null value in the given map when reducing in one
 * pass, or the value from the most recent non-null addValueAndReduce call since the last reset
 * when reducing incrementally.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Return the last date symbol in the entriesByDay map.
 * 
 *
 */
public class LastSymbolReducer implements ItfSinglePeriodReducer<String,String> {

    private String lastSymbol;
    
    @Override
    public String reduce(Map<LocalDate, String> entriesByDay, double timeWindowInYears) {        
        // This local shadows the field, so a one-pass reduce leaves the incremental state
        // untouched.
        String lastSymbol = null;
        // Keys are copied to a list so they can be walked by index from the end; "last" follows
        // the map's iteration order, which is date order only if the map is sorted by date.
        List<LocalDate> dates = Lists.newArrayList(entriesByDay.keySet());
        // Walk backwards to find the last non-null symbol
        for(int i=dates.size()-1; i>=0; i--) {
            if(entriesByDay.get(dates.get(i)) != null) {
                lastSymbol = entriesByDay.get(dates.get(i));
                break;
            }
        }
        return lastSymbol;
    }

    @Override
    public void addValueAndReduce(LocalDate date, String value) {
        // A null value does not clear an earlier symbol.
        if(value != null) {
            this.lastSymbol = value;
        }
    }

    @Override
    public String getReducedValueAndScale(double timeWindowInYears) {
        return this.lastSymbol;
    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        this.lastSymbol = null;
    }
    
    @Override
    public ItfSinglePeriodReducer<String,String> copy() {
        // The copy starts with no symbol.
        return new LastSymbolReducer();
    }

}
