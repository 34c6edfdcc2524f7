package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.table.Column;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;

import org.joda.time.LocalDate;

/**
 * Convenience interface to encompass other time series table column interfaces
 *
 */
public interface ItfTimeSeriesColumn<A extends Analytic<?, ?>> extends Column<A>{
	
	/**
	 * Get the {@link TSAccumulator} set on the column.
	 * @return the accumulator
	 */
	public <V> TSAccumulator<V> getAccumulator();
	
	/**
	 * Get the {@link ItfSinglePeriodReducer} set on the column.
	 * @return the reducer
	 */
	public <V> ItfSinglePeriodReducer<V, V> getReducer();

	/**
	 * Get the underlying {@link TSLinker} set on the column.
	 * @return the linker
	 */
	public <V> TSLinker<LocalDate, String, V> getLinker();
	
}
