/*
 * Supplies both evaluation modes for any double accumulator whose rule for one series fits in one
 * stateful object. A subclass only implements createOneElementAccumulator, and each evaluation
 * instance calls it to get fresh state. The simple instance holds one such object, while the map
 * instance holds one per key, created the first time that key appears.
 */
package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;
import com.google.common.collect.Maps;

import java.util.Map;

public abstract class AbstractDoubleAccumulator implements TSAccumulator<Double> {
	/**
	 * Create a new accumulator to accumulate just one element
	 * 
	 * @return
	 */
	protected abstract ItfOneElementAccumulator createOneElementAccumulator();

	@Override
	public <K> TSAccumulatorMap<K, Double> getMapEvaluationInstance() {
		return new AccumulatorMapImpl<K>(this);
	}

	@Override
	public TSAccumulatorSimple<Double> getSimpleEvaluationInstance() {
		return new AccumulatorImpl(this);
	}

	private static class AccumulatorImpl implements TSAccumulatorSimple<Double> {
		private final ItfOneElementAccumulator accumulator;

		public AccumulatorImpl(AbstractDoubleAccumulator accumulator) {
			// Each simple instance owns its own state, so two instances from the same accumulator
			// never share running totals.
			this.accumulator = accumulator.createOneElementAccumulator();
		}

		@Override
		public PeriodValue<Double> accumulate(SinglePeriod sp, Double value) {
			// Whatever the element accumulator returns, including null, becomes the period's
			// value, so this never returns a null PeriodValue.
			Double average = accumulator.addElement(value);
			return new PeriodValue<Double>(sp, average);
		}
	}

	private static class AccumulatorMapImpl<K> implements TSAccumulatorMap<K, Double> {
		/**
		 * Keys are never removed, so a key missing from some periods keeps its state until it
		 * reappears.
		 */
		private final Map<K, ItfOneElementAccumulator> mapElements = Maps.newHashMap();
		private final AbstractDoubleAccumulator accumulator;

		public AccumulatorMapImpl(AbstractDoubleAccumulator accumulator) {
			this.accumulator = accumulator;
		}

		@Override
		public PeriodValue<Map<K, Double>> accumulate(SinglePeriod sp, Map<K, Double> values) {
			Map<K, Double> sums = Maps.newHashMap();

			for (Map.Entry<K, Double> entry : values.entrySet()) {
				K key = entry.getKey();
				if (!mapElements.containsKey(key)) {
					mapElements.put(key, accumulator.createOneElementAccumulator());
				}
				Double sum = mapElements.get(key).addElement(entry.getValue());
				// Keys whose result is null are left out rather than stored with a null value.
				if (sum != null) {
					sums.put(key, sum);
				}
			}
			// If no key produced a result, including for an empty input map, the period carries a
			// null map rather than an empty one.
			if (!sums.isEmpty()) {
				return new PeriodValue<Map<K, Double>>(sp, sums);
			} else {
				return new PeriodValue<Map<K, Double>>(sp, null);
			}
		}
	}
}
