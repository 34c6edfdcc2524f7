/*
 * Builds a risk decomposition whose model is given a focus value in place of the boolean flag. It
 * prints the original scheme beside the derived decomposition scheme, then the holdings' variance
 * map under that decomposition.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;

/**
 * Decomposes risk with the factor risk model shifted to COUNTRY focus.
 */
public class RiskDecompositionWithShiftedFocusExample extends AbstractExample {

  public static void main(String[] args) {
    setUp();

    RiskDecomposition decom = new RiskDecomposition(frm, scheme, FactorRiskModelUtils.FactorRiskModelFocus.COUNTRY_FOCUS);

    System.out.println("Original Scheme:");
    System.out.println(scheme.toStringTree() + "\n");

    System.out.println("New Scheme:");
    System.out.println(decom.getDecompositionScheme(false).toStringTree() + "\n");

    System.out.println("Variance Data:");
    System.out.println(decom.getVarianceMap(holdings, false));

  }
}
