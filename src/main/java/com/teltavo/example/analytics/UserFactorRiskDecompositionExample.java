package com.teltavo.example.analytics;

import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.classification.ClassificationScheme;

/**
 * In this example we will calculate the risk decomposition showing
 * to which extent the user factors in a user-defined 
 * UFRM contribute to the total risk.
 */
public class UserFactorRiskDecompositionExample extends AbstractExample {
  public static void main(String[] args) {
    setUp();

    RiskDecomposition decom = new RiskDecomposition(frm, mcapClassification, true);
    // True is passed here and to getVarianceMap below; the other decomposition examples pass false
    // to both.
    ClassificationScheme newScheme = decom.getDecompositionScheme(true);

    System.out.println("Scheme:");
    System.out.println(newScheme.toStringTree() + "\n");

    System.out.println("Variance Data:");
    System.out.println(decom.getVarianceMap(holdings, true));
  }

}
