package com.teltavo.datapump.importer.command;

import com.teltavo.command.CommandContext;
import com.teltavo.datapump.importer.result.IImportResult;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.currency.Currency;
import com.google.common.collect.Maps;

import java.util.SortedMap;

import org.joda.time.DateTime;

/**
 * Context for Teltavo Data Pump.
 * 
 */
public class ImporterCommandContext extends CommandContext<Void>
{
	// MUTABLE
	
	private SortedMap<String, Asset> assetUniverseMap;
	private SortedMap<Asset, Currency> assetCurrencyMap;
	private IImportResult importResult;
	
	// when status is one that means something real could have been saved, set this to false
	private boolean allAssetsDropped = true;
	
	// the current date report date (the date this data was processed up to),
	// determined from the task based parameters for calling date or report date
	// Calling this the report date, task date, or current date is the same thing.
	private DateTime reportDate;
	
	/**
	 * Constructor.
	 */
	public ImporterCommandContext()
	{
		// Natural-order TreeMaps, so putting an Asset key requires Asset to be Comparable, or the
		// put throws ClassCastException.
		assetUniverseMap = Maps.newTreeMap();
		assetCurrencyMap = Maps.newTreeMap();
	}

	/**
	 * Returns the live map, so callers change the context's state directly.
	 */
	public SortedMap<String, Asset> getAssetUniverseMap()
	{
		return assetUniverseMap;
	}

	public void setAssetUniverseMap(SortedMap<String, Asset> assetUniverseMap)
	{
		this.assetUniverseMap = assetUniverseMap;
	}

	public SortedMap<Asset, Currency> getAssetCurrencyMap()
	{
		return assetCurrencyMap;
	}

	public void setAssetCurrencyMap(SortedMap<Asset, Currency> assetCurrencyMap)
	{
		this.assetCurrencyMap = assetCurrencyMap;
	}

	public IImportResult getImportResult()
	{
		return importResult;
	}

	public void setImportResult(IImportResult importResult)
	{
		this.importResult = importResult;
	}

	/**
	 * Starts true and stays true until a caller sets it false.
	 */
	public boolean isAllAssetsDropped() {
		return allAssetsDropped;
	}

	public void setAllAssetsDropped(boolean allAssetsDropped) {
		this.allAssetsDropped = allAssetsDropped;
	}

	public DateTime getReportDate() {
		return reportDate;
	}

	/**
	 * The date given here is stored as the report date.
	 */
	public void setReportDate(DateTime taskStartDate) {
		this.reportDate = taskStartDate;
	}

}
