/*
 * Keeps a running mean of absolute values, either for one series or per key across periods. The
 * map instance keeps one simple accumulator per key and drops the state of any key missing from a
 * period, so a returning key starts over.
 */
package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.collect.Maps;

import java.util.Map;

public class AverageAbsoluteValueAccumulator implements TSAccumulator<Double> {

	@Override
	public <K> TSAccumulatorMap<K, Double> getMapEvaluationInstance() {
		return new AccumulatorMapImpl<K>();
	}

	@Override
	public TSAccumulatorSimple<Double> getSimpleEvaluationInstance() {
		return getSimpleAccumulator();
	}

	private static class AccumulatorMapImpl<K> implements TSAccumulatorMap<K, Double> {
		private final Map<K, TSAccumulatorSimple<Double>> mapElements = Maps.newHashMap();

		@Override
		public PeriodValue<Map<K, Double>> accumulate(SinglePeriod sp, Map<K, Double> values) {
			Map<K, Double> averages = Maps.newHashMap();
			for (Map.Entry<K, Double> entry : values.entrySet()) {
				K key = entry.getKey();
				if (!mapElements.containsKey(key)) {
					mapElements.put(key, getSimpleAccumulator());
				}
				// the simple accumulator yields no period value for a null input
				PeriodValue<Double> accumulated = mapElements.get(key).accumulate(sp, entry.getValue());
				Double avg = accumulated == null ? null : accumulated.getValue();
				if (avg != null) {
					averages.put(key, avg);
				}
			}
			// Dropping keys absent from this period resets their mean.
			mapElements.keySet().retainAll(values.keySet());
			return averages.isEmpty() ? new PeriodValue<Map<K, Double>>(sp, null) : new PeriodValue<Map<K, Double>>(sp, averages);

		}
	}

	private static TSAccumulatorSimple<Double> getSimpleAccumulator() {
		return new TSAccumulatorSimple<Double>() {
			private int currentCount = 0;
			private double currentAverage = 0.0;

			@Override
			public PeriodValue<Double> accumulate(SinglePeriod sp, Double value) {
				if (value == null) {
					// A null input leaves the count and the mean unchanged.
					return null;
				}
				// The numerator is evaluated with the old count before ++ raises it, so inputs -2
				// then 4 give (0*0+2)/1 = 2, then (1*2+4)/2 = 3.
				currentAverage = (currentCount * currentAverage + Math.abs(value)) / ++currentCount;
				return new PeriodValue<Double>(sp, currentAverage);
			}
		};
	}
}
