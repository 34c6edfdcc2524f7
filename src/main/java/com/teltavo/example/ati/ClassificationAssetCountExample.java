/*
 * Evaluates a long/short portfolio's holdings, prints them along with two summary values, then
 * aggregates three derived per-asset analytics over the MarketCapBuckets classification with a
 * linear aggregator. The derived analytics start from all holdings, from holdings below zero and
 * from holdings above zero. Each is passed as both arguments of AssetScaleValuesAnalytic, and the
 * results are printed per first-level node and for the root under "Asset Count" labels. One static
 * evaluation context, created at class load from the sample data controller, serves every
 * evaluation, and the classification is fetched once for the same sample date.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.aggregator.Aggregator;
import com.teltavo.ati.aggregator.LinearAggregator;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AbstractAssetValueSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueGreaterThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueLessThanSelectionAnalytic;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;

import java.util.Map;

/**
 * This class demonstrates the use of the linear aggregator.
 */
public final class ClassificationAssetCountExample
{
   /**
    * Passed to PortfolioHoldings and echoed in the first printed heading.
    */
   private static final String PORTFOLIO_ID = "longShortHoldings";

   /**
    * Declared before EVALUATION_CONTEXT because static fields initialize in order and the context
    * reads this field.
    */
   private static final IDataController DATA = SampleDataController.getInstance();
   
   private static final EvaluationContext EVALUATION_CONTEXT = new EvaluationContext(new AnalyticsContext(DATA, SampleDataController.DATE,
                                                               "USD", "price", "exchangeRates", "desc"));

   // Prevent instantiation.
   private ClassificationAssetCountExample()
   {
   }

   public static void main( String[] args )
   {
      // Create the long/short holdings analytic. This will serve as the basis for the other analytics.
      AssetDoubleAnalytic portfolioLS = new PortfolioHoldings(PORTFOLIO_ID);

      // For the sake of this example print out the values of the holdings.
      System.out.println("\n  Portfolio[" + PORTFOLIO_ID + "] Holdings($):");
      printAnalyticResult(portfolioLS);

      System.out.println("\n  Summary Values:");
      SummaryDoubleAnalytic netValue = new TotalValueAnalytic(portfolioLS);
      // Summary analytics are evaluated directly with a null asset argument, rather than through
      // EVALUATION_CONTEXT.evaluate as the per-asset analytics are.
      System.out.println("    Net Value($): " + netValue.evaluate(EVALUATION_CONTEXT, null));

      SummaryDoubleAnalytic weightedNetValue = new WeightedTotalValueAnalytic(portfolioLS, portfolioLS);
      System.out.println("    Weighted Net Value: " + weightedNetValue.evaluate(EVALUATION_CONTEXT, null));

      // Fetched once and shared by all three aggregations; it uses the same date as the context,
      // so the buckets and the holdings refer to the same sample day.
      Classification marketCapClassification = DATA.getClassification("MarketCapBuckets", SampleDataController.DATE);

      // Total asset count aggregation by market cap.
      AssetScaleValuesAnalytic scaledAssetValues = new AssetScaleValuesAnalytic(portfolioLS, portfolioLS);
      System.out.println("\n  Market Cap Total Name Count: ");
      printClassificationResults(scaledAssetValues, marketCapClassification);

      // Aggregate short holdings by market cap.
      AbstractAssetValueSelectionAnalytic shortHoldings =
         new AssetValueLessThanSelectionAnalytic(portfolioLS, new DoubleWrapper(0.0d));
      // The less-than-zero selection fills both inputs, just as portfolioLS did for the total
      // count.
      scaledAssetValues = new AssetScaleValuesAnalytic(shortHoldings, shortHoldings);
      System.out.println("\n  Market Cap Short Name Count: ");
      printClassificationResults(scaledAssetValues, marketCapClassification);

      // Aggregate long holdings by market cap.
      AbstractAssetValueSelectionAnalytic longHoldings =
         new AssetValueGreaterThanSelectionAnalytic(portfolioLS, new DoubleWrapper(0.0d));
      scaledAssetValues = new AssetScaleValuesAnalytic(longHoldings, longHoldings);
      System.out.println("\n  Market Cap Long Name Count: ");
      printClassificationResults(scaledAssetValues, marketCapClassification);
   }

   /**
    * Accumulates the values while printing them; for example, holdings of 100, -40 and 25 give a
    * returned total of 85.
    */
   private static double printAnalyticResult( AssetDoubleAnalytic analytic )
   {
      double total = 0.0d;
      // Unlike printClassificationResults, this evaluates over the controller's full asset set.
      Map<Asset, Double> values = EVALUATION_CONTEXT.evaluate(analytic, DATA.getAssetSet());
      for ( Map.Entry<Asset, Double> entry : values.entrySet() )
      {
         // Auto-unboxing here throws NullPointerException if the map holds a null value.
         total += entry.getValue();
         System.out.println("    " + entry.getKey().getSymbol() + " = " + entry.getValue());
      }
      return total;
   }

   private static void printClassificationResults( AssetDoubleAnalytic analytic, Classification classification )
   {
      // A null asset set is passed, so the assets included are whatever the analytic itself
      // returns.
      Map<Asset, Double> assetValues = EVALUATION_CONTEXT.evaluate(analytic, null);
      // A new aggregator is made on each call, so nothing is carried over between the three
      // printouts.
      Aggregator<Double> agg = new LinearAggregator();
      // The result is keyed by classification node, which is why the lookups below use nodes taken
      // from this same classification.
      Map<ClassificationNode, Double> aggValues = agg.aggregate(EVALUATION_CONTEXT, assetValues, classification);

      // For the sake of demonstration print the results for the nodes at the first tree level.
      for ( ClassificationNode node :
              ClassificationUtils.getAllNodesAtLevel(classification.getClassificationScheme().getLevelName(1), classification) )
      {
         // Map.get returns null for a node with no aggregated entry, so such a bucket prints
         // "null" rather than 0.
         System.out.println("    " + node.getName() + " Asset Count = " + aggValues.get(node));
      }
      // The root's entry serves as the total; it is looked up the same way, so it also prints null
      // when missing.
      System.out.println("    Total Asset Count = " + aggValues.get(classification.getClassificationScheme().getRoot()));
   }
}
