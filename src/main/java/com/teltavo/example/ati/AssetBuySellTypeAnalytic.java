package com.teltavo.example.ati;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AbstractAnalytic;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.catalog.CatalogItem;
import com.teltavo.ati.catalog.ParameterDefinition;
import com.teltavo.ati.catalog.ParameterType;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * String analytic that classifies each asset's trade from its initial and final holdings.
 */
public final class AssetBuySellTypeAnalytic extends AbstractAnalytic<Map<Asset, String>, Set<Asset>>
   implements AssetStringAnalytic
{
   /**
    * Description of this analytic.
    */

   public static final CatalogItem CATALOG_ITEM = createCatalogItem();

   private final AssetDoubleAnalytic initialHoldings;
   private final AssetDoubleAnalytic finalHoldings;

   /**
    * Create an asset analytic that returns a string describing a trade. given inputs for initial and final holdings:
    * 
    * <ul>
    * <li>If initial != 0, final = 0, and initial < 0 then COVER SHORT
    * <li>If initial != 0, final = 0, and initial > 0 then SELL ALL
    * <li>If initial = 0, final > 0, then BUY NEW
    * <li>If initial > 0, final > initial, then BUY
    * <li>If initial < 0, final < initial, then SELL
    * <li>If initial = 0, final < 0, then SELL SHORT
    * <li>if initial = final = 0, then HOLD
    * <li>If initial > 0, final != 0, final < initial, then SELL
    * </ul>
    * 
    * @param initialHoldings the initial holdings analytic
    * @param finalHoldings the final holdings analytic
    */
   public AssetBuySellTypeAnalytic(AssetDoubleAnalytic initialHoldings, AssetDoubleAnalytic finalHoldings)
   {
      // Dependencies are registered in the same order as the constructor arguments: initial first,
      // then final.
      super(Lists.<Analytic>newArrayList(initialHoldings, finalHoldings));
      this.initialHoldings = initialHoldings;
      this.finalHoldings  = finalHoldings;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public CatalogItem getCatalogItem()
   {
      // Every instance returns the same static catalog item.
      return CATALOG_ITEM;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Map<Asset, String> evaluate( EvaluationContext context, Set<Asset> assets ) 
   {
      // Both holdings analytics are evaluated over the same asset set so their keys can be
      // compared asset by asset.
      Map<Asset, Double> initialValues = context.evaluate(initialHoldings, assets);
      Map<Asset, Double> finalValues = context.evaluate(finalHoldings, assets);
      Set<Asset> baseSet = assets;
      // A null asset set means "all assets": the union of the assets either holdings analytic
      // returned.
      if(baseSet == null)
      {
         baseSet = Sets.newHashSet(initialValues.keySet());
         baseSet.addAll(finalValues.keySet());
      }
      Map<Asset, String> buySellType = Maps.newHashMap();
      for(Asset a : baseSet)
      {
         Double initialValue = initialValues.get(a);
         Double finalValue = finalValues.get(a);
         
         // A missing value counts as 0. An asset known only from the final holdings is classified
         // as BUY NEW or SELL SHORT, and one known only from the initial holdings as SELL ALL or
         // COVER SHORT.
         if(initialValue == null)
            initialValue = 0.0;
         if(finalValue == null)
            finalValue = 0.0;
         
         
         // Exact comparison with 0, so any non-zero holding, however small, counts as a position.
         if(initialValue == 0)
         {
            if(finalValue < 0)
               buySellType.put(a, "SELL SHORT");            
            else if(finalValue > 0)
               buySellType.put(a, "BUY NEW");
            else
               buySellType.put(a, "HOLD");
         }
         else if(finalValue == 0)
         {
            // Here initial is non-zero and final is 0, so the sign of initial decides. For
            // example, 100 to 0 is SELL ALL and -100 to 0 is COVER SHORT.
            if(initialValue > 0)
               buySellType.put(a, "SELL ALL");
            else if(initialValue < 0)
               buySellType.put(a, "COVER SHORT");
         }
         else if(initialValue > finalValue)
         {
            buySellType.put(a, "SELL");
         }
         else if(initialValue < finalValue)
         {
            buySellType.put(a, "BUY");
         }
      }
      return buySellType;
   }

   /**
    * Runs once during class initialization. If the two-argument constructor cannot be found, the
    * stack trace is printed and CATALOG_ITEM is null.
    */
   private static CatalogItem createCatalogItem()
   {
      List<ParameterDefinition> parameters = Lists.newArrayList();
      // Parameters are listed in constructor argument order, initial then final.
      parameters.add(new ParameterDefinition(ParameterType.ASSET_DOUBLE, "initial", "initial holdings"));
      parameters.add(new ParameterDefinition(ParameterType.ASSET_DOUBLE, "final", "final holdings"));
      CatalogItem cItem = null;
      try 
      {
         Constructor<AssetBuySellTypeAnalytic> ctor = AssetBuySellTypeAnalytic.class.getConstructor(AssetDoubleAnalytic.class, AssetDoubleAnalytic.class);
         cItem = new CatalogItem("buy-sell-type", "Analytic that creates a text attribute, classifying trades given as initial/final holdings", ctor, ParameterType.ASSET_STRING, parameters);
      }
      catch (NoSuchMethodException ex)
      {
         ex.printStackTrace();
      }
      return cItem;
   }
}
