/*
 * Converts the portfolio's holdings to US-dollar values using prices and exchange rates, then
 * prints each asset's and each factor's marginal contribution to total risk under the factor risk
 * model. After that it prints each asset's active weight against the benchmark, in percent. The
 * one base-currency attribute built here feeds both MCTR calls, and setUp() is called before any
 * inherited input is read.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.Analytics;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;

import java.util.Map;

public class MCTRExample extends AbstractExample {

  public static void main(String[] args) {
    setUp();

    Currency base = new Currency("USD", "US dollar");

    Attribute<Double> baseCurrencyHoldings = Analytics.computeBaseCurrencyAttribute(folio.getHoldings(), prices, exchangeRates, base);
    Map<Asset, Double> mctr = Analytics.computeMCTR(frm, baseCurrencyHoldings, baseCurrencyHoldings.getAssets());

    System.out.println("Asset MCTR: \n");
    for (Map.Entry<Asset, Double> e : mctr.entrySet()) {
      System.out.println(e.getKey().getSymbol() + ":" + e.getValue());
    }

    Map<String, Double> fmctr = Analytics.computeFactorMCTR(frm, baseCurrencyHoldings, baseCurrencyHoldings.getAssets());

    System.out.println("\nFactor MCTR:\n");
    for (Map.Entry<String, Double> e : fmctr.entrySet()) {
      System.out.println(e.getKey() + ':' + e.getValue());
    }

    // Active weights are worked out from the raw portfolio and benchmark, so the same prices,
    // rates and base currency are passed in again.
    Map<Asset, Double> percentActiveWeights = Analytics.computeActiveWeightInPercent(folio, benchmark, prices, exchangeRates, base);
    System.out.println("Asset Percent Active Weights: \n");
    for (Map.Entry<Asset, Double> e : percentActiveWeights.entrySet()) {
      System.out.println(e.getKey().getSymbol() + ":" + e.getValue());
    }
  }
}
