/*
 * Computes the portfolio's total variance under the factor risk model and turns it into risk per
 * unit of value. It then builds a risk decomposition of the classification scheme and prints the
 * original scheme, the derived scheme, the per-node variance map and the sum of that map.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.Analytics;
import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.Map;

public class RiskDecompositionExample extends AbstractExample {

  public static void main(String[] args) {

    setUp();

    double totalVar = Analytics.computeTotalVariance(frm, holdings);

    double value = 0.0;

    // Sum of total holding values
    for (Map.Entry<Asset, Double> entry : holdings.entrySet()) {
      value += entry.getValue();
    }

    // Standard deviation over total value: holdings summing to 1000 with variance 400 give
    // sqrt(400)/1000 = 0.02, and empty holdings make this 0/0, which is NaN.
    double totalRisk = Math.sqrt(totalVar) / value;
    System.out.println("Value = " + value);
    System.out.println("Total Risk = " + totalRisk);

    RiskDecomposition decom = new RiskDecomposition(frm, scheme, true);
    ClassificationScheme newScheme = decom.getDecompositionScheme(false);
    Map<String, Double> varianceMap = decom.getVarianceMap(holdings, false);

    System.out.println("Total Vars = " + totalVar);

    System.out.println("Original Scheme:");
    System.out.println(scheme.toStringTree() + "\n");

    System.out.println("New Scheme:");
    System.out.println(newScheme.toStringTree() + "\n");

    System.out.println("Variance Data:");
    System.out.println(varianceMap);

    System.out.println("Sum of Map Values: " + Analytics.getSumOfElements(varianceMap));

  }

}
