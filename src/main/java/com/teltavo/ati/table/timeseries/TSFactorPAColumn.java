/*
 * Column of the factor-based attribution table that ties a name and a PAFactorAnalytic to an
 * optional accumulator, reducer and linker, all passed to TimeSeriesColumn. The shorter
 * constructors chain down to the full one and fill each omitted part with null. A column with a
 * linker makes TSFactorBasedPAAssetTable request that linker's required analytics.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.table.TimeSeriesColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class TSFactorPAColumn extends TimeSeriesColumn<PAFactorAnalytic> {
  
  public TSFactorPAColumn(String name, PAFactorAnalytic analytic, @Nullable TSAccumulator<Double> accumulator,
      @Nullable TSRiskFactorTablePeriodReducer reducer,
      @Nullable TSLinker<LocalDate, String, Double> linker) {
    super(name, analytic, accumulator, reducer, linker);
  }

  public TSFactorPAColumn(String name, PAFactorAnalytic analytic, @Nullable TSAccumulator<Double> accumulator,
      TSRiskFactorTablePeriodReducer reducer) {
    this(name, analytic, accumulator, reducer, null);
  }

  public TSFactorPAColumn(String name, PAFactorAnalytic analytic, @Nullable TSAccumulator<Double> accumulator) {
    // The reducer is not marked @Nullable in the four-argument constructor, but this chain passes
    // null to it.
    this(name, analytic, accumulator, null);
  }

  public TSFactorPAColumn(String name, PAFactorAnalytic analytic) {
    this(name, analytic, null);
  }

  
}
