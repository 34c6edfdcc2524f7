package com.teltavo.resolver.asset;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a list of the MatchDetails returned for a given query.
 */
public class MatchResult {
	/**
	 * Detail separator string.
	 */
	private static final String DETAIL_SEPARATOR = "\n";

	/**
	 * <code>MatchDetail</code> list.
	 */
	private final List<MatchDetail> details;
	
	/**
	 * Id that was originally requested for that asset before any asset aliasing
	 * was done on it. (Can be null if no alias was ever involved in this asset resolution)
	 */
	private String originalId = null;

	/**
	 * Constructor.
	 */
	public MatchResult() {
		// An empty list means no match. The resolver returns this instead of null.
		this(new ArrayList<MatchDetail>());
	}

	/**
	 * Constructor.
	 *
	 * @param details A list of the MatchDetails returned for a given query.
	 */
	public MatchResult(final List<MatchDetail> details) {
		// The list is held as given, not copied.
		this.details = details;
	}

	/**
	 * Obtain a List of MatchDetail objects.
	 *
	 * @return A List of MatchDetail objects.
	 */
	public List<MatchDetail> getDetails() {
		return details;
	}

	/**
	 * Check whether any possible matches were found.
	 *
	 * @return True if any possible matches were found, false otherwise.
	 */
	public boolean containsAnyMatches() {
		if (details.size() > 0) {
			return true;
		}

		return false;
	}

	/**
	 * Check whether one, and only one Exact match was found.
	 *
	 * @return True if one, and only one, Exact match was found.
	 */
	public boolean hasUniqueExactMatch() {
		// Two or more Exact details give false, the same as none.
		boolean result = false;
		int numExact = 0;
		
		for (MatchDetail detail : details) {
			if (detail.getMatchType() == MatchDetail.MatchType.Exact) {
				numExact++;
			}
		}
		
		if (numExact == 1) {
			result = true;
		}

		return result;
	}

	/**
	 * Obtain the first Exact match that was found. If there is no Exact
	 * match, null is returned.
	 *
	 * @return The first Exact match that was found, or null if there is none.
	 */
	public MatchDetail getExactMatch() {	
		// This returns the first Exact detail in list order even when there are several. Check
		// hasUniqueExactMatch to know it is the only one.
		for (MatchDetail detail : details) {
			if (detail.getMatchType() == MatchDetail.MatchType.Exact) {
				return detail;
			}
		}

		return null;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("");
		
		for (MatchDetail detail : details) {
			// Each detail is preceded by a newline, so non-empty output starts with one. An empty
			// result prints "".
			s.append(DETAIL_SEPARATOR +  detail);
		}

		return s.toString();
	}

	/**
	 * Return the originalId that was used for the asset resolution without going through any asset aliasing.  null ID
	 * will be returned if no asset aliasing was used by the resolver.
	 *
	 * @return String with the original unaliased ID that was passed into the resolver, or null if no alias was involved.
	 */
	public String getOriginalId() {
		return originalId;
	}

	/**
	 * Set the originalID on this MatchResult, this is used when AssetAliasing is used to record the id
	 * that was passed in before it was replaced by its alias.
	 * @param originalId the original unaliased id, or null if no alias was involved
	 */
	public void setOriginalId(final String originalId) {
		this.originalId = originalId;
	}
}
