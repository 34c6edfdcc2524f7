/*
 * Prints a sample portfolio's holdings four times, once under each printed heading, with the
 * holdings wrapped in a different selection analytic each time: a named symbol set, a value equal
 * to 320, a value above 200 and a value below 500. main builds one holdings analytic and wraps it
 * in each filter in turn. printHoldings evaluates that filter through the shared class-level
 * context over the full asset set and prints one line per returned asset.
 */
package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetRetentionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueEqualSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueGreaterThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueLessThanSelectionAnalytic;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.universe.NamedAssetUniverse;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * This class demonstrates the use of TELTAVO ATI selection analytics.
 */
public final class AssetSelectionExample
{
   /**
    * Static fields initialize in textual order, so this must stay above EVALUATION_CONTEXT and
    * ASSETS; both read it while the class loads.
    */
   private  static final IDataController DATA = SampleDataController.getInstance();
   
   /**
    * Built once and reused by every printHoldings call, so all four listings are evaluated with
    * the same date and settings.
    */
   private static final EvaluationContext EVALUATION_CONTEXT = new EvaluationContext(new AnalyticsContext(DATA, SampleDataController.DATE,
                                                               "USD", "price", "exchangeRates", "desc"));
   
   /** The set of assets in our example. */
   private static final Set<Asset> ASSETS = DATA.getAssetSet();

   // Prevent instantiation.
   private AssetSelectionExample()
   {
   }

   public static void main( String[] args )
   {
      // Create the portfolio analytic. This will serve as the basis for the other filter analytics.
      AssetDoubleAnalytic portfolio = new PortfolioHoldings("ResolvedCompositeAccount");

      System.out.println("\n Filtered Assets with Symbol = A1 & Symbol = A5:");
      System.out.println(" -----------------------------------------------");
      
      // This set becomes the NamedAssetUniverse handed to the retention analytic; the heading
      // above names A1 and A5, so the two must change together.
      final Collection<String> assetsToKeep = Sets.newHashSet("A1", "A5");
      AssetDoubleAnalytic filterIn = new AssetRetentionAnalytic(portfolio, new NamedAssetUniverse(assetsToKeep));
      printHoldings(filterIn);
      
      System.out.println("\n\n Filtered Assets with value = exactly 320: ");
      System.out.println(" -----------------------------------------");
      
      double selectionValue = 320;
      // selectionValue is a primitive, so each DoubleWrapper gets the number as it stands here;
      // reassigning it to 200 and then 500 later leaves filters already built unchanged.
      filterIn = new AssetValueEqualSelectionAnalytic(portfolio, new DoubleWrapper(selectionValue));
      printHoldings(filterIn);
      
      System.out.println("\n\n Filtered Assets with value > 200:");
      System.out.println(" ----------------------------------");
      
      selectionValue = 200;
      // The same portfolio analytic is wrapped again rather than the previous filter, so each
      // listing starts from the unfiltered holdings.
      filterIn = new AssetValueGreaterThanSelectionAnalytic(portfolio, new DoubleWrapper(selectionValue));
      printHoldings(filterIn);
      
      System.out.println("\n\n Filtered Assets with value < 500:");
      System.out.println(" ---------------------------------");
      
      selectionValue = 500;
      filterIn = new AssetValueLessThanSelectionAnalytic(portfolio, new DoubleWrapper(selectionValue));
      printHoldings(filterIn);
   }
   
   private static void printHoldings(AssetDoubleAnalytic filter)
   {
      // One evaluation per call; each entry's key supplies the printed symbol and its value the
      // number shown.
      for ( Map.Entry<Asset, Double> entry : EVALUATION_CONTEXT.evaluate(filter, ASSETS).entrySet() )
      {
         System.out.println("   Asset[" + entry.getKey().getSymbol() + "] = " + entry.getValue());
      }
   }
}
