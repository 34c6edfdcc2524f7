/*
 * Tracks, per series, the fraction of non-null values whose absolute size is above a threshold, as
 * a ratio from 0 to 1 counted from the first value seen. The map instance keeps one counter per
 * key for as long as the instance lives, since keys are never dropped.
 */
package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.collect.Maps;

import java.util.Map;

public class SignificantDayPercentageAccumulator implements TSAccumulator<Double> {
	private final double threshold;

	/**
	 * Calculates the percent of days with absolute daily return greater than threshold. Null daily returns are not counted and yield the
	 * percentage calculated so far.
	 * 
	 * @param threshold
	 *            The absolute daily return above which a day counts as significant
	 */
	public SignificantDayPercentageAccumulator(double threshold) {
		super();
		this.threshold = threshold;
	}

	public double getThreshHold() {
		return threshold;
	}

	@Override
	public <K> TSAccumulatorMap<K, Double> getMapEvaluationInstance() {
		return new AccumulatorMapImpl<K>(threshold);
	}

	@Override
	public TSAccumulatorSimple<Double> getSimpleEvaluationInstance() {
		return new AccumulatorImpl(threshold);
	}

	private static class AccumulatorImpl implements TSAccumulatorSimple<Double> {
		private final OneElementAccumulator accumulator;

		public AccumulatorImpl(double threshold) {
			super();
			this.accumulator = new OneElementAccumulator(threshold);
		}

		@Override
		public PeriodValue<Double> accumulate(SinglePeriod sp, Double value) {
			// The result is never null, so every PeriodValue carries a number.
			Double average = accumulator.addElement(value);
			return new PeriodValue<Double>(sp, average);
		}
	}

	private static class AccumulatorMapImpl<K> implements TSAccumulatorMap<K, Double> {
		private final Map<K, OneElementAccumulator> mapElements = Maps.newHashMap();
		private final double threshold;

		public AccumulatorMapImpl(double threshold) {
			super();
			this.threshold = threshold;
		}

		@Override
		public PeriodValue<Map<K, Double>> accumulate(SinglePeriod sp, Map<K, Double> values) {
			Map<K, Double> averages = Maps.newHashMap();

			for (Map.Entry<K, Double> entry : values.entrySet()) {
				K key = entry.getKey();
				if (!mapElements.containsKey(key)) {
					mapElements.put(key, new OneElementAccumulator(threshold));
				}
				Double avg = mapElements.get(key).addElement(entry.getValue());
				// Because addElement never returns null, this holds every key, and the null-map
				// case occurs only for an empty input map.
				if (avg != null) {
					averages.put(key, avg);
				}
			}
			if (!averages.isEmpty()) {
				return new PeriodValue<Map<K, Double>>(sp, averages);
			} else {
				return new PeriodValue<Map<K, Double>>(sp, null);
			}
		}
	}

	private static class OneElementAccumulator {
		private int numSignificantDays;
		private int numTotalDays = 0;
		private final double threshold;

		public OneElementAccumulator(double threshold) {
			this.threshold = threshold;
		}

		public Double addElement(Double value) {
			if (value == null) {
				// Null values are not counted; before any value the result is 0.0 instead of an
				// undefined 0/0.
				return numTotalDays == 0 ? 0.0 : ((double) numSignificantDays / numTotalDays);
			}

			numTotalDays++;
			// The comparison is strict, so a value exactly at the threshold is not significant;
			// with threshold 0.02, inputs 0.03, -0.01, -0.05 give 1/1, 1/2, then 2/3.
			if (Math.abs(value) > threshold) {
				numSignificantDays++;
			}
			return ((double) numSignificantDays / numTotalDays);
		}
	}
}
