package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;
import com.teltavo.utils.CacheMap;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Inserts the identifiers for a given date into a multimap.
 */
public class MultimapAssetResolver implements IAssetResolver {
	/**
	 * Default number of dates for which asset multimaps are cached. Can be overridden with the
	 * system property maxAssetResolverCacheDays.
	 */
	public static final int DEFAULT_ASSET_RESOLVER_CACHE_SIZE = 5;

	/**
	 * Class logger.
	 */
	private static final Logger LOG = Logger.getLogger(MultimapAssetResolver.class);
	
	/**
	 * Asset resolver provider.
	 */
	private final IAssetIdProvider assetIdProvider;
	
	/**
	 * Alias map of symbol to AssetAlias.
		 */
	private final Map<String, List<AssetAlias>> aliasMap;
	
	/**
	 * Identifier fields that will be used in the asset matching.
	 */
	private final List<String> fields;

	/**
	 * Pattern used to remove special characters.
	 */
	private final Pattern regexPattern;
	
	/**
	 * Construct an AssetResolver object with the specified <code>IAssetIdProvider</code>.
	 *
	 * @param assetIdProvider <code>IAssetIdProvider</code> implementation.
	 */
	public MultimapAssetResolver(final IAssetIdProvider assetIdProvider, final List<String> fieldsInput, final List<AssetAlias> assetAliases) {
		this.assetIdProvider = assetIdProvider;
		this.aliasMap        = Maps.newHashMap();
		// Removes from ticker fields that have special chars ( ., -, / )
		this.regexPattern    = Pattern.compile("\\.|\\-|\\/");
		
		if (assetAliases != null) {
			loadAliasMap(assetAliases);
		}

		// A null list falls back to the provider's default fields, read once here. An empty list
		// means createMultimap indexes nothing, so every lookup finds no match.
		if (fieldsInput == null) {
			this.fields = Lists.newArrayList(assetIdProvider.getDefaultFields());
		} else {
			this.fields = fieldsInput;
		}
	}

	/**
	 * Construct an AssetResolver object with the specified <code>IAssetIdProvider</code>.
	 *
	 * @param assetIdProvider <code>IAssetIdProvider</code> implementation.
	 */
	public MultimapAssetResolver(final IAssetIdProvider assetIdProvider) {
		this(assetIdProvider, null, null);
	}

	/**
	 * Returns the date-indexed cache of multimaps, creating a new {@link CacheMap} held through a
	 * soft reference if none exists or it has been reclaimed.
	 */
	private Map<Integer, ArrayListMultimap<String, MatchedAsset>> getMultimapByDate() {
		// Under the soft reference the garbage collector may drop the whole cache. A fresh cache
		// is then built, and every date is reloaded from the provider. The returned strong
		// reference keeps the cache alive while the caller uses it.
		Map<Integer, ArrayListMultimap<String, MatchedAsset>> strongMultimapByDate = null;

		if(softCacheMap != null && softCacheMap.get() != null) {
			strongMultimapByDate = softCacheMap.get();
		} else {
			// The size property is read and logged on every rebuild, so a changed property takes
			// effect after the old cache is reclaimed.
			strongMultimapByDate = new CacheMap<>(getMaxCacheSize());
			softCacheMap = new SoftReference<>(strongMultimapByDate);
		}

		return strongMultimapByDate;
	}

	private int getMaxCacheSize() {
		int maxCacheSize = DEFAULT_ASSET_RESOLVER_CACHE_SIZE;
		final String prop = "maxAssetResolverCacheDays";
		final String maxAssetResolverCacheDaysProp = System.getProperty(prop, "unset");

		if(!maxAssetResolverCacheDaysProp.equalsIgnoreCase("unset")) {
			LOG.info("maxAssetresolverCacheDays set from system property");
			// "unset" is compared ignoring case. Any other non-numeric value throws
			// NumberFormatException here.
			maxCacheSize = Integer.parseInt(maxAssetResolverCacheDaysProp);
		} else {
			LOG.info("maxAssetresolverCacheDays using default (can be set with system property -DmaxAssetResolverCacheDays=X)");
		}

		LOG.info("Maximum AssetResolver cache days set to:" + maxCacheSize);

		if(maxCacheSize == 0) {
			LOG.warn("maxCacheSize is set to 0, no date/asset caching will be used during asset resolution process(high database overhead)");
		} else if(maxCacheSize > DEFAULT_ASSET_RESOLVER_CACHE_SIZE) {
			LOG.warn("maxCacheSize (" + maxCacheSize + ") is larger than default (" + DEFAULT_ASSET_RESOLVER_CACHE_SIZE + "), this could use a lot of memory, make sure memory settings are set accordingly");
		}

		return maxCacheSize;
	}

