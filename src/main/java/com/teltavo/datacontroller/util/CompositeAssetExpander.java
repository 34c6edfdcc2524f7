package com.teltavo.datacontroller.util;

import com.teltavo.datacontroller.entity.IDataControllerAttribute;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.asset.ICompositeAssetExpander;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Set;

import org.joda.time.LocalDate;

public class CompositeAssetExpander implements ICompositeAssetExpander
{
   private final IDataControllerAttribute dc;
   
   public CompositeAssetExpander(IDataControllerAttribute dc)
   {
      this.dc = dc;
   }
   
   /**
    * Gets an expanded version of <code>srcAttribute</code>. If <code>srcAttribute</code> contains composite assets,
    * it is expanded to contain all the underlying constituents/weights for the nested composite assets as well.
    * <code>srcAttribute</code> will be unchanged and a completely new attribute is returned. The date of the new
    * attribute will be equal to the date of the passed attribute.
    * @param srcAttribute The attribute to expand, cannot be <code>null</code>
    * @return A new expanded attribute
    */
   @Override
   public Attribute<Double> getExpandedAttribute(Attribute<Double> srcAttribute)
   {
      // Expansion modifies the attribute in place, so it works on a copy to leave srcAttribute
      // unchanged.
      Attribute<Double> compAttribute = srcAttribute.makeCopy();
      expandCompAttribute(compAttribute, srcAttribute.getDate(), new HashSet<CompositeAsset>());
      return compAttribute;
   }
   
   /**
    * Builds an attribute that has expanded the composition attribute for the passed asset. Underlying
    * assets that are composites will be resolved into their own constituents.
    * @param asset asset to expand the composition attribute for. Cannot be <code>null</code>
    * @param date date to use when retrieving composition attribute
    * @return A new expanded attribute
    */
   @Override
   public Attribute<Double> getExpandedCompositionAttribute(CompositeAsset asset, LocalDate date)
   {
      // Seeded with the root so a constituent that leads back to it is caught as a cycle.
      Set<CompositeAsset> compositeAssetsUsed = Sets.newHashSet();
      compositeAssetsUsed.add(asset);
      return getExpandedCompositionAttribute(asset, date, compositeAssetsUsed);
   }
   
   private Attribute<Double> getExpandedCompositionAttribute(CompositeAsset asset, LocalDate date, Set<CompositeAsset> compositeAssetsUsed)
   {
      //retrieve the specified composite attribute for the given asset
      String compAttributeName = asset.getCompositionAttributeName();
      // The fetched attribute is expanded in place below and returned.
      Attribute<Double> compAttribute = Attribute.cast(dc.getAttribute(compAttributeName, date), Double.class);
      if (compAttribute == null)
         throw new IllegalArgumentException(String.format("Unable to get composition attribute %s for composite asset %s on %s", compAttributeName, asset.getSymbol(), date.toString()));
      
      expandCompAttribute(compAttribute, date, compositeAssetsUsed);
      return compAttribute;
   }
   
   private void expandCompAttribute(Attribute<Double> compAttribute, LocalDate date, Set<CompositeAsset> compositeAssetsUsed)
   {
      //resolve each composite asset in the composition attribute into its component assets
      Set<Asset> assets = compAttribute.getAssets();
      // The loop walks the original asset set while allAssets also gathers sub-constituents.
      // Nested composites are resolved by the recursive call, not by this loop.
      Set<Asset> allAssets = new HashSet<Asset>();
      allAssets.addAll(assets);
      for (Asset asset : assets)
      {
         if (asset instanceof CompositeAsset)
         {
            // The set holds only the composites on the current path: added before recursing,
            // removed after. One composite reached through two separate branches is therefore
            // allowed, while A to B to A throws.
            if (compositeAssetsUsed.contains(asset))
               throw new IllegalArgumentException("Detected circular dependency involving composite asset " + asset.getSymbol());
               
            compositeAssetsUsed.add((CompositeAsset)asset);
            Attribute<Double> subCompAttribute = getExpandedCompositionAttribute((CompositeAsset)asset, date, compositeAssetsUsed);
            compositeAssetsUsed.remove(asset);
            allAssets.addAll(subCompAttribute.getAssets());
            // The composite's own weight is the scale for its constituents. It must be read before
            // the composite is removed on the next line.
            AttributeUtils.computeScaledAdditionInPlace(compAttribute, subCompAttribute, compAttribute.get(asset).doubleValue(), allAssets);
            compAttribute.remove(asset);
         }
      }
   }
}
