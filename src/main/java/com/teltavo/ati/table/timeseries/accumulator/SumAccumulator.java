/*
 * Keeps a running sum per series; a null input yields null and leaves the sum as it was.
 */
package com.teltavo.ati.table.timeseries.accumulator;

public class SumAccumulator extends AbstractDoubleAccumulator {

	@Override
	protected ItfOneElementAccumulator createOneElementAccumulator() {
		return new ItfOneElementAccumulator() {
			private double sum = 0;

			@Override
			public Double addElement(Double value) {
				if (value == null) {
					return null;
				}
				sum += value;
				return sum;
			}
		};
	}

}
