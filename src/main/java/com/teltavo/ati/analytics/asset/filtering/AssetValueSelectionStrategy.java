package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.model.asset.Asset;

/**
 * Interface for asset-double analytics used for asset selection based on value-based comparisons (e.g. less than, greater than, etc.).
 * 
 */
public interface AssetValueSelectionStrategy {

  /**
   * Override this to determine asset filtering. If true, then keep this asset. Else, filter it out.
   * This method is given access to the asset's value and the comparison value.
   * 
   * @param asset
   * @param assetValue
   * @param comparisonValue
   * @return
   */
  public boolean keepAsset(Asset asset, double assetValue, double comparisonValue);
}
