/*
 * Computes a rolling mean over the last numberOfPeriods values and reports it against the current
 * period. Each series has a OneElementAccumulator holding a value window and its running sum, so
 * once the window is full, adding a value evicts the oldest. A null value clears the window, and
 * results stay null until it fills again. The map instance keeps one accumulator per key, drops
 * those of keys absent from a period, and leaves out keys whose result is null.
 */
package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class TrailingAverageAccumulator implements TSAccumulator<Double> {
	private final int numberOfPeriods;

	/**
	 * Calculates the trailing average of a double time series
	 * 
	 * @param numberOfPeriods
	 *            The number of periods to include in the average
	 */
	public TrailingAverageAccumulator(int numberOfPeriods) {
		Preconditions.checkArgument(numberOfPeriods > 0, "number of periods must be positive");
		this.numberOfPeriods = numberOfPeriods;
	}

	public int getNumberOfPeriods() {
		return numberOfPeriods;
	}

	@Override
	public <K> TSAccumulatorMap<K, Double> getMapEvaluationInstance() {
		return new AccumulatorMapImpl<K>(numberOfPeriods);
	}

	@Override
	public TSAccumulatorSimple<Double> getSimpleEvaluationInstance() {
		return new AccumulatorImpl(numberOfPeriods);
	}

	private static class AccumulatorImpl implements TSAccumulatorSimple<Double> {
		private final OneElementAccumulator accumulator;
		private final int numberOfPeriods;

		public AccumulatorImpl(int numberOfPeriods) {
			super();
			this.numberOfPeriods = numberOfPeriods;
			this.accumulator = new OneElementAccumulator(this.numberOfPeriods);
		}

		@Override
		public PeriodValue<Double> accumulate(SinglePeriod sp, Double value) {
			Double average = accumulator.addElement(value);
			// The PeriodValue is never null, but its value is null while the window is filling.
			return new PeriodValue<Double>(sp, average);
		}
	}

	private static class AccumulatorMapImpl<K> implements TSAccumulatorMap<K, Double> {
		private final Map<K, OneElementAccumulator> mapElements;
		private final int numberOfPeriods;

		public AccumulatorMapImpl(int numberOfPeriods) {
			super();
			this.numberOfPeriods = numberOfPeriods;
			this.mapElements = Maps.newHashMap();
		}

		@Override
		public PeriodValue<Map<K, Double>> accumulate(SinglePeriod sp, Map<K, Double> values) {
			Map<K, Double> averages = Maps.newHashMap();

			for (Map.Entry<K, Double> entry : values.entrySet()) {
				K key = entry.getKey();
				if (!mapElements.containsKey(key)) {
					mapElements.put(key, new OneElementAccumulator(numberOfPeriods));
				}
				Double avg = mapElements.get(key).addElement(entry.getValue());
				if (avg != null) {
					averages.put(key, avg);
				}
			}
			// Keys missing from this period lose their window, so a returning key needs
			// numberOfPeriods new values again.
			mapElements.keySet().retainAll(values.keySet());
			// An empty result, including for an empty input map, gives a PeriodValue with a null
			// map.
			if (!averages.isEmpty()) {
				return new PeriodValue<Map<K, Double>>(sp, averages);
			} else {
				return new PeriodValue<Map<K, Double>>(sp, null);
			}
		}
	}

	public static class OneElementAccumulator {
		private double sum = 0;
		private final Queue<Double> elements = new ArrayDeque<Double>();
		private final int numberOfPeriods;

		public OneElementAccumulator(int numberOfPeriods) {
			super();
			this.numberOfPeriods = numberOfPeriods;
		}

		public Double addElement(Double value) {
			if (value == null) {
				reset();
				return null;
			}
			// Evicting first keeps the window at numberOfPeriods values and keeps the sum equal to
			// their total.
			if (elements.size() == numberOfPeriods) {
				double oldValues = elements.remove().doubleValue();
				sum -= oldValues;
			}
			sum += value;
			elements.add(value);
			if (elements.size() == numberOfPeriods) {
				// With a window of 2, inputs 1, 3, 5 give null, 4/2 = 2, then (4 - 1 + 5)/2 = 4.
				return sum / numberOfPeriods;
			}
			return null;
		}

		private void reset() {
			sum = 0;
			elements.clear();
		}
	}
}
