/*
 * Walks through holdings analytics on sample data. Each step builds an analytic, evaluates it
 * through one shared evaluation context over the controller's full asset set, and prints the
 * per-asset values. Summary analytics reduce holdings to single numbers. Holdings are then
 * narrowed to, or stripped of, a "Cash" asset. Finally a weight-based portfolio is rescaled to a
 * fixed currency size and divided by prices to get share counts.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.filtering.AssetRemovalAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetRetentionAnalytic;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.AttributeFilteredHoldings;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;

/**
 * Portfolio analytic examples
 */
public final class PortfolioHoldingsExample {

    /**
     * Portfolio whose holdings are filtered for the "Cash" asset below.
     */
    private static final String CASH_PORTFOLIO_ID = "CompositeAccount";
    private static final String PORTFOLIO_ID = "pf1";
    private static final String WEIGHT_PORTFOLIO_ID = "pf4";

    /**
     * Price group used only for the weights-to-shares step; it differs from the "price" group
     * given to the shared context.
     */
    private static final String PRICE_GROUP = "nonTrivialPrices";

    private static final IDataController DATA = SampleDataController.getInstance();

    /**
     * Static fields initialize in textual order, so DATA must stay declared above this line or the
     * context would receive null.
     */
    private static final EvaluationContext EVALUATION_CONTEXT = new EvaluationContext(new AnalyticsContext(DATA,
            SampleDataController.DATE, "USD", "price",
            "exchangeRates", "desc"));

    private PortfolioHoldingsExample() { }

    /**
     * Prints basic AssetAnalytic objects based on carrying value information in broker files.
     *
     * Holdings may be defined in terms of:
     * [#] numbers of shares
     * [%] relative weight
     * [$] currency value
     *
     * @param args command argument line
     */
    public static void main(String args[]) {

        /*
         * Carrying Values ($)
         */
        AssetDoubleAnalytic portfolio = new PortfolioHoldings(PORTFOLIO_ID);
        System.out.println("\n  Portfolio[" + PORTFOLIO_ID + "] Holdings($):");
        printAnalyticResult(portfolio);

        /*
         * Summary Values
         */
        System.out.println("\n  Summary Values:");
        SummaryDoubleAnalytic netValue = new TotalValueAnalytic(portfolio);
        // The summary is evaluated directly against the shared context, with null passed as the
        // second argument.
        System.out.println("    Net Value($): " + netValue.evaluate(EVALUATION_CONTEXT, null));

        // Uses the holdings both as values and as weights.
        SummaryDoubleAnalytic weightedNetValue = new WeightedTotalValueAnalytic(portfolio, portfolio);
        System.out.println("    Weighted Net Value: " + weightedNetValue.evaluate(EVALUATION_CONTEXT, null));

        /*
         * Scaling holdings asset by asset.
         */
        System.out.println("\n  Scaled Values:");
        AssetScaleValuesAnalytic scaledAssetValues = new AssetScaleValuesAnalytic(portfolio, portfolio);
        // The returned total is the sum of whatever per-asset values the scaled analytic yields.
        double totalValue = printAnalyticResult(scaledAssetValues);
        System.out.println("    TOTAL: " + totalValue);

        /*
         * Long/Short PortfolioHoldings($)
         */
        AssetDoubleAnalytic longShortPortfolio = new PortfolioHoldings(CASH_PORTFOLIO_ID);
        System.out.println("\n  Portfolio[" + CASH_PORTFOLIO_ID + "] Holdings($):");
        printAnalyticResult(longShortPortfolio);

        /*
         *  Cash Position
         */
        Map<String, Double> cashHolding = Maps.newHashMap();
        // The same "Cash" name drives the retention and removal universes below, which is why
        // those filters select the same asset.
        cashHolding.put("Cash", 1.0);
        SpecificHoldings cashAdHoc = new SpecificHoldings(cashHolding);

        System.out.println("\n  Cash in Portfolio($):");
        // cash being only constituent filter using holdings.
        AttributeFilteredHoldings cashInPortfolio = new AttributeFilteredHoldings(longShortPortfolio, cashAdHoc);
        printAnalyticResult(cashInPortfolio);

        /*
         * We could do an equivalent operation using an asset set filter generated from sequence of asset symbol names.
         */
        System.out.println("\n  Alternate Cash in Portfolio($):");
        AssetDoubleAnalytic filter = new AssetRetentionAnalytic(longShortPortfolio,
                new NamedAssetUniverse(Sets.newHashSet("Cash")));
        printAnalyticResult(filter);

        /*
         * Removal of assets named "Cash".
         */
        System.out.println("\n  Non Cash Assets in Portfolio($):");
        // Removal keeps every holding except those in the named universe, the opposite of the
        // retention filter above.
        filter = new AssetRemovalAnalytic(longShortPortfolio,
                new NamedAssetUniverse(Sets.newHashSet("Cash")));
        printAnalyticResult(filter);
        /*
         * Conversion from weight-based definitions to share-based definitions
         */
        System.out.println("\n  Weights-To-Shares Conversion: ");
        System.out.println("  -----------------------------");
        // Weight-based PortfolioHoldings(%)
        AssetDoubleAnalytic weightPortfolio = new PortfolioHoldings(WEIGHT_PORTFOLIO_ID);
        System.out.println("\n  Weight-based Portfolio(%):");
        printAnalyticResult(weightPortfolio);


        // Target size of the currency portfolio.
        double referenceSize = 1E6;
        double netWeight = new TotalValueAnalytic(weightPortfolio).evaluate(EVALUATION_CONTEXT, null);
        // Factor = net weight / reference size; for weights totalling 100 this is 1E-4. The scale
        // analytics divide by their scale, as the printed identity Holding = Shares * Price relies
        // on, so a weight of 25 becomes 25 / 1E-4 = 250,000.
        SummaryDoubleAnalytic scalingFactor = new DoubleWrapper(netWeight / referenceSize);
        AssetDoubleAnalytic currencyPortfolio = new AssetScaleAnalytic(weightPortfolio, scalingFactor);

        AssetDoubleAnalytic priceGroup = new AttributeLookupAsBaseCurrencyAssetDouble(PRICE_GROUP);
        // Dividing each currency holding by its base-currency price gives shares, e.g. 250,000 at
        // a price of 50 is 5,000 shares.
        AssetDoubleAnalytic sharesPortfolio = new AssetScaleValuesAnalytic(currencyPortfolio, priceGroup);
        System.out.println("\n  Currency Holding($)      =   Shares * Price ");
        compareAnalyticResults(currencyPortfolio, sharesPortfolio, priceGroup);

        // Because every weight is divided by the same factor, this total comes back to the
        // reference size, 1E6.
        totalValue = new TotalValueAnalytic(currencyPortfolio).evaluate(EVALUATION_CONTEXT, null);
        System.out.println("\n  Currency Portfolio TOTAL($): " + totalValue);
    }

