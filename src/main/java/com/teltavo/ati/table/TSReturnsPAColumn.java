/*
 * A time-series column for a returns-based attribution analytic, carrying an optional accumulator,
 * a risk factor table period reducer and an optional linker, all handed to the parent.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class TSReturnsPAColumn extends TimeSeriesColumn<ReturnBasedPAAnalytic>
{

	public TSReturnsPAColumn(String name,ReturnBasedPAAnalytic analytic)
	{
		// Builds the column with no accumulator, reducer or linker.
		this(name, analytic, null, null, null);
	}

	
	public TSReturnsPAColumn(String name,ReturnBasedPAAnalytic analytic,@Nullable TSAccumulator<Double> accumulator,TSRiskFactorTablePeriodReducer reducer,@Nullable  TSLinker<LocalDate, String, Double> linker)
	{
		super(name,analytic,accumulator,reducer,linker);
		
	}
}
