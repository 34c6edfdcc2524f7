package com.teltavo.resolver.asset;

/**
 * Helper class to keep track of what type of identifier matched each asset
 */
class MatchedAsset {
	
	private final AssetIdInfo assetIdInfo;
	private final String matchedIdentifierName;
	
	/**
	 * matchedIdName is the identifier field whose value hit the lookup key. It is
	 * "normalized.Ticker" when the hit was on a ticker stripped of special characters.
	 */
	public MatchedAsset(final String matchedIdName, final AssetIdInfo assetIdInfo) {
		this.assetIdInfo = assetIdInfo;
		this.matchedIdentifierName = matchedIdName;
	}
	
	/**
	 * @return the assetIdInfo
	 */
	public AssetIdInfo getAssetIdInfo() {
		return assetIdInfo;
	}

	/**
	 * @return the MatchedIdentifierName for this MatchedAsset
	 */
	public String getMatchedIdentifierName() {
		return matchedIdentifierName;
	}

	@Override
	public String toString() {
		return "matched by " + matchedIdentifierName + ", " + assetIdInfo.toString();
	}
}
