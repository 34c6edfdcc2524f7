/*
 * Combines periodic returns over a window. LINEAR sums them and divides by the window in years.
 * Every other type compounds them as the product of (1 + r), minus 1, and any type other than
 * CUMULATIVE and LINEAR then annualizes that result through Analytics.computeAnnualizedReturn.
 * Null and NaN values are skipped in both the batch and the incremental path, and subclasses can
 * transform values before delegating here.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.ReturnScalingType;

import java.util.Collection;
import java.util.Map;

import org.joda.time.LocalDate;

public class CumulativeReturnReducer implements ItfSinglePeriodReducer<Double, Double> {

	private final ReturnScalingType returnScalingType;
	/**
	 * Running accumulator: a sum starting at 0 for LINEAR, otherwise a growth factor starting at
	 * 1; reset restores the same starting value.
	 */
	private double cumuReturn = 0.0;

	public CumulativeReturnReducer() {
		this(ReturnScalingType.CUMULATIVE);
	}

	public CumulativeReturnReducer(ReturnScalingType returnScalingType) {
		this.returnScalingType = returnScalingType;
		cumuReturn = this.returnScalingType == ReturnScalingType.LINEAR ? 0 : 1;
	}

	@Override
	public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInyears) {
		double cumulativeReturn = 0;

		if (returnScalingType == ReturnScalingType.LINEAR) {
			for (Map.Entry<LocalDate, Double> e : entriesByDay.entrySet()) {
				Double v = e.getValue();
				if (v != null && !Double.isNaN(v)) {
					cumulativeReturn += v;
				}
			}
		} else {
			cumulativeReturn = 1.0;
			for (Map.Entry<LocalDate, Double> e : entriesByDay.entrySet()) {
				Double v = e.getValue();
				if (v != null && !Double.isNaN(v)) {
					// Example: 0.10 and -0.05 give 1.1 × 0.95 = 1.045, which becomes 0.045 after
					// subtracting 1.
					cumulativeReturn *= (1.0 + v);
				}
			}
			cumulativeReturn -= 1.0;
		}

		// LINEAR example: a sum of 0.06 over a 0.5-year window gives 0.12.
		return returnScalingType == ReturnScalingType.CUMULATIVE ? cumulativeReturn
				: returnScalingType == ReturnScalingType.LINEAR ? (1.0 / timeWindowInyears) * cumulativeReturn
						: Analytics.computeAnnualizedReturn(cumulativeReturn, timeWindowInyears);
	}

	public ReturnScalingType getReturnScalingType() {
		return returnScalingType;
	}

	@Override
	public void addValueAndReduce(LocalDate date, Double v) {
		if (v != null && !Double.isNaN(v)) {
			if (returnScalingType == ReturnScalingType.LINEAR) {
				cumuReturn += v;
			} else {
				cumuReturn *= (1 + v);
			}
		}
	}

	@Override
	public Double getReducedValueAndScale(double timeWindowInYears) {
		
		// Except under LINEAR, cumuReturn holds a growth factor, so 1 is subtracted before
		// returning or annualizing.
		return returnScalingType == ReturnScalingType.CUMULATIVE
				? cumuReturn - 1.0
				: returnScalingType == ReturnScalingType.LINEAR ? (1.0 / timeWindowInYears) * cumuReturn
						: Analytics.computeAnnualizedReturn(cumuReturn - 1.0, timeWindowInYears);
	}

	@Override
	public void reset(Collection<LocalDate> subPeriodDates) {
		cumuReturn = returnScalingType == ReturnScalingType.LINEAR ? 0 : 1;
	}

	@Override
	public ItfSinglePeriodReducer<Double, Double> copy() {
		return new CumulativeReturnReducer(this.returnScalingType);
	}
}
