package com.teltavo.ati.table.timeseries.reducer;

import java.util.Map;

/**
 * Implementation of a PeriodReducer expecting a Map of (FactorName,Double) values for each day.
 * 
 * The reduce operation is applied by factor and not by date.
 * 
 *
 */
public class TSRiskFactorTablePeriodReducer extends PeriodMapDataReducer<String,Double,Double> {

    public TSRiskFactorTablePeriodReducer(ItfSinglePeriodReducer<Double,Double> simpleReducer) {
        super(simpleReducer);
    }

    /**
     * Overridden so copies stay of this subclass. The same simple reducer prototype is shared
     * between copies.
     */
    @Override
    public ItfSinglePeriodReducer<Map<String, Double>, Map<String, Double>> copy() {
        return new TSRiskFactorTablePeriodReducer(getSimpleReducer());
    }
    
}
