/*
 * Describes a time series column for a summary analytic, holding an optional accumulator, an
 * optional single-period reducer and an optional linker, all exposed through getters. Shorter
 * constructors default the missing parts to null.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.table.AbstractColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class TSSummaryAnalyticColumn<V> extends AbstractColumn<SummaryAnalytic<V>> implements ItfTimeSeriesColumn<SummaryAnalytic<V>>{
    
    private final TSAccumulator<V> accumulator;
    private final ItfSinglePeriodReducer<V, V> reducer;
    private final TSLinker<LocalDate, String, V> linker;
    
    
    public TSSummaryAnalyticColumn(String name, SummaryAnalytic<V> a, @Nullable TSAccumulator<V> accumulator, @Nullable ItfSinglePeriodReducer<V, V> reducer, TSLinker<LocalDate,String, V> linker){
        super(name, a);
        this.accumulator = accumulator;
        // The column keeps the reducer returned by copy(), not the caller's instance; accumulator
        // and linker are kept as passed.
        this.reducer = reducer != null ? reducer.copy() : null;
        this.linker = linker;
    }
    
    public TSSummaryAnalyticColumn(String name, SummaryAnalytic<V> a, @Nullable TSAccumulator<V> accumulator, @Nullable ItfSinglePeriodReducer<V, V> reducer){
        this(name, a, accumulator, reducer, null);
    }
    
    public TSSummaryAnalyticColumn(String name, SummaryAnalytic<V> a, @Nullable TSAccumulator<V> accumulator){
        this(name, a, accumulator, null);
    }
    
    public TSSummaryAnalyticColumn(String name, SummaryAnalytic<V> a){
        this(name, a, null, null);
    }
    

    @Override
    public TSAccumulator<V> getAccumulator() {
        return this.accumulator;
    }
    
    @Override
    public final ItfSinglePeriodReducer<V, V> getReducer() {
        return this.reducer;
    }


    @Override
    public TSLinker<LocalDate, String, V> getLinker() {
        return this.linker;
    }
    
    
    

}
