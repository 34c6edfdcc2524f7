package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Abstract asset analytic used for asset selection based on asset identifiers (not values).
 * 
 */
abstract class AbstractAssetSelectionAnalytic extends AbstractAssetDoubleAnalytic implements AssetSelectionStrategy {

  // fields
  private final AssetDoubleAnalytic holdings;
  private final AssetAnalytic<?> assetSelectionAnalytic;

  /**
   * Constructor. The holdings argument is the asset attribute or portfolio to filter; the assetSelection argument
   * supplies the assets used as filtering criteria.
   * 
   * @param holdings
   * @param assetSelection
   */
  public AbstractAssetSelectionAnalytic(AssetDoubleAnalytic holdings, AssetAnalytic<?> assetSelection) {

    super(Lists.<AssetAnalytic<?>>newArrayList(holdings, assetSelection));
    this.holdings = holdings;
    this.assetSelectionAnalytic = assetSelection;
  }

  @Override
  public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets) {

    Preconditions.checkNotNull(context, "AssetSelectionAnalytic's evaluation context cannot be null.");

    // The selection analytic is evaluated with a null asset set rather than the requested assets.
    // Only the keys of its result are used; its values are ignored.
    Set<Asset> assetSelection = context.evaluate(assetSelectionAnalytic,null).keySet();
    // Output keys come only from this holdings result, so a selected asset that is absent from the
    // holdings never appears in the output.
    Map<Asset, Double> portfolioValues = context.evaluate(holdings, assets);
    Map<Asset, Double> filteredValues = Maps.newHashMap();

    for (Map.Entry<Asset, Double> entry : portfolioValues.entrySet()) {
      Asset asset = entry.getKey();
      Double value = entry.getValue();
      // The subclass decides membership; values of kept assets pass through unchanged.
      if (keepAsset(asset, assetSelection)) {
        if (filteredValues.containsKey(asset)) {
          // Sum the values if the asset is already present.
          Double existingValue = filteredValues.get(asset);
          filteredValues.put(asset, existingValue + value);
        } else {
          filteredValues.put(asset, value);
        }
      }
    }
    return filteredValues;
  }

}
