package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;

import java.util.Map;

/**
 * A helper class for storing the Asset and its corresponding primary_symbol and
 * other identifiers.
 */
public class AssetIdInfo {
	/**
	 * The <code>Asset</code> object.
	 */
	private final Asset asset;
	
	/**
	 * Mapping from identifier names (e.g. primary_symbol) to their values for the asset.
	 * Field names may not be unique across exchanges.
	 */
	private final Map<String, String> identifiers;

	/**
	 * The identifiers map is kept as given, not copied. The resolver later adds a
	 * "normalized.Ticker" entry to it, and that entry shows through every holder of this object.
	 */
	public AssetIdInfo(final Asset asset, final Map<String, String> identifiers) {
		this.asset = asset;
		this.identifiers = identifiers;
	}

	public Asset getAsset() {
		return asset;
	}

	public Map<String, String> getIdentifiers() {
		return identifiers;
	}

	@Override
	public String toString() {
		return asset.getSymbol() + " <- " + identifiers.toString();
	}
}
