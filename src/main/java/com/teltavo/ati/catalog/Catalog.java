/*
 * Holds a named collection of analytic descriptors keyed by their own names, so callers can look
 * one up by name or list them all. The static factory builds the standard set by reading each
 * analytic class's CATALOG_ITEM constant and passing it to addItem, which stores it under
 * CatalogItem.getName(). Because storage is a hash map keyed by name, a later item with the same
 * name replaces the earlier one, and iteration does not follow the order of registration. Build
 * the catalog fully before handing out the view from getItems, since that view reflects later
 * additions.
 */
package com.teltavo.ati.catalog;

import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetIdAnalytic;
import com.teltavo.ati.analytics.asset.AssetImpliedAlphasAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcarAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcfrAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcsrAnalytic;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.AssetPowerAnalytic;
import com.teltavo.ati.analytics.asset.AssetPredictedBetasAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.AssetSpecificRiskAnalytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.asset.CompositeAwareAnalytic;
import com.teltavo.ati.analytics.asset.CurrencyValueAttributeLookup;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.asset.filtering.AssetRemovalAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetRetentionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetSymbolFilterAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueEqualSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueGreaterThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueLessThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueNotEqualSelectionAnalytic;
import com.teltavo.ati.analytics.classification.BucketizedTextClassification;
import com.teltavo.ati.analytics.classification.ClassificationFromScheme;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.DefaultCommonFactorsScheme;
import com.teltavo.ati.analytics.classification.SchemeFromClassification;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.classification.SelectClassificationSchemeNode;
import com.teltavo.ati.analytics.performanceattribution.ActiveFactorContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ActiveFactorExposureAnalytic;
import com.teltavo.ati.analytics.portfolio.AttributeAsPortfolioLookup;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskfactor.FactorAttributeValueAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorExposureAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorMCFRAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorMCTRAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorPowerAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorReturnAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorTstatAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVIFAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorValueAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVolatilityAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.AssetCountAnalytic;
import com.teltavo.ati.analytics.summary.CoefficientOfDeterminationAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.InformationRatioAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.NullValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.PredictedActiveIRAnalytic;
import com.teltavo.ati.analytics.summary.RiskFreeRateLookup;
import com.teltavo.ati.analytics.summary.ShortAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.ShortAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryRsquareAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.TradingEffectAnalytic;
import com.teltavo.ati.analytics.summary.TstatAnalytic;
import com.teltavo.ati.analytics.summary.ValueAtRiskAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.AttributeFilteredHoldings;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.ati.universe.AssetComplementAnalytic;
import com.teltavo.ati.universe.AssetIntersectionAnalytic;
import com.teltavo.ati.universe.AssetUnionAnalytic;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

/**
 * Instances are mutable through addItem and the backing map is an unsynchronized HashMap, so adds
 * and reads from several threads need outside coordination.
 */
public class Catalog {
  
  /**
   * Display name of the catalog, stored as given, including null, since the constructor checks
   * nothing.
   */
  private final String name;
  /**
   * Free-text description; like the name, it is never validated.
   */
  private final String description;
  /**
   * Maps each item's name to the item; keys come only from CatalogItem.getName(), which the
   * CatalogItem constructor requires to be non-null, so no null key is ever stored.
   */
  private final Map<String, CatalogItem> items;
  
  /**
   * Creates an empty catalog; items are added afterwards through addItem, one call at a time or
   * chained, since addItem returns this.
   */
  public Catalog(String name, String description) {
    items = Maps.newHashMap();
    this.name = name;
    this.description = description;
  }
  
