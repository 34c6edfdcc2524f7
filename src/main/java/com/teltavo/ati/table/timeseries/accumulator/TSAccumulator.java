package com.teltavo.ati.table.timeseries.accumulator;

import com.teltavo.ati.table.timeseries.PeriodValue;
import com.teltavo.timeseries.SinglePeriod;

import java.util.Map;

/**
 * The implementations here return a new stateful instance on each call. Feed one instance the
 * periods of one series in order.
 */
public interface TSAccumulator<V> {

	/**
	 * @return accumulator to work with one time series
	 */
	TSAccumulator.TSAccumulatorSimple<V> getSimpleEvaluationInstance();

	/**
	 * @return accumulator to work simultaneously with set of time series
	 */
	<K> TSAccumulator.TSAccumulatorMap<K, V> getMapEvaluationInstance();

	/**
	 * The result, or its value, may be null while too little data has been seen.
	 */
	public interface TSAccumulatorSimple<V> {
		/**
		 * Accumulate new element
		 * 
		 * @param sp
		 * @param value
		 * @return desired accumulation PeriodValue
		 */
		PeriodValue<V> accumulate(SinglePeriod sp, V value);
	}

	public interface TSAccumulatorMap<K, V> {

		/**
		 * Accumulate new set of Values for one period
		 * 
		 * @param sp
		 * @param value
		 * @return desired accumulation PeriodValue
		 */
		PeriodValue<Map<K, V>> accumulate(SinglePeriod sp, Map<K, V> value);
	}

}
