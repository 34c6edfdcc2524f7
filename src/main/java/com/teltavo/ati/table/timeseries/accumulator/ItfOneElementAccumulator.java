package com.teltavo.ati.table.timeseries.accumulator;

/**
 * Holds state: each call folds one more value into all earlier ones.
 */
public interface ItfOneElementAccumulator {

	/**
	 * Adds one element value to the accumulator to calculate the new result for the accumulator
	 * 
	 * @return The result of accumulating the value. Defined null if the result is not accumulated over the selected number of periods.
	 */
	public abstract Double addElement(Double value);

}
