/*
 * Running sample standard deviation of all non-null values so far, times riskScalor; a null input
 * repeats the previous result.
 */
package com.teltavo.ati.table.timeseries.accumulator;

public class SimpleStdAccumulator extends AbstractDoubleAccumulator {
	private final double riskScalor;

	public SimpleStdAccumulator(double riskScalor) {
		this.riskScalor = riskScalor;
	}

	@Override
	protected ItfOneElementAccumulator createOneElementAccumulator() {
		return new ItfOneElementAccumulator() {
			private double sumsqr = 0.0;
			private double totalReturn;
			private int count = 0;

			@Override
			public Double addElement(Double value) {
				if (value != null) {
					sumsqr += (value * value);
					totalReturn += value;
					count++;
				}
				// Values 1 and 3 give sumsqr 10 and avg 2, so var = (10 - 2*2*2)/1 = 2 and the
				// result is sqrt(2) times riskScalor.
				double avg = totalReturn / count;
				// unbiased variance, treats count <= 1 as zero variance (zero
				// risk)
				double var = count > 1 ? ((sumsqr - count * avg * avg) / (count - 1)) : 0.0;

				// Clamping drops a tiny negative variance caused by rounding.
				return Math.sqrt(Math.max(var, 0.0)) * riskScalor;
			}
		};
	}
}
