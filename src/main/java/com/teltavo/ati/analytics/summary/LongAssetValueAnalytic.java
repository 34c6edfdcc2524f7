/*
 * Evaluates its single AssetDoubleAnalytic input and returns the long-value sum that
 * Analytics.computeLongValue produces from it, under the catalog name long-value. The input is
 * kept as a field and registered as the only dependency with the superclass. The catalog entry is
 * built once by looking up the public one-argument constructor by reflection.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * Returns the sum of the long values found in the user-specified AssetDoubleAnalytis instance
 */
public final class LongAssetValueAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "values", "the double values for which this analytic will sum up the long values contained within them"));
    CatalogItem cItem = null;
    try {
      // If the constructor signature no longer matches, the exception is only printed and
      // CATALOG_ITEM is left null.
      Constructor<LongAssetValueAnalytic> ctor = LongAssetValueAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
      cItem  = new CatalogItem("long-value", "Analytic returning the sum of the long values found in the user-specified AssetDoubleAnalytis instance", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  private final AssetDoubleAnalytic values;

  public LongAssetValueAnalytic(AssetDoubleAnalytic values) {
    super(Lists.<AssetDoubleAnalytic>newArrayList(values));
    this.values = values;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }

  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // The input is evaluated with a null helper, and the result is returned with no further
    // conversion.
    return Analytics.computeLongValue(context.evaluate(values, null));
  }
}
