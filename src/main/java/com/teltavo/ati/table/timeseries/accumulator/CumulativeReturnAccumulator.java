/*
 * Compounds returns into a total return per series; a null yields null and leaves the product
 * unchanged.
 */
package com.teltavo.ati.table.timeseries.accumulator;

public class CumulativeReturnAccumulator extends AbstractDoubleAccumulator {

	@Override
	protected ItfOneElementAccumulator createOneElementAccumulator() {
		return new ItfOneElementAccumulator() {
			private double cumulativeReturn = 1.0;

			@Override
			public Double addElement(Double value) {
				if (value == null) {
					return null;
				}
				// Inputs 0.1 then 0.2 give 1.1*1.2 - 1 = 0.32.
				cumulativeReturn = (1 + value) * cumulativeReturn;
				return cumulativeReturn - 1;
			}
		};
	}
}
