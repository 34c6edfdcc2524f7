/*
 * Pairs a single period with a value computed for it; accumulators return one so callers learn
 * which period the value belongs to.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.timeseries.SinglePeriod;

public class PeriodValue<V> {
	private final SinglePeriod period;
	private final V value;

	public PeriodValue(SinglePeriod period, V value) {
		this.period = period;
		this.value = value;
	}

	public SinglePeriod getPeriod() {
		return period;
	}

	public V getValue() {
		return value;
	}
	
	@Override
	public String toString() {
		return "(" + period + ", " + value + ")";
	}
}
