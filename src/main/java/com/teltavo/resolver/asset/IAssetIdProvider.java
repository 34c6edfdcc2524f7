package com.teltavo.resolver.asset;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Interface used to obtain identifiers for a given date.
 */
public interface IAssetIdProvider {
	/**
	 * Obtain a list of <code>AssetIdInfo</code> objects for the specified date.
	 *
	 * @param date The date.
	 * @return List of <code>AssetIdInfo</code> objects for the specified date.
	 */
	List<AssetIdInfo> getList(LocalDate date);

	/**
	 * Obtain a list of <code>AssetIdInfo</code> objects for the specified date.
	 * 
	 * @param  date The date.
	 * @return List of <code>AssetIdInfo</code> objects for the specified date.
	 */
	List<AssetIdInfo> getList(LocalDate date, List<String> identifierTypes);


	/**
	 * Check whether the database marked the asset as a non-deleted or
	 * living asset on the specified date.
	 *
	 * @param  primarySymbol Primary symbol.
	 * @param  date          The date.
	 * @return True, if the date is in a non-deleted period, false otherwise.
	 */
	boolean isMarketAssetLive(String primarySymbol, LocalDate date);

	/**
	 * Obtain the default fields used to match assets against the database.
	 *
	 * @return The default fields used to match assets against the database.
	 *
	 * @see    #getList(LocalDate)
	 */
	Set<String> getDefaultFields();
}
