/*
 * Computes total variance and risk per unit of value as in the plain decomposition example. It
 * then decomposes simpleScheme with the market portfolio passed to both the scheme call and the
 * variance-map call, and prints the original scheme, the new scheme and the variances.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.Map;

public class ThreeWayRiskDecompositionWithMarketTimingExample extends AbstractExample {

  public static void main(String[] args) {

    setUp();

    double totalVar = Analytics.computeTotalVariance(frm, holdings);

    double value = 0.0;

    // Sum of total holding values
    for (Map.Entry<Asset, Double> entry : holdings.entrySet()) {
      value += entry.getValue();
    }

    // Example: value 500 and variance 100 give sqrt(100)/500 = 0.02. A zero total value gives an
    // infinite or NaN result.
    double totalRisk = Math.sqrt(totalVar) / value;
    System.out.println("Value = " + value);
    System.out.println("Total Risk = " + totalRisk);

    RiskDecomposition decom = new RiskDecomposition(frm, simpleScheme, true);
    ClassificationScheme newScheme = decom.getDecompositionScheme(marketPortfolio, false);
    Map<String, Double> varianceMap = decom.getVarianceMap(holdings, marketPortfolio, false);

    System.out.println("Total Vars = " + totalVar);

    System.out.println("Original Scheme:");
    System.out.println(simpleScheme.toStringTree() + "\n");

    System.out.println("New Scheme:");
    System.out.println(newScheme.toStringTree() + "\n");

    System.out.println("Variance Data:");
    System.out.println(varianceMap);

  }

}