	/** Soft reference to the date-indexed cache of {@link MatchedAsset} multimaps,
	 * see {@link #getMultimapByDate()}.
	 **/
	private SoftReference<Map<Integer, ArrayListMultimap<String, MatchedAsset>>> softCacheMap;

	/**
	 * my internal stats on how many times we hit the cache when we try to lookup the multimap for date
	 */
	private int cacheHitCount;

	/**
	 * my internal stats on how many times we miss the cache when we try to lookup the multimap for date
	 */
	private int cacheMissCount;

	/**
	 * my internal stats on how many times the asset was found directly on the requested date
	 */
	private int directHitCount;

	/**
	 * Internal stats on how many times we found the asset by searching the multimaps for nearby dates.
	 */
	private int searchHitCount;
	
	/**
	 * Keys are upper-cased to match the upper-cased query id in checkAssetAliasMap. Aliases
	 * sharing the same text keep their input order, and the first one whose dates cover the
	 * request wins.
	 */
	private void loadAliasMap(final List<AssetAlias> assetAliases) {
		for(AssetAlias assetAlias : assetAliases) {
			List<AssetAlias> assetAliasesList = aliasMap.get(assetAlias.getAlias().toUpperCase());

			if(assetAliasesList == null) {
				assetAliasesList = Lists.newArrayList();
				assetAliasesList.add(assetAlias);
				aliasMap.put(assetAlias.getAlias().toUpperCase(), assetAliasesList);
			} else {
				assetAliasesList.add(assetAlias);
			}
		}
	}

	private ArrayListMultimap<String, MatchedAsset> createMultimap(final List<AssetIdInfo> list, final List<String> identifierTypes) {
		// The capacity is only a sizing hint: rows times requested types, or 1 type when null,
		// with one value per key expected. Example: 1000 assets and 3 types give room for 3000
		// keys.
		ArrayListMultimap<String, MatchedAsset> mmap = ArrayListMultimap.create(list.size() * (identifierTypes == null ? 1 : identifierTypes.size()), 1);

		for (AssetIdInfo entry : list) {
			Map<String, String> identifiers = entry.getIdentifiers();
			// The configured fields, not identifierTypes, decide what is indexed. A value present
			// in several fields gets one entry per field.
			if (!fields.isEmpty()) {
			for (String field : fields) {
				String id = identifiers.get(field);

				if (id != null) {
					// A market.Ticker containing '.', '-' or '/' is also indexed under its
					// stripped form, e.g. "BRK.B" under "BRKB". The stripped entry is added first.
					if (isCandidateForNormalizing(field, id)) {
							addNormalizedTickerEntry(mmap, id, entry);
						}
					mmap.put(id, new MatchedAsset(field, entry));
				}
			}
		}
		}

		return mmap;
	}

	/**
	 * Obtain a multimap containing the mapping from supported id fields to id
	 * values, pointing to the corresponding <code>AssetIdInfo</code> object.
	 *
	 * @param  assetIdProvider <code>IAssetIdProvider</code> implementation.
	 * @param  date            The date.
	 * @return Multimap containing the mapping from supported id fields to id
	 *         values.
	 */
	protected ArrayListMultimap<String, MatchedAsset> getMultimapForDate(final IAssetIdProvider assetIdProvider, final LocalDate date, final List<String> identifierTypes) {
		// The cache is keyed by date.hashCode() only. A cached map therefore serves every later
		// call for that date, whatever identifierTypes it passes.
		ArrayListMultimap<String, MatchedAsset> mmap = getMultimapByDate().get(date.hashCode());

		if (mmap == null) {
			cacheMissCount++;
			LOG.debug("getMultimapForDate - creating new multimap for date:" + date);
			List<AssetIdInfo> list = assetIdProvider.getList(date, identifierTypes);
			mmap = createMultimap(list, identifierTypes);
			getMultimapByDate().put(date.hashCode(), mmap);
		} else {
			cacheHitCount++;
			LOG.debug("getMultimapForDate - found existing multimap for date:" + date);
		}

		LOG.debug("   cacheHitCount:" + cacheHitCount);
		LOG.debug("   cacheMissCount:" + cacheMissCount);
		return mmap;
	}

	@Override
	public MatchResult matchAsset(final Map<String, String> query, final LocalDate centerDate, final int buffer, final List<String> identifierTypes, final SearchDirection searchDirection) {
		// The default returned identifier is "primary_symbol".
		return matchAsset("primary_symbol", query, centerDate, buffer, identifierTypes, searchDirection);
	}

	@Override
	public MatchResult matchAsset(final Map<String, String> query, final LocalDate centerDate, final List<String> identifierTypes, final int buffer) {
		// Without a direction, the search goes both ways.
		return matchAsset(query, centerDate, buffer, identifierTypes, SearchDirection.BOTH);
	}

