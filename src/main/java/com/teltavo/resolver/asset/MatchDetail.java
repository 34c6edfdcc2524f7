package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Details about the particular type of match that was found (Exact or Partial)
 * <ul>
 * <li>{@link MatchDetail.MatchType#Exact}: only accepts exact ticker, exchange and country found on the
 * database a particular date</li>
 * <li>{@link MatchDetail.MatchType#Partial}: All matches not Exact are labeled as
 * Partial.</li>
 * </ul>
 * When a matching primary symbol (with same id) is found the {@link MatchDetail} contains additional details
 * about what values from input could be matched. For most cases this should
 * be all of the fields from the (Query Map(input - ({@link IAssetIdProvider} fields)).
 */
public final class MatchDetail {
	/**
	 * An enumerated type used to indicate partial matches.
	 */
	public enum MatchType {
		/**
		 * An exact match.
		 */
		Exact,

		/**
		 * A poor and partial matching.
		 */
		Partial
	}

	/**
	 * The match type specified by this instance.
	 */
	private final MatchType matchType;
	
	/**
	 * The primary symbol attribute from the <code>AssetIdInfo</code> for the matched ticker/asset.
	 */
	private final String primarySymbol;
	
	/**
	 * The name of the matching Id.
	 */
	private final String idName;
	
	/**
	 * The date the match was performed on.
	 */
	private final LocalDate date;
	
	/**
	 * The matched identifiers
	 */
	private final Map<String, String> matchedIdentifiers;
	
	/**
	 * The query used to look up this match.
	 */
	private final Map<String, String> query;

	/**
	 * Asset identification information
	 */
	private final AssetIdInfo idInfo;

	/**
	 * Construct a MatchDetails object for the specified query, asset symbol, and match type on the specified date.
	 *
	 * @param primarySymbol     Primary symbol.
	 * @param date              The date.
	 * @param matchType         The match type.
	 * @param idName            Matching id field (CUSIP, CINS, SEDOL)
	 * @param matchedIdentifiers The identifiers that matched the query.
	 * @param idInfo            The identifiers map for this asset
	 * @param query             The query map that was used to look up 
	 */
	private MatchDetail(final String primarySymbol, final LocalDate date, final MatchType matchType, final String idName, final Map<String, String> matchedIdentifiers, final AssetIdInfo idInfo, final Map<String, String> query) {
		// The query is copied, so later changes to the caller's map don't show here. The matched
		// identifiers and idInfo are shared, not copied.
		this.primarySymbol       = primarySymbol;
		this.date                = date;
		this.matchType           = matchType;
		this.idName              = idName;
		this.matchedIdentifiers  = matchedIdentifiers;
		this.query               = new HashMap<>(query);
		this.idInfo              = idInfo;
	}

	/**
	 * Obtain the match type stored in this instance.
	 *
	 * @return The match type stored in this instance.
	 */
	public MatchType getMatchType() {
		return matchType;
	}

	/**
	 * Obtain the model <code>Asset</code> object that was matched.
	 *
	 * @return The model <code>Asset</code> object that was matched.
	 */
	public Asset getMatchedAsset() {
		return idInfo.getAsset();
	}

	/**
	 * Obtain the name of the field that matched the query.
	 *
	 * @return The name of the field that matched.
	 */
	public String getMatchedIdName() {
		return idName;
	}

	/**
	 * Obtain the value of the primarySymbol for this match.
	 *
	 * @return The value of the primarySymbol for this match.
	 */
	public String getPrimarySymbol() {
		return primarySymbol;
	}

	/**
	 * Obtain the value for the identifiers that this asset matched on.
	 *
	 * @return The value for the identifiers that this asset matched on.
	 */
	public Map<String, String> getMatchedIdentifiers() {
		return matchedIdentifiers;
	}

	/**
	 * Obtain the all of the identifiers for this asset.
	 *
	 * @return The all of the identifiers for this asset.
	 */
	public Map<String, String> getAllIdentifiers() {
		return idInfo.getIdentifiers();
	}

	/**
	 * Obtain the query map that was used for this matched asset.
	 *
	 * @return The query map that was used for this matched asset.
	 */
	public Map<String, String> getQuery() {
		return query;
	}

	/**
	 * Obtain the date.
	 *
	 * @return The date.
	 */
	public LocalDate getDate() {
		return date;
	}

	@Override
	public String toString() {
		final String fmt = "%s match was found for %s on date='%s'\nMatching id is %s = '%s', description = '%s', primary_symbol='%s'\nAdditional Details: %s\n";
		
		// Missing "market.Description" or idName entries print as "null".
		return String.format(fmt, matchType, matchedIdentifiers, date, idName, idInfo.getIdentifiers().get(idName), idInfo.getIdentifiers().get("market.Description"), primarySymbol, idInfo);
	}
	
	/**
	 * Construct a <code>MatchDetail</code> object.
	 *
	 * @param  idAttributeName        The name of the attribute to use to return the primarySymbol attribute for the matched model.Asset
	 * @param  matchedRow             The AssetIdInfo for the matched data.
	 * @param  query                  The original query.
	 * @param  date                   The date queried.
	 *
	 * @return The MatchDetail.
	 */
	public static MatchDetail create(final String idAttributeName, final MatchedAsset matchedRow, final Map<String, String> query, final LocalDate date) {
		// A match is Exact only when the id did not hit through "normalized.Ticker" and every
		// other query field equals the asset's identifier of the same name. Cash assets are always
		// Exact. Example: query {id=ABC, market.Country=US} hits market.Ticker on an asset whose
		// market.Country is GB. The result is Partial, with matched identifiers
		// {market.Ticker=ABC}.
		Preconditions.checkNotNull(idAttributeName,  "idAttributeName cannot be null.  You must specify an attribute name to use for the returned id.");

		if (!query.containsKey("id")) {
			throw new IllegalArgumentException("The query Map must contain an element for the key 'id'");
		}

		String idValue  = query.get("id");
		String idName   = matchedRow.getMatchedIdentifierName();
		// A hit only on the ticker with special characters removed can never be Exact.
		boolean foundExactMatch = (idName.equals("normalized.Ticker")) ? false: true;
		Map<String, String> partialMatch = new HashMap<String, String>();
		// The query's id value is recorded under the identifier name it hit, not under "id".
		partialMatch.put(idName, idValue);

		// We need to test the other attributes besides the "id"
		Set<String> nonIdFields = new HashSet<String>(query.keySet());
		nonIdFields.remove("id");
		
		for (String key : nonIdFields) {
			// Every non-id query value must be non-null. A key the asset lacks counts as a
			// mismatch and is left out of the matched identifiers.
			if (! query.get(key).equals(matchedRow.getAssetIdInfo().getIdentifiers().get(key))) {
				foundExactMatch = false;
			} else {
				partialMatch.put(key, query.get(key));
			}
		}
		
		AssetIdInfo idInfo = matchedRow.getAssetIdInfo();
		MatchType matchType = null;
		
		if (foundExactMatch) {
			matchType = MatchType.Exact;
		} else {
			// Cash assets can have a null country and currency, so consider it an exact match automatically
			if (idInfo.getAsset() instanceof CashAsset) {
				matchType = MatchType.Exact;
			} else {
				matchType = MatchType.Partial;
			}
		}

		// The returned symbol is whatever identifier idAttributeName names. It is null if the
		// asset has no such identifier.
		return new MatchDetail(idInfo.getIdentifiers().get(idAttributeName), date, matchType, idName, partialMatch, idInfo, query);
	}
}
