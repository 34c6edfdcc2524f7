package com.teltavo.resolver.asset;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Interface for an asset resolver.
 */
public interface IAssetResolver {
	/**
	 * Match the asset against the the database for date. The result is not
	 * cached, but may be stored until the next request.
	 *
	 * @param query      Query <code>Map</code> object. The map must contain an element for the key 'id'.
	 * @param centerDate The date.
	 * @param buffer     Search buffer (number of dates to check before and after the date.
	 * @param searchDirection Specifies the direction in which the search should occur.
	 * @return MatchResult MatchResult object representing the result of this match.
	 */
	MatchResult matchAsset(Map<String, String> query, LocalDate centerDate, int buffer, List<String> identifierTypes, SearchDirection searchDirection);

	/**
	 * Match the asset against the the database for date. The result is not
	 * cached, but may be stored until the next request.
	 * 
	 * @param query      Query <code>Map</code> object. The map must contain an element for the key 'id'.
	 * @param centerDate The date.
	 * @param buffer     Search buffer (number of dates to check before and after the date.
	 * @return MatchResult MatchResult object representing the result of this match.
	 *                
	 */
	MatchResult matchAsset(Map<String, String> query, LocalDate centerDate, List<String> identifierTypes, int buffer);

	/**
	 * Match the asset against the database for the date. The result is not
	 * cached, but may be stored until the next request.
	 *
	 * @param  idAttributeName the name of the attribute to use for returning the "primary symbol" attribute for the matched model.Asset
	 * @param  query      Query <code>Map</code> object. The map must contain an element for the key 'id'.
	 * @param  centerDate The date.
	 * @param  buffer     Search buffer (number of dates to check before
	 *                    and after the date.
	 *
	 * @return MatchResult object representing the result of this match.
	*/
	MatchResult matchAsset(String idAttributeName, Map<String, String> query, LocalDate centerDate, List<String> identifierTypes, int buffer);

	/**
	 * Match the asset against the database for the date. The result is not
	 * cached, but may be stored until the next request.
	 * 
	 * @param  idAttributeName the name of the attribute to use for returning the "primary symbol" attribute for the matched model.Asset
	 * @param  query      Query <code>Map</code> object. The map must contain an element for the key 'id'.
	 * @param  centerDate The date.
	 * @param  buffer     Search buffer (number of dates to check before
	 *                    and after the date.
	 * @param  searchDirection Specifies the direction in which the search should occur.
	 * @return MatchResult MatchResult object representing the result of this match.       
	*/
	MatchResult matchAsset(String idAttributeName, Map<String, String> query, LocalDate centerDate, int buffer, List<String> identifierTypes, SearchDirection searchDirection);
}
