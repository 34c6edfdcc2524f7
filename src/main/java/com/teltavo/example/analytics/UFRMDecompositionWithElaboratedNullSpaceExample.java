package com.teltavo.example.analytics;

import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.Map;

/**
 * In this example we will calculate the risk decomposition for 
 * a portfolio using the factor risk model and the market cap classification.
 */
public class UFRMDecompositionWithElaboratedNullSpaceExample extends AbstractExample {
    public static void main(String[] args) {
      setUp();
    
      // Built on the market cap classification. False is passed to both calls below;
      // UserFactorRiskDecompositionExample passes true.
      RiskDecomposition decom = new RiskDecomposition(frm, mcapClassification, true);
      ClassificationScheme newScheme = decom.getDecompositionScheme(false);
      Map<String, Double> varianceMap = decom.getVarianceMap(holdings, false);
  
      System.out.println("Scheme:");
      System.out.println(newScheme.toStringTree() + "\n");
  
      System.out.println("Variance Data:");
      System.out.println(varianceMap);
    }

}
