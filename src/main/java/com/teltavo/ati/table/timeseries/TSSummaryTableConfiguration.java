/*
 * Holds the summary columns of a summary table, storing and returning the caller's list as is.
 */
package com.teltavo.ati.table.timeseries;

import java.util.List;

public class TSSummaryTableConfiguration {

    private final List<TSSummaryAnalyticColumn<?>> columns;
    
    public TSSummaryTableConfiguration(List<TSSummaryAnalyticColumn<?>> cols){
        this.columns = cols;
    }
    
    public List<TSSummaryAnalyticColumn<?>> getColumns(){
        return this.columns;
    }
}
