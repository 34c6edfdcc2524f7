package com.teltavo.ati.table;

import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.model.asset.Asset;

import javax.annotation.Nullable;

/**
 * An extension of {@link Column} holding asset string values.
 */
public class TSAssetStringColumn extends AbstractColumn<AssetStringAnalytic>
{
	/**
	 * The value extractor used when calculating the column results if applicable
	 */
	private final PeriodMapDataReducer<Asset, String, String> reducer;

	/**
	 * The accumulator used to process values within the results if applicable
	 */
	private final TSAccumulator<String> accumulator;


	/**
	 * Builds an instance of this class.
	 * @param name the name of the column
	 * @param analytic the analytic that calculates the column results
	 * @param accumulator the TSAccumulator
	 * @param reducer the reducer, copied if not null
	 */
	@SuppressWarnings("unchecked")
	public TSAssetStringColumn(String name, AssetStringAnalytic analytic,@Nullable TSAccumulator<String> accumulator,PeriodMapDataReducer<Asset, String, String> reducer)
	{
		super(name,analytic);
		// Unlike the reducer, the accumulator is shared with the caller, not copied.
		this.accumulator = accumulator;
		// The reducer is copied so that this column does not share it with the caller. The cast is
		// unchecked, hence the suppression.
		this.reducer = reducer != null ? (PeriodMapDataReducer<Asset, String, String>) reducer.copy() : null;
	}

	/**
	 * @return the TSAccumulator associated with the column
	 */
	public TSAccumulator<String> getAccumulator()
	{
		return accumulator;
	}


	/**
	 * Null when no reducer was given.
	 */
	public PeriodMapDataReducer<Asset, String, String> getReducer()
	{
		return reducer;
	}

}
