/*
 * Turns the dated asset-to-string maps of one column into a single map per period. The map is
 * reduced, optionally accumulated, and then written to the current row or to an earlier row.
 * Values arrive either all at once through evaluate, or one date at a time: resetReducer, then
 * setValueToReducer for each date, then finalReduceAndAccumlate. Both fields that hold a last
 * value carry state between these calls.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.model.asset.Asset;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class TSAssetPropertyEvaluator{

	/**
	 * Null when the column has no accumulator. This turns off both accumulation and the fallback
	 * to the previous period's value.
	 */
	private final TSAccumulator.TSAccumulatorMap<Asset, String> accumulator;
	private final PeriodMapDataReducer<Asset, String, String> periodValueReducer;
	private final TSAssetStringColumn column;

	/**
	 * The last map fed in for the current period. Without a reducer it becomes the period's value.
	 */
	private Map<Asset, String> lastSubperiodDayValue;
	/**
	 * The value written for the previous period, possibly null. With an accumulator it replaces a
	 * null value.
	 */
	private Map<Asset, String> lastPeriodValue;
	
	public TSAssetPropertyEvaluator(TSAssetStringColumn column) {
		this.column = column;
		if (column.getAccumulator() != null) {
			this.accumulator = column.getAccumulator().getMapEvaluationInstance();
		} else {
			this.accumulator = null;
		}
		this.periodValueReducer = column.getReducer();
	}

	public TSAssetStringColumn getColumn() {
		return this.column;
	}

	protected void evaluate(
			SinglePeriod period,
			Map<LocalDate, Map<Asset, String>> valueByDate,
			Set<Asset> perfatts,
			Map<SinglePeriod, Map<TSAssetStringColumn, Map<Asset, String>>> rows,
			Map<TSAssetStringColumn, Map<Asset, String>> currentRow, 
			Frequency sampleFrequency){

		Map<Asset, String> value = Collections.<Asset, String> emptyMap();
		// An empty map of dates leaves rows, currentRow and lastPeriodValue unchanged.
		if (valueByDate.isEmpty()) {
			return;
		}

		try {
			value = evaluatePeriodAndReducer(valueByDate, perfatts, TimeSeriesPeriodData.getTimeWindowInYears(sampleFrequency, valueByDate.size()));
		} finally {

			SinglePeriod effectivePeriod = period;

			if (value != null && this.accumulator != null) {
				PeriodValue<Map<Asset, String>> periodValue = evaluateAccumulation(value, effectivePeriod);
				// A null result from the accumulator means nothing to write: a null effective
				// period makes setRow skip. Otherwise the accumulator may move the value to
				// another period.
				if (periodValue == null) {
					effectivePeriod = null;
				} else {
					effectivePeriod = periodValue.getPeriod();
					value = periodValue.getValue();
				}
			}

			if (value == null && this.accumulator != null) {
				value = this.lastPeriodValue;
			}

			setRow(value, rows, currentRow, period, effectivePeriod);
			this.lastPeriodValue = value;
		}
	}

	protected void setValueToReducer(LocalDate date,
			Map<Asset, String> value) {
			if (this.periodValueReducer != null) {
			this.periodValueReducer.addValueAndReduce(date, value);
			}
			this.lastSubperiodDayValue = value;
	}

	/**
	 * Clearing the last day value keeps an earlier period's map from leaking into this one.
	 */
	protected void resetReducer(Collection<LocalDate> dates) {
		if (periodValueReducer != null) {
			periodValueReducer.reset(dates);
		}
		this.lastSubperiodDayValue = null;
	}

	protected void finalReduceAndAccumlate(SinglePeriod period,
			Map<SinglePeriod, Map<TSAssetStringColumn, Map<Asset, String>>> rows,
			Map<TSAssetStringColumn, Map<Asset, String>> currentRow,
			double timeWindowInYears) {

		Map<Asset, String> value = this.lastSubperiodDayValue;
		if (periodValueReducer != null) {
			// With a reducer, the value is the reduced result scaled by the time window. Without
			// one, it is the last map given to setValueToReducer.
			value = periodValueReducer.getReducedValueAndScale(timeWindowInYears);
		}

		//See if the value needs to be accumulated.
		SinglePeriod effectivePeriod = period;
		if (value != null && this.accumulator != null) {
			PeriodValue<Map<Asset, String>> periodValue = evaluateAccumulation(value, effectivePeriod);
			if (periodValue == null) {
				effectivePeriod = null;
			} else {
				effectivePeriod = periodValue.getPeriod();
				value = periodValue.getValue();
			}
		}

		if (value == null && this.accumulator != null) {
			value = this.lastPeriodValue;
		}

		setRow(value, rows, currentRow, period, effectivePeriod);
		this.lastPeriodValue = value;
	}

	private PeriodValue<Map<Asset, String>> evaluateAccumulation(
			Map<Asset, String> analyticValue, SinglePeriod period) {
		return accumulator.accumulate(period, analyticValue);
	}

	private Map<Asset, String> evaluatePeriodAndReducer(
			Map<LocalDate, Map<Asset, String>> valueByDate,
			Set<Asset> perfatts,
			double timeWindowInYears) {

		
		Map<Asset, String> value = Collections.<Asset, String> emptyMap();
		if (this.periodValueReducer != null) {
			value = this.periodValueReducer.reduce(valueByDate, timeWindowInYears);
		} else {
			// Without a reducer, only one date per period is expected; the loop keeps the map of
			// the last entry it visits.
			assert valueByDate.size() == 1;
			for (Map.Entry<LocalDate, Map<Asset, String>> entry : valueByDate
					.entrySet()) {
				value = entry.getValue();
			}
		}

		return value;
	}

	private void setRow(Map<Asset, String> value,
			Map<SinglePeriod, Map<TSAssetStringColumn, Map<Asset, String>>> rows,
			Map<TSAssetStringColumn, Map<Asset, String>> currentRow,
			SinglePeriod period, SinglePeriod effectivePeriod) {
		if (value != null) {
			// Example: if period is P and the accumulator returns period Q with map m, then m goes
			// into rows.get(Q), so rows must already hold Q. If the accumulator returns P, m goes
			// into currentRow.
			if (period.equals(effectivePeriod)) {
				currentRow.put(this.column, value);
			} else if (effectivePeriod != null) {
				rows.get(effectivePeriod).put(this.column, value);
			}
		}
	}


}
