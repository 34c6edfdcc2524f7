/*
 * Reduces dated values to one result, either in a single reduce call or incrementally through
 * reset, repeated addValueAndReduce calls and then getReducedValueAndScale. In every
 * implementation here, copy returns a new reducer with the same settings.
 */
package com.teltavo.ati.table.timeseries.reducer;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public abstract interface ItfSinglePeriodReducer<T, V> {
	public abstract V reduce(Map<LocalDate, T> periodValues, double timeWindowInYears);

	public abstract void addValueAndReduce(LocalDate date, T value);

	public abstract V getReducedValueAndScale(double timeWindowInyears);

	public abstract void reset(Collection<LocalDate> subPeriodDates);

	public abstract ItfSinglePeriodReducer<T, V> copy();
}