	@Override
	public MatchResult matchAsset(final String idAttributeName, final Map<String, String> query, final LocalDate centerDate, final List<String> identifierTypes, final int buffer) {
		return matchAsset(idAttributeName, query, centerDate, buffer, identifierTypes, SearchDirection.BOTH);
	}

	@Override
	public MatchResult matchAsset(final String idAttributeName, final Map<String, String> query, final LocalDate centerDate, final int buffer, final List<String> identifierTypes, final SearchDirection searchDirection) {
		Preconditions.checkNotNull(centerDate, "date passed to matchAsset() cannot be null");
		MatchResult result;

		LOG.debug("matchAsset - idAttributeName:" + idAttributeName + " query:" + query + " centerDate:" + centerDate + " buffer:" + buffer + " searchDir:" + searchDirection);

		// To handle alias initially check the center date to see if there are
		// any matches, if matches is found we update the query with the central
		// date's found match i.e. primary symbol, also we return the original Id
		// so that when match is checked the ensuing match detail will contain
		// this original id.
		String originalId = checkAssetAliasMap(query, centerDate);
		// From here on, the caller's query has "id" replaced by the alias's primary symbol.
		// originalId is null when no alias applied.
		result = getResultForDate(idAttributeName, query, originalId, centerDate, identifierTypes);

		if (result == null) {
			LocalDate date;

			// Under BOTH, for each offset the earlier day is tried before the later one, and the
			// first date with any match ends the search. Example: buffer 2 gives center, -1, +1,
			// -2, +2. A buffer of 0 or less checks only the center date.
			for (int offset = 1; offset <= buffer; offset++) {
				if (searchDirection == SearchDirection.BACKWARD || searchDirection == SearchDirection.BOTH) {
					date   = centerDate.minusDays(offset);
					result = getResultForDate(idAttributeName, query, originalId, date, identifierTypes);

					if (result != null) {
						searchHitCount++;
						// Liveness is checked against centerDate, not the date on which the match
						// was found.
						result = checkIfAssetIsLive(result, centerDate);
						break;
					}
				}

				if (searchDirection == SearchDirection.FORWARD || searchDirection == SearchDirection.BOTH) {
					date   = centerDate.plusDays(offset);
					result = getResultForDate(idAttributeName, query, originalId, date, identifierTypes);

					if (result != null) {
						searchHitCount++;
						result = checkIfAssetIsLive(result, centerDate);
						break;
					}
				}
			}
		} else {
			directHitCount++;
			result = checkIfAssetIsLive(result, centerDate);
		}

		// Callers never get null. No match anywhere gives an empty result.
		if (result == null) {
			result = new MatchResult();
		}
		LOG.debug("matchAsset - directHitCount:" + directHitCount + "  searchHitCount:" + searchHitCount);

		return result;
	}

	/**
	 * Both bounds are inclusive, and a null bound is open. Returns the id exactly as the caller
	 * passed it, or null when no alias covers centerDate. The query must hold a non-null "id" and
	 * be modifiable.
	 */
	private String checkAssetAliasMap(final Map<String, String> query, final LocalDate centerDate) {
		String id = query.get("id").toUpperCase();
		String originalId;
		

		// Look for the alias in the asset alias map
		if(aliasMap.containsKey(id)) {
			List<AssetAlias> assetAliases = aliasMap.get(id);

			for(AssetAlias assetAlias : assetAliases) {
				boolean isMatch = false;
				String  newId   = null;

				LocalDate firstDate = assetAlias.getFirstDate();
				LocalDate lastDate  = assetAlias.getLastDate();

				if(firstDate == null && lastDate == null) {
					isMatch = true;
					newId = assetAlias.getPrimarySymbol();
				} else if(firstDate != null && lastDate != null) {
					if((firstDate.isEqual(centerDate) || firstDate.isBefore(centerDate)) &&
					   (lastDate.isEqual(centerDate)  || lastDate.isAfter(centerDate))) {
						isMatch = true;
						newId = assetAlias.getPrimarySymbol();
					}
				} else if(firstDate != null && lastDate == null) {
					if(firstDate.isEqual(centerDate) || firstDate.isBefore(centerDate)) {
						isMatch = true;
						newId = assetAlias.getPrimarySymbol();
					}
				} else if(firstDate == null && lastDate != null) {
					if(lastDate.isEqual(centerDate) || lastDate.isAfter(centerDate)) {
						isMatch = true;
						newId = assetAlias.getPrimarySymbol();
					}
				}

				if(isMatch) {
					originalId = query.get("id");
					// This changes the caller's map, not a copy.
					query.put("id", newId);
					return originalId;
				}
			}
		}

		return null;
	}

