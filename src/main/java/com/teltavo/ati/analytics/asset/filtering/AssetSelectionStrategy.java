package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.model.asset.Asset;

import java.util.Set;

/**
 * Interface used for asset selection based on asset identifiers (not values).
 * 
 */
interface AssetSelectionStrategy {

  /**
   * Override this to determine asset filtering. If true, then keep this asset. Else, filter it out.
   * 
   * @param asset
   * @param assetSelection
   * @return
   */
  public boolean keepAsset(Asset asset, Set<Asset> assetSelection);
}
