/*
 * Computes a rolling sample standard deviation over a fixed window, scaled by a constant, and
 * reports each result against the oldest period in the window. Each evaluation instance keeps a
 * queue of the last numberOfPeriods periods and returns null until it holds that many. The
 * per-series OneElementAccumulator keeps its own value window with a running sum and sum of
 * squares, so each step costs constant time. A null value clears that series' window, so its
 * result is null again until numberOfPeriods further values arrive.
 */
package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;

import java.util.ArrayDeque;
import java.util.Map;
import java.util.Queue;

public class LeadingStandardDeviationAccumulator implements TSAccumulator<Double> {
	private final int numberOfPeriods;
	private final double scaleFactor;

	/**
	 * Calculates the sample standard deviation times the scale factor.
	 * 
	 * @param numberOfPeriods
	 *            The number of periods to include in the calculation
	 */
	public LeadingStandardDeviationAccumulator(int numberOfPeriods, double scaleFactor) {
		// At least two periods are needed because the variance divides by numberOfPeriods - 1.
		Preconditions.checkArgument(numberOfPeriods > 1, "number of periods must be greater than 1");
		Preconditions.checkArgument(scaleFactor > 0, "scale factor must be positive");
		this.numberOfPeriods = numberOfPeriods;
		this.scaleFactor = scaleFactor;
	}

	public int getNumberOfPeriods() {
		return numberOfPeriods;
	}

	public double getScaleFactor() {
		return scaleFactor;
	}

	@Override
	public <K> TSAccumulatorMap<K, Double> getMapEvaluationInstance() {
		return new AccumulatorMapImpl<K>(numberOfPeriods, scaleFactor);
	}

	@Override
	public TSAccumulatorSimple<Double> getSimpleEvaluationInstance() {
		return new AccumulatorImpl(numberOfPeriods, scaleFactor);
	}

	private static class AccumulatorImpl implements TSAccumulatorSimple<Double> {
		private final OneElementAccumulator accumulator;
		private final Queue<SinglePeriod> periods;
		private final int numberOfPeriods;

		public AccumulatorImpl(int numberOfPeriods, double scaleFactor) {
			super();
			this.numberOfPeriods = numberOfPeriods;
			this.periods = new ArrayDeque<SinglePeriod>();
			this.accumulator = new OneElementAccumulator(this.numberOfPeriods, scaleFactor);
		}

		@Override
		public PeriodValue<Double> accumulate(SinglePeriod sp, Double value) {
			// Evicting before adding keeps the queue at most numberOfPeriods long, so peek gives
			// the oldest period of the current window.
			if (periods.size() == numberOfPeriods) {
				periods.remove();
			}
			periods.add(sp);
			Double stddev = accumulator.addElement(value);
			// The period window can be full while the value window is not, for example after a
			// null reset, so a non-null PeriodValue may still carry a null value.
			if (periods.size() == numberOfPeriods) {
				SinglePeriod oldest = periods.peek();
				return new PeriodValue<Double>(oldest, stddev);
			} else {
				return null;
			}
		}
	}

	private static class AccumulatorMapImpl<K> implements TSAccumulatorMap<K, Double> {
		private final Map<K, OneElementAccumulator> mapElements;
		private final Queue<SinglePeriod> periods;
		private final int numberOfPeriods;
		private final double scaleFactor;

		public AccumulatorMapImpl(int numberOfPeriods, double scaleFactor) {
			super();
			this.numberOfPeriods = numberOfPeriods;
			this.mapElements = Maps.newHashMap();
			this.periods = new ArrayDeque<SinglePeriod>();
			this.scaleFactor = scaleFactor;
		}

		@Override
		public PeriodValue<Map<K, Double>> accumulate(SinglePeriod sp, Map<K, Double> values) {
			// One period queue is shared by all keys, so a key that first appeared late is still
			// reported against the same oldest period.
			if (periods.size() == numberOfPeriods) {
				periods.remove();
			}
			periods.add(sp);

			Map<K, Double> stddevs = Maps.newHashMap();
			for (Map.Entry<K, Double> entry : values.entrySet()) {
				K key = entry.getKey();
				if (!mapElements.containsKey(key)) {
					mapElements.put(key, new OneElementAccumulator(numberOfPeriods, scaleFactor));
				}
				// Keys whose window is not yet full are stored with a null value instead of being
				// left out.
				stddevs.put(key, mapElements.get(key).addElement(entry.getValue()));
			}
			// State of keys absent from this period is discarded, so a returning key restarts its
			// window.
			mapElements.keySet().retainAll(values.keySet());
			if (periods.size() == numberOfPeriods) {
				return new PeriodValue<Map<K, Double>>(periods.peek(), stddevs);
			} else {
				return null;
			}
		}
	}

	public static class OneElementAccumulator {
		private double sum = 0;
		private double sumOfSquares = 0;
		private final Queue<Double> elements = new ArrayDeque<Double>();
		private final int numberOfPeriods;
		private final double scaleFactor;

		public OneElementAccumulator(int numberOfPeriods, double scaleFactor) {
			super();
			this.numberOfPeriods = numberOfPeriods;
			this.scaleFactor = scaleFactor;
		}

		public Double addElement(Double value) {
			if (value == null) {
				reset();
				return null;
			}
			if (elements.size() == numberOfPeriods) {
				double oldValues = elements.remove().doubleValue();
				sum -= oldValues;
				sumOfSquares -= oldValues * oldValues;
			}
			sum += value;
			sumOfSquares += value * value;
			elements.add(value);
			if (elements.size() == numberOfPeriods) {
				// Values 1, 2, 3 give sum 6 and sum of squares 14, so the variance is (14 - 36/3)
				// / 2 = 1.
				double tmp = (sumOfSquares - sum * sum / (numberOfPeriods)) / (numberOfPeriods - 1);
				// Rounding can make the difference slightly negative for near-constant values, so
				// it is clamped to zero before the square root.
				return tmp < 0 ? 0 : Math.sqrt(tmp) * scaleFactor;
			}
			return null;
		}

		private void reset() {
			sum = 0;
			sumOfSquares = 0;
			elements.clear();
		}
	}
}
