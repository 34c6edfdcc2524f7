/*
 * Evaluates its single AssetDoubleAnalytic input and returns what Analytics.computeLongNames
 * produces from the result, as a Double, under the catalog name long-asset-count. The input is
 * kept as a field and registered as the only dependency with the superclass. The catalog entry is
 * built once by reflection on the public one-argument constructor.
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
 * Returns the count of long values found in the user-specified AssetDoubleAnalytis instance
 */
public final class LongAssetCountAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic {
  /**
   * Null only if the constructor lookup below throws NoSuchMethodException, which is printed and
   * not rethrown.
   */
  public final static CatalogItem CATALOG_ITEM;
  static {
    List<ParameterDefinition> parameters = Lists.newArrayList();
    parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "values", "the double values this analytic will count in order to determine how many values are long"));
    CatalogItem cItem = null;
    try {
      Constructor<LongAssetCountAnalytic> ctor = LongAssetCountAnalytic.class.getConstructor(AssetDoubleAnalytic.class);
      cItem  = new CatalogItem("long-asset-count", "Analytic returning the count of long values found in the user-specified AssetDoubleAnalytis instance", ctor, ParameterType.DOUBLE, parameters);
    } catch (NoSuchMethodException ex) {
      ex.printStackTrace();
    }
    CATALOG_ITEM = cItem;
  }
  
  private final AssetDoubleAnalytic values;

  public LongAssetCountAnalytic(AssetDoubleAnalytic values) {
    super(Lists.<AssetDoubleAnalytic>newArrayList(values));
    this.values = values;
  }
  
  @Override
  public CatalogItem getCatalogItem() {
    return CATALOG_ITEM;
  }

  @Override
  public Double evaluate(EvaluationContext context, Void helper) {
    // The result of computeLongNames is boxed into a Double because this analytic's result type is
    // Double. The input is evaluated with a null helper.
    return new Double(Analytics.computeLongNames(context.evaluate(values, null)));
  }
}
