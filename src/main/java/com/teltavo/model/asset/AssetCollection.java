package com.teltavo.model.asset;

import java.util.Set;
import java.util.SortedSet;

/**
 * Something that holds a collection of assets, such as an attribute or a portfolio.
 */
public interface AssetCollection
{
	/**
	 * @return the assets, sorted by symbol
	 */
	SortedSet<Asset> getAssets();

	int getAssetCount();

	boolean containsAsset(Asset asset);

	/**
	 * @return true if every given asset is in the collection
	 */
	boolean containsAssets(Set<Asset> assets);
}
