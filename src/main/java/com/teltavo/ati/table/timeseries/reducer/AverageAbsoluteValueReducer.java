/*
 * Averages the absolute values of the non-null inputs, either over a whole map in reduce or
 * incrementally through addValueAndReduce and getReducedValueAndScale. The time window is ignored.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public class AverageAbsoluteValueReducer implements ItfSinglePeriodReducer<Double, Double> {
	/**
	 * Running sum of absolute values and count of non-null inputs since the last reset.
	 */
	private double absoluteValue = 0.0;
	private int periodCount = 0;

	@Override
	public Double reduce(Map<LocalDate, Double> periodValues, double timeWindowInYears) {
		Preconditions.checkNotNull(periodValues, "AverageAbsoluteValueReducer period values cannot be null.");
		// Uses locals, so a batch reduce leaves the incremental state untouched.
		Double absNetValue = 0.0;
		int periodCount = 0;
		for (Map.Entry<LocalDate, Double> entry : periodValues.entrySet()) {
			Double value = entry.getValue();
			if (value != null) {
				periodCount++;
				absNetValue += Math.abs(value);
			}
		}

		// Empty or all-null input divides 0 by 1 and returns 0.0; for example, inputs -2 and 4
		// give (2 + 4) / 2 = 3.
		return absNetValue / (periodCount == 0 ? 1 : periodCount);
	}

	@Override
	public void addValueAndReduce(LocalDate date, Double value) {
		if (value != null) {
			this.absoluteValue += Math.abs(value);
			this.periodCount++;
		}
	}

	@Override
	public Double getReducedValueAndScale(double timeWindowInYears) {
		return this.absoluteValue / (this.periodCount == 0 ? 1 : this.periodCount);
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		this.absoluteValue = 0.0;
		this.periodCount = 0;
	}

	@Override
	public ItfSinglePeriodReducer<Double, Double> copy() {
		return new AverageAbsoluteValueReducer();
	}

}
