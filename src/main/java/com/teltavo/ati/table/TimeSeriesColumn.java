/*
 * A time series table column that joins a name and analytic, handed to AbstractColumn, with an
 * optional accumulator, a period reducer and an optional linker, and returns each of them through
 * the ItfTimeSeriesColumn getters. The constructor copies the reducer but keeps the accumulator
 * and linker as they were passed.
 */
package com.teltavo.ati.table;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.timeseries.ItfTimeSeriesColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;

import javax.annotation.Nullable;

import org.joda.time.LocalDate;

public class TimeSeriesColumn<A extends Analytic<?,?>> extends AbstractColumn<A> implements ItfTimeSeriesColumn<A>{

	private final TSLinker<LocalDate, String, Double> linker;
	private final TSRiskFactorTablePeriodReducer reducer;
	private final TSAccumulator<Double> accumulator;
	
	public TimeSeriesColumn(String name, A analytic, @Nullable TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer, @Nullable TSLinker<LocalDate, String, Double> linker) {
		super(name, analytic);
		this.linker = linker;
		this.accumulator = accumulator;
		// The column stores the result of the reducer's copy(), cast back to
		// TSRiskFactorTablePeriodReducer, so it does not hold the caller's reducer reference. A
		// null reducer stays null and copy() is not called.
		this.reducer = (reducer != null ? (TSRiskFactorTablePeriodReducer) reducer.copy() : null);
	}

	/**
	 * @return the accumulator
	 */
	@Override
	public TSAccumulator<Double> getAccumulator() {
		return accumulator;
	}

	/**
	 * @return the reducer
	 */
	@Override
	public TSRiskFactorTablePeriodReducer getReducer() {
		return reducer;
	}

	/*
	 * (non-Javadoc)
	 * @see com.teltavo.ati.table.timeseries.ItfTimeSeriesColumn#getLinker()
	 */
	@Override
	public TSLinker<LocalDate, String, Double> getLinker() {
		return linker;
	}

}