	/**
	 * A unique Exact match is dropped if it is not live on the date. With no Exact match, the
	 * first detail matched through "primary_symbol" decides the whole result. Failing that, a lone
	 * normalized-ticker detail is checked. Every other case, including several Exact matches, is
	 * returned unchecked.
	 */
	private MatchResult checkIfAssetIsLive(final MatchResult result, final LocalDate dateExpectedMatchOn) {
		if (result.hasUniqueExactMatch()) {
			MatchDetail detail = result.getExactMatch();
			if (!assetIdProvider.isMarketAssetLive(detail.getPrimarySymbol(), dateExpectedMatchOn)) {
				return new MatchResult();
			}
		} else if (result.getExactMatch() == null && result.containsAnyMatches()) {
			List<MatchDetail> matchDetails = result.getDetails();
			
			for (MatchDetail detail : matchDetails) {
				Map<String, String> matchMap = detail.getMatchedIdentifiers();
				// "primary_symbol" is present when the id hit that field, or when the query
				// carried it as a field and it matched.
				if (matchMap.containsKey("primary_symbol")) {
					if (!assetIdProvider.isMarketAssetLive(detail.getPrimarySymbol(), dateExpectedMatchOn)) {
						return new MatchResult();
					} else {
						return result;
					}
				}
			}
			// There was no primary_symbol match, check if it was a normalized ticker that only had one match.
			if (matchDetails.size() == 1 && matchDetails.get(0).getMatchedIdentifiers().containsKey("normalized.Ticker")) {
				MatchDetail detail = matchDetails.get(0);
				
				if (!assetIdProvider.isMarketAssetLive(detail.getPrimarySymbol(), dateExpectedMatchOn)) {
					return new MatchResult();
				} else {
					return result;
				}
			}
		}

		return result;
	}

	private MatchResult getResultForDate(final String idAttributeName, final Map<String, String> query, final String originalId, final LocalDate date, final List<String> identifierTypes) {
		MatchResult result;
		ArrayListMultimap<String, MatchedAsset> mmap = getMultimapForDate(assetIdProvider, date, identifierTypes);
		result = matcher(idAttributeName, query, mmap, date);
		// The original id is recorded even on results that are then discarded as empty.
		result.setOriginalId(originalId);

		// Null tells the caller to try another date. Any detail, Exact or Partial, stops the date
		// search.
		if (!result.hasUniqueExactMatch() && !result.containsAnyMatches()) {
			result = null;
		}

		return result;
	}

	private MatchResult matcher(final String idAttributeName, final Map<String, String> query, final ArrayListMultimap<String, MatchedAsset> mmap, final LocalDate date) {
		if (! query.containsKey("id")) {
			throw new IllegalArgumentException("The query Map must contain an element for the key 'id'");
		}

		// The lookup is on the exact, case-sensitive id value. ArrayListMultimap returns an empty
		// list, never null, for an absent key.
		List<MatchedAsset> matches = mmap.get(query.get("id"));
		
		// The stripped id is tried only when the exact id finds nothing.
		if (matches.isEmpty() && containsSpecialCharacters(query.get("id"))) {
			matches = mmap.get(regexPattern.matcher(query.get("id")).replaceAll(""));
		}
		List<MatchDetail> result = Lists.newArrayList();
		Set<Asset> matchedAssets = new HashSet<Asset>();
		
		for (MatchedAsset matchedRow : matches) {
			// An asset reached through several identifiers is reported once, using the first entry
			// in the multimap's list for that key.
			if (! matchedAssets.contains(matchedRow.getAssetIdInfo().getAsset())) {
				MatchDetail md = MatchDetail.create(idAttributeName, matchedRow, query, date);
				matchedAssets.add(matchedRow.getAssetIdInfo().getAsset());
				result.add(md);
			}
		}

		return new MatchResult(result);
	}
	
	/**
	 * Returns true if the given field indicates a ticker that is a candidate for creating a normalized ticker
	 * with special characters removed.
	 * @param field the identifier field name
	 * @param id the identifier value
	 * @return true if the ticker contains special characters
	 */
	private boolean isCandidateForNormalizing(final String field, final String id) {
		// Only market.Ticker values are normalized.
		if (field != null && field.equals("market.Ticker")) {
			return containsSpecialCharacters(id);
		} else {
			return false;
		}
	}

	private boolean containsSpecialCharacters(final String id) {
		if (id != null) {
			return regexPattern.matcher(id).find();
		} else {
			return false;
		}
	}

	private void addNormalizedTickerEntry(final ArrayListMultimap<String, MatchedAsset> mmap, final String id, final AssetIdInfo entry) {
		String normalizedId =  regexPattern.matcher(id).replaceAll("");
		// This writes into the provider's identifier map, so "normalized.Ticker" also appears in
		// MatchDetail.getAllIdentifiers.
		entry.getIdentifiers().put("normalized.Ticker", normalizedId);
		mmap.put(normalizedId, new MatchedAsset("normalized.Ticker", entry));
	}
}
