/*
 * Defines a time series column for a risk factor analytic; the shorter constructors each delegate
 * to the next, defaulting first the reducer and then the accumulator to null.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.table.TimeSeriesColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;

import javax.annotation.Nullable;

public class TSRiskFactorColumn extends TimeSeriesColumn<RiskFactorAnalytic> {

    /**
     * Always passes null as the superclass's last argument.
     */
    public TSRiskFactorColumn(String name, RiskFactorAnalytic analytic, @Nullable TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer) {
        super(name, analytic, accumulator, reducer, null);
    }
    
    public TSRiskFactorColumn(String name, RiskFactorAnalytic analytic, @Nullable TSAccumulator<Double> accumulator) {
        this(name, analytic, accumulator, null);
    }
    
    public TSRiskFactorColumn(String name, RiskFactorAnalytic analytic){
        this(name, analytic, null);
    }

}
