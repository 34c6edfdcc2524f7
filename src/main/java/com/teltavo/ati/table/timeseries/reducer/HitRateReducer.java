/*
 * Returns the fraction of non-null values that are strictly greater than zero, in batch or
 * incremental form. The time window is ignored, and the result is 0.0 when there are no non-null
 * values.
 */
package com.teltavo.ati.table.timeseries.reducer;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public class HitRateReducer implements ItfSinglePeriodReducer<Double, Double> {
	/**
	 * Counters are doubles, so the division in getReducedValueAndScale is done in floating point.
	 */
	private double significantDays;
	private double totalDays;

	@Override
	public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInYears) {
		int totalDays = 0;
		int signficantDays = 0;
		for (Map.Entry<LocalDate, Double> entry : entriesByDay.entrySet()) {
			Double value = entry.getValue();
			if (value != null) {
				totalDays++;
				if (value > 0.0) {
					signficantDays++;
				}
			}
		}
		// Example: 0.02, -0.01, 0.0 and null give 1 hit out of 3 ≈ 0.333; zero does not count as a
		// hit.
		return totalDays == 0 ? 0.0 : (1.0 * signficantDays) / totalDays;
	}

	@Override
	public void addValueAndReduce(LocalDate date, Double value) {
		if (value != null) {
			this.totalDays++;
			if (value > 0.0) {
				this.significantDays++;
			}
		}
	}

	@Override
	public Double getReducedValueAndScale(double timeWindowInYears) {
		return this.totalDays == 0.0 ? 0.0 : this.significantDays / this.totalDays;
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		this.totalDays = 0.0;
		this.significantDays = 0.0;
	}

	@Override
	public ItfSinglePeriodReducer<Double, Double> copy() {
		return new HitRateReducer();
	}

}