  /**
   * Builds the catalog of built-in analytics by registering the CATALOG_ITEM constant of each
   * class in turn. The order of the calls matters only when two items share a name: the one added
   * last replaces the earlier entry.
   */
  public static Catalog createTeltavoCatalog() {
    Catalog catalog = new Catalog("TeltavoAnalytics", "Catalog of Analytics provided by Teltavo");
    
    // Asset-level analytics and asset filters, registered roughly in alphabetical order of class
    // name; the order has no effect on lookup because items are keyed by name.
    catalog.addItem(AssetActiveHoldingsAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetComplementAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetCountAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetIdAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetIntersectionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetMcarAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetMcfrAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetMcsrAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetMctrAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetImpliedAlphasAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetPowerAnalytic.CATALOG_ITEM);    
    catalog.addItem(AssetPredictedBetasAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetRemovalAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetRetentionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetScaleAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetScaleValuesAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetSpecificRiskAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetSymbolFilterAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetUnionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetValueEqualSelectionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetValueGreaterThanSelectionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetValueLessThanSelectionAnalytic.CATALOG_ITEM);
    catalog.addItem(AssetValueNotEqualSelectionAnalytic.CATALOG_ITEM);
    
    // Remaining analytics, again in roughly alphabetical order; they go into the same map as the
    // block above.
    catalog.addItem(AttributeAsPortfolioLookup.CATALOG_ITEM);
    catalog.addItem(AttributeFilteredHoldings.CATALOG_ITEM);
    catalog.addItem(AttributeLookupAsBaseCurrencyAssetDouble.CATALOG_ITEM);
    catalog.addItem(BucketizedTextClassification.CATALOG_ITEM);
    catalog.addItem(ClassificationLookup.CATALOG_ITEM);
    catalog.addItem(ClassificationLevelAttribute.CATALOG_ITEM);
    catalog.addItem(ClassificationSchemeLookup.CATALOG_ITEM);
    // A second registration of the same item replaces its own entry with the same object, so the
    // catalog still holds one entry under that name.
    catalog.addItem(ClassificationSchemeLookup.CATALOG_ITEM);
    catalog.addItem(CombineClassifications.CATALOG_ITEM);
    catalog.addItem(CompositeAssetConstituentsResolver.CATALOG_ITEM);
    catalog.addItem(CompositeAwareAnalytic.CATALOG_ITEM);
    catalog.addItem(CoefficientOfDeterminationAnalytic.CATALOG_ITEM);
    catalog.addItem(CurrencyValueAttributeLookup.CATALOG_ITEM);
    catalog.addItem(DefaultCommonFactorsScheme.CATALOG_ITEM);    
    catalog.addItem(DoubleAttributeLookup.CATALOG_ITEM);
    catalog.addItem(DoubleOperator.CATALOG_ITEM);
    catalog.addItem(DoubleWrapper.CATALOG_ITEM);
    catalog.addItem(FactorAttributeValueAnalytic.CATALOG_ITEM);
    catalog.addItem(FactorRiskModelLookup.CATALOG_ITEM);
    catalog.addItem(FactorVarianceAnalytic.CATALOG_ITEM);
    catalog.addItem(InformationRatioAnalytic.CATALOG_ITEM);
    catalog.addItem(LongAssetCountAnalytic.CATALOG_ITEM);
    catalog.addItem(LongAssetValueAnalytic.CATALOG_ITEM);
    catalog.addItem(NamedAssetUniverse.CATALOG_ITEM);
    catalog.addItem(PortfolioHoldings.CATALOG_ITEM);
    catalog.addItem(PortfolioLookup.CATALOG_ITEM);
    catalog.addItem(PortfolioReferenceValue.CATALOG_ITEM);
    catalog.addItem(PredictedActiveIRAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorExposureAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorMCFRAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorMCTRAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorPowerAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorScaleAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorValueAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorVolatilityAnalytic.CATALOG_ITEM);    
    catalog.addItem(SchemeFromClassification.CATALOG_ITEM);
    catalog.addItem(SelectClassificationLevel.CATALOG_ITEM);
    catalog.addItem(ShortAssetCountAnalytic.CATALOG_ITEM);
    catalog.addItem(ShortAssetValueAnalytic.CATALOG_ITEM);
    catalog.addItem(SpecificHoldings.CATALOG_ITEM);
    catalog.addItem(SpecificVarianceAnalytic.CATALOG_ITEM);
    catalog.addItem(StringAttributeLookup.CATALOG_ITEM);
    catalog.addItem(StringWrapper.CATALOG_ITEM);
    catalog.addItem(TotalValueAnalytic.CATALOG_ITEM);
    catalog.addItem(TotalVarianceAnalytic.CATALOG_ITEM);
    catalog.addItem(TstatAnalytic.CATALOG_ITEM);
    catalog.addItem(ValueAtRiskAnalytic.CATALOG_ITEM);
    catalog.addItem(WeightedTotalValueAnalytic.CATALOG_ITEM);
    
    // Further analytics appended after the alphabetical block; they are stored in the same map, so
    // getItems returns them in hash order like the rest, not last.
    catalog.addItem(RiskFactorTstatAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorReturnAnalytic.CATALOG_ITEM);
    catalog.addItem(SummaryRsquareAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFactorVIFAnalytic.CATALOG_ITEM);
    catalog.addItem(ActiveFactorExposureAnalytic.CATALOG_ITEM);
    catalog.addItem(ActiveFactorContributionAnalytic.CATALOG_ITEM);
    catalog.addItem(RiskFreeRateLookup.CATALOG_ITEM);
    catalog.addItem(ClassificationFromScheme.CATALOG_ITEM);
    catalog.addItem(SelectClassificationSchemeNode.CATALOG_ITEM);
    catalog.addItem(TradingEffectAnalytic.CATALOG_ITEM);
    catalog.addItem(NullValueAnalytic.CATALOG_ITEM);
    // The returned catalog is still mutable, so callers can add their own items to it, and those
    // replace any built-in item with the same name.
    return catalog;
  }  
    
  /**
   * Registers an item under its name and returns this catalog so calls can be chained. A null item
   * fails with a NullPointerException when its name is read. Adding an item whose name is already
   * present replaces the earlier item without any warning; for example, adding items A then B,
   * both named "x", leaves only B retrievable by "x".
   */
  public Catalog addItem(CatalogItem item) {
    // The key is taken from the item itself, so an item can be retrieved by the name it reported
    // at the moment it was added.
    items.put(item.getName(), item);
    return this;
  }
  
  public String getName() {
    return name;
  }
  
  public String getDescription() {
    return description;
  }

  /**
   * Looks an item up by its exact, case-sensitive name; returns null when no item is registered
   * under it, and a null name also yields null because no null key is ever stored.
   */
  public CatalogItem getItemByName(String name) {
    return items.get(name);
  }
  
  /**
   * Returns the map's live values view rather than a copy: items added later show up in it,
   * removing from it also removes from the catalog, and iterating it while addItem runs can throw
   * ConcurrentModificationException. Its order follows the hash map, not the order in which items
   * were added.
   */
  public Collection<CatalogItem> getItems() {
    return items.values();
  }
}
