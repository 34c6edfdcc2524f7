/*
 * Computes the arithmetic mean of the inputs, in batch or incremental form. Nulls are skipped
 * unless a default is configured, in which case each null counts as that default. The time window
 * is not used.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public class AverageValueReducer implements ItfSinglePeriodReducer<Double, Double> {

	private double periodCount;
	private double valueSum;
	/**
	 * When non-null, this value replaces each null input. For example, with a default of 0, inputs
	 * 4 and null average to 2 instead of 4.
	 */
	private final Double defaultValueForNull;

	public AverageValueReducer() {
		this(null);
	}

	public AverageValueReducer(Double defaultValueForNull) {
		super();
		this.defaultValueForNull = defaultValueForNull;
	}

	@Override
	public Double reduce(Map<LocalDate, Double> periodValues, double timeWindowInYears) {
		Preconditions.checkNotNull(periodValues, "AverageValueReducer period values cannot be null.");
		Double absNetValue = 0.0;
		int periodCount = 0;
		for (Map.Entry<LocalDate, Double> entry : periodValues.entrySet()) {
			Double value = entry.getValue();
			if (value != null) {
				periodCount++;
				absNetValue += value;
			} else if (this.defaultValueForNull != null) {
				absNetValue += this.defaultValueForNull;
				periodCount++;
			}
		}

		// Empty input, or all-null input with no default, gives 0.0 because the division falls
		// back to 1.
		return absNetValue / (periodCount == 0 ? 1 : periodCount);
	}

	@Override
	public void addValueAndReduce(LocalDate date, Double value) {
		if (value != null) {
			this.periodCount++;
			this.valueSum += value;
		} else if (this.defaultValueForNull != null) {
			this.valueSum += this.defaultValueForNull;
			this.periodCount++;
		}
	}

	@Override
	public Double getReducedValueAndScale(double timeWindowInYears) {
		return this.valueSum / (this.periodCount == 0.0 ? 1 : this.periodCount);
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		this.periodCount = 0.0;
		this.valueSum = 0.0;
	}

	@Override
	public ItfSinglePeriodReducer<Double, Double> copy() {
		// The copy keeps the same null default but starts with zero sums.
		return new AverageValueReducer(this.defaultValueForNull);
	}
}
