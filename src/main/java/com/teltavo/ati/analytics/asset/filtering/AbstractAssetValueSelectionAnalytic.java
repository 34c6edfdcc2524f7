/*
 * Filters a holdings map by comparing each asset's value with one scalar. evaluate first reduces
 * the comparison analytic to a double, then evaluates the holdings for the requested assets, and
 * keeps each entry for which the subclass's keepAsset returns true. The comparison rule comes from
 * subclasses through AssetValueSelectionStrategy, while this class owns the loop and the result
 * map. The unfiltered holdings map is stored in portfolioValues so subclasses can read it.
 */
package com.teltavo.ati.analytics.asset.filtering;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AbstractAssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.model.asset.Asset;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

/**
 * Abstract asset analytic used for asset selection based on the value of a comparison value (e.g. equal, less than, etc.).
 * 
 */
public abstract class AbstractAssetValueSelectionAnalytic extends AbstractAssetDoubleAnalytic implements AssetValueSelectionStrategy {

  //fields
  private final AssetDoubleAnalytic holdings;
  private final SummaryDoubleAnalytic comparisonValueAnalytic;
  /**
   * Assigned on every evaluate call and replaced each time; it holds what the holdings analytic
   * returned, not the filtered result.
   */
  protected Map<Asset, Double> portfolioValues;
  // Constants 
  protected static final double TOLERANCE = 1.0E-8;

  /**
   * Constructor.
   * 
   * @param holdings
   * @param comparisonValue
   */
  public AbstractAssetValueSelectionAnalytic(AssetDoubleAnalytic holdings, SummaryDoubleAnalytic comparisonValue) {

    super(Lists.<Analytic>newArrayList(holdings, comparisonValue));
    this.holdings = holdings;
    this.comparisonValueAnalytic = comparisonValue;
  }

  @Override
  public Map<Asset, Double> evaluate(EvaluationContext context, Set<Asset> assets) {

    Preconditions.checkNotNull(context, "AssetSelectionAnalytic's evaluation context cannot be null.");
    
    // Evaluated with a null asset set and unboxed once, so every asset in the loop is compared
    // against the same number.
    double comparisonValue = context.evaluate(comparisonValueAnalytic,null).doubleValue();
    portfolioValues = context.evaluate(holdings, assets);
    Map<Asset, Double> filteredValues = Maps.newHashMap();

    // Calculate filtered holdings
    for (Map.Entry<Asset, Double> entry : portfolioValues.entrySet()) {
      Asset asset = entry.getKey();
      Double value = entry.getValue();
      // The Double is unboxed here for keepAsset, so a null value in the holdings map raises
      // NullPointerException. Entries that fail the test are left out of the result, not stored as
      // zero.
      if (keepAsset(asset, value, comparisonValue)) {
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
