/*
 * Counts the assets produced by another asset analytic and returns the count as a Double. A
 * catalog entry ties one ASSET_DOUBLE parameter to the constructor that takes an AssetAnalytic. At
 * evaluation the context evaluates the wrapped analytic, and the resulting asset map is passed to
 * Analytics.computeNameCount.
 */
package com.teltavo.ati.analytics.summary;

import com.teltavo.analytics.Analytics;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;

public class AssetCountAnalytic extends AbstractAnalytic<Double, Void> implements SummaryDoubleAnalytic
{
   public static final CatalogItem CATALOG_ITEM;
   private final AssetAnalytic<?> assets;

   /**
    * A NoSuchMethodException is only printed, which leaves CATALOG_ITEM null.
    */
   static
      {

         List<ParameterDefinition> parameters = Lists.newArrayList();
         parameters.add(ParameterDefinition.createParameter(ParameterType.ASSET_DOUBLE, "values", "the set of assets that constitue a portfolio"));
         CatalogItem cItem = null;
         try
            {
               Constructor<AssetCountAnalytic> ctor = AssetCountAnalytic.class.getConstructor(AssetAnalytic.class);
               cItem = new CatalogItem("asset-count", "Analytic returning the number of assets found " + "in the user-specified AssetDoubleAnalytis instance", ctor, ParameterType.DOUBLE,
                                       parameters);
            }
         catch (NoSuchMethodException ex)
            {
               ex.printStackTrace();
            }
         CATALOG_ITEM = cItem;
      }

   public AssetCountAnalytic(AssetAnalytic<?> assets)
      {
         // The wrapped analytic is the single superclass argument as well as the field used in
         // evaluate.
         super(Lists.newArrayList(assets));
         this.assets = assets;
      }

   @Override
   public CatalogItem getCatalogItem()
      {
         return CATALOG_ITEM;
      }

   @Override
   public Double evaluate(EvaluationContext context, Void helper)
      {
        // The wrapped analytic takes a null helper, and only the map's assets matter here because
        // its value type is unbounded.
        Map<Asset, ?> values = context.evaluate(assets, null);
        return new Double(Analytics.computeNameCount(values));
      }
}
