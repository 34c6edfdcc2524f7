package com.teltavo.ati.table.timeseries.accumulator;

public class RiskAccumulator extends AbstractDoubleAccumulator {

	@Override
	protected ItfOneElementAccumulator createOneElementAccumulator() {
		return new ItfOneElementAccumulator() {
			// accumulates sum of all square daily returns up to current one
			private double sumsqr = 0.0;
			private int count = 0;

			@Override
			public Double addElement(Double value) {
				if (value != null) {
					sumsqr += (value * value);
					count++;
				}
				// Root mean square of the non-null values so far, and 0.0 before any arrive. A
				// null repeats the last result.
				return count == 0 ? 0.0 : Math.sqrt(sumsqr / count);
			}
		};
	}
}
