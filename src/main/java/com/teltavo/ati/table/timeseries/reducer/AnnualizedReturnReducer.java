/*
 * Treats each input as an annualized return and converts it to the return over one sampling
 * sub-period. Those sub-period returns are then compounded or summed by the
 * CumulativeReturnReducer logic under the chosen scaling type. Both the batch and the incremental
 * path drop null and NaN inputs before converting and delegating.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Maps;

import java.util.Map;

import org.joda.time.LocalDate;

public class AnnualizedReturnReducer extends CumulativeReturnReducer {

	private final double subPeriodInYears;
	private final Frequency samplingFrequency;

	public AnnualizedReturnReducer(Frequency samplingFrequency, ReturnScalingType returnScalingType) {
		super(returnScalingType);
		// Length in years of one sampling period, used as the exponent that de-annualizes each
		// input.
		subPeriodInYears = TimeSeriesPeriodData.getTimeWindowInYears(samplingFrequency, 1);
		this.samplingFrequency = samplingFrequency;
	}

	@Override
	public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInYears) {
		Map<LocalDate, Double> valueByDate = Maps.newHashMap();

		for (Map.Entry<LocalDate, Double> e : entriesByDay.entrySet()) {
			Double v = e.getValue();
			if (v != null && !Double.isNaN(v)) {
				valueByDate.put(e.getKey(), getReturnOnSubPeirod(v));
			}
		}

		return super.reduce(valueByDate, timeWindowInYears);
	}

	@Override
	public void addValueAndReduce(LocalDate date, Double v) {
		if (v != null && !Double.isNaN(v)) {
			double rOnSubPeriod = getReturnOnSubPeirod(v);
			super.addValueAndReduce(date, rOnSubPeriod);
		}
	}

	@Override
	public ItfSinglePeriodReducer<Double, Double> copy() {
		return new AnnualizedReturnReducer(this.samplingFrequency, getReturnScalingType());

	}

	private double getReturnOnSubPeirod(double anualizedReturn) {
		// Example: an annualized 0.12 with subPeriodInYears 0.25 gives 1.12^0.25 - 1 ≈ 0.0287.
		return Math.pow(1 + anualizedReturn, this.subPeriodInYears) - 1;
	}
}