    /**
     * Evaluates and prints an audit trail of an analytic
     *
     * @param analytic the analytic to evaluate
     * @return the sum of the resulting value of the analytic over the range of Assets.
     */
    private static double printAnalyticResult(AssetDoubleAnalytic analytic) {
        double total = 0.0;
        // Evaluation covers every asset in the controller; the returned map decides which assets
        // are printed and summed.
        Map<Asset, Double> values = EVALUATION_CONTEXT.evaluate(analytic, DATA.getAssetSet());
        for (Map.Entry<Asset, Double> entry : values.entrySet()) {
            total += entry.getValue().doubleValue();
            System.out.println("    " + entry.getKey().getSymbol() + " = " + entry.getValue());
        }
        return total;
    }

    /**
     * Prints one line per asset in a1's result, showing a1's value equal to a2's value times a3's
     * value, with a2 and a3 looked up by the same asset.
     */
    private static void compareAnalyticResults(AssetDoubleAnalytic a1, AssetDoubleAnalytic a2, AssetDoubleAnalytic a3) {
        Map<Asset, Double> v1 = EVALUATION_CONTEXT.evaluate(a1, DATA.getAssetSet());
        Map<Asset, Double> v2 = EVALUATION_CONTEXT.evaluate(a2, DATA.getAssetSet());
        Map<Asset, Double> v3 = EVALUATION_CONTEXT.evaluate(a3, DATA.getAssetSet());
        for (Map.Entry<Asset, Double> entry : v1.entrySet()) {
            Asset asset = entry.getKey();
            System.out.println(String.format("     %s_Holding[%8.2f] = %8.2f * %4.2f", asset.getSymbol(), entry.getValue(), v2
                    .get(asset), v3.get(asset)));
        }
    }

}
