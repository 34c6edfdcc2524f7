/*
 * Converts between asset objects and the type names SIMPLE, CASH and COMPOSITE in both directions,
 * building new assets through AssetFactory.
 */
package com.teltavo.datacontroller.internal.util;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.asset.SimpleAsset;

public final class AssetUtil
{
   private AssetUtil() {};
   
   public static String getAssetType(Asset asset)
   {
      String assetType = null;
      
      // Returns null for any asset that is none of the three kinds, including a null asset, since
      // instanceof is false for null.
      if (asset instanceof SimpleAsset)
         assetType = "SIMPLE";
      else if (asset instanceof CashAsset)
         assetType = "CASH";
      else if (asset instanceof CompositeAsset)
         assetType = "COMPOSITE";
      
      return assetType;
   }
   
   /**
    * Creates a specific type of {@link Asset} based on a string. The string should be SIMPLE, CASH, or COMPOSITE
    * @param symbol
    * @param assetType
    * @param compositeAttributeName
    */
   public static Asset getAsset(String symbol, String assetType, String compositeAttributeName)
   {
      Asset asset = null;
      
      if (assetType != null)
      {
         // Names match case-insensitively, so "cash" and "CASH" both give a cash asset. The
         // composite attribute name is passed on only for COMPOSITE, and a null or unknown type
         // throws rather than returning null.
         if (assetType.equalsIgnoreCase("CASH"))
            asset = AssetFactory.getCashAsset(symbol);
         else if (assetType.equalsIgnoreCase("SIMPLE"))
            asset = AssetFactory.getSimpleAsset(symbol);
         else if (assetType.equalsIgnoreCase("COMPOSITE"))
            asset = AssetFactory.getCompositeAsset(symbol, compositeAttributeName);
         else
            throw new IllegalArgumentException("Invalid asset type: " + assetType);
      }
      else
         throw new IllegalArgumentException("Asset type should not be null");
            
      return asset;
   }
}
