package com.teltavo.datacontroller.internal.util;

import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.google.common.collect.Sets;

import java.util.Set;

public final class FactorRiskModelUtil
{
   private FactorRiskModelUtil() {}
      
   /**
    * Extracts all the {@link Attribute}s associated with each {@link FactorRiskModel} and returns
    * them in a set
    * @param riskModels
    */
   public static Set<Attribute<?>> getAllAttributes(Set<FactorRiskModel> riskModels)
   {
      // An empty input set gives an empty result. Attributes shared between models appear once.
      Set<Attribute<?>> attributes = Sets.newHashSet();
      
      for (FactorRiskModel riskModel : riskModels)
         attributes.addAll(getAllAttributes(riskModel));
      
      return attributes;
   }
   
   /**
    * Extracts all the {@link Attribute}s for a {@link FactorRiskModel}
    * @param riskModel
    */
   public static Set<Attribute<?>> getAllAttributes(FactorRiskModel riskModel)
   {
      // For each model the set holds every factor exposure attribute plus the specific risks
      // attribute.
      Set<Attribute<?>> attributes = Sets.newHashSet();
      attributes.addAll(riskModel.getFactorExposures());
      attributes.add(riskModel.getSpecificRisks());
      
      return attributes;
   }

}
