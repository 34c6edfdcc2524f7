package com.teltavo.datacontroller.internal.util;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * Utility class for classifications.
 */
public final class ClassificationUtil
{
   private ClassificationUtil() {}

   /**
    * Returns all the attributes associated with a classification. This means all the attributes
    * associated with each leaf node of the classification.
    * @param classification
    * @return A new set with all the attributes. The returned set should not be accessed concurrently
    * by multiple threads without external synchronization.
    */
   public static Set<Attribute<?>> getAllAttributes(Classification classification)
   {
      // One constituents attribute is taken per leaf node, and non-leaf nodes add nothing.
      // Attributes repeated across leaves collapse to one by the set's equality.
      Set<Attribute<?>> attributes = Sets.newHashSet();

      Set<ClassificationNode> nodes = ClassificationUtils.getAllLeafNodes(classification.getClassificationScheme());
      for (ClassificationNode node : nodes)
      {
         Attribute<Double> attribute = classification.getConstituents(node);
         attributes.add(attribute);
      }
      
      return attributes;
   }
   
   
   /**
    * Extracts all the {@link Attribute}s associated with each {@link Classification} and
    * puts them in a set.
    * 
    * @param classifications
    */
   public static Set<Attribute<?>> getAllAttributes(Set<Classification> classifications)
   {
      // Union over all classifications. An empty input set gives an empty result.
      Set<Attribute<?>> attributes = Sets.newHashSet();
      
      for (Classification classification : classifications)
         attributes.addAll(getAllAttributes(classification));
      
      return attributes;
   }
   
   
   /**
    * Returns the set of distinct {@link Asset}s in a classification
    * @param classification
    */
   public static Set<Asset> getAllAssets(Classification classification)
   {
      // An asset listed under several leaves appears once, by Asset equality.
      Set<Asset> assets = Sets.newHashSet();

      Set<ClassificationNode> nodes = ClassificationUtils.getAllLeafNodes(classification.getClassificationScheme());
      for (ClassificationNode node : nodes)
      {
         Attribute<Double> attribute = classification.getConstituents(node);
         assets.addAll(attribute.getAssets());
      }
      
      return assets;
   }
}
