package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.AnalyticBuilder;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetImpliedAlphasAnalytic;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.universe.AssetComplementAnalytic;
import com.teltavo.ati.universe.AssetIntersectionAnalytic;
import com.teltavo.ati.universe.AssetUnionAnalytic;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;

import java.util.Set;

/**
 * This example demonstrates how to use {@link AssetAnalytic} implementations 
 * that take two {@link AssetAnalytic}s as input and perform a set operation on 
 * the domain of the two input {@link AssetAnalytic}s.
 * 
 * <p>The {@link AssetUnionAnalytic}, {@link AssetIntersectionAnalytic}, and 
 * {@link AssetComplementAnalytic} support union, intersection, and 
 * complement.  Two {@link AssetAnalytic}s can be built based on portfolio holdings, 
 * {@link DoubleAttributeLookup}s, {@link StringAttributeLookup}s, etc.  Once built, 
 * the {@link AssetAnalytic}s can be passed into the union, intersection, and complement
 * {@link AssetAnalytic}s, which will cause the operation to be resolved and the 
 * resulting asset domain to be returned.
 */
public final class SimpleSetOperationsExample
{
  // Use portfolio pf1 for portfolio and largeCap as the 'benchmark'.
  // We'll take the security identifiers of assets that are in either the portfolio
  // or benchmark.
  private final static String PORTFOLIO_ID = "pf1";
  /**
   * The benchmark is a double attribute lookup, so its assets are those that carry a "largeCap"
   * value.
   */
  private final static String BENCHMARK_ID = "largeCap";

  // We'll use the implied alphas expressed by TestModel.  Consequently, we'll wind up
  // with an intersection of (pf1 U largeCap) and TestModel implied alphas.
  private final static String RISKMODEL_ID = "TestModel";
  
  // No instantiation allowed.
  private SimpleSetOperationsExample() { }

  /**
   * Accepts no command line arguments.
   */
  public static void main(String[] args)
  {
    // Use the sample data controller to retrieve data.
    IDataController data = SampleDataController.getInstance();
    
    // Establish an AnalyticsContext (i.e. the set the current values of global variables).
    AnalyticsContext context = new AnalyticsContext( data, 
                                                     SampleDataController.DATE,
                                                     "USD",
                                                     "price",
                                                     "exchangeRates",
                                                     "desc");    
    // evaluate returns a map keyed by asset; only the key sets are used below.
    EvaluationContext evalContext = new EvaluationContext(context);
    
    // These are the two sets that will be operated on in the example.
    AssetAnalytic<?> portfolio = new PortfolioHoldings(PORTFOLIO_ID);
    AssetAnalytic<?> benchmark = new DoubleAttributeLookup(BENCHMARK_ID);

    // Here's the union of portfolio and large cap.
    AssetAnalytic<?> union = new AssetUnionAnalytic(portfolio, benchmark);
    
    // evaluate() takes an AssetAnalytic and a collection of desired assets.  If you want to 
    // resolve the AssetAnalytic for all assets in the universe, you can pass in
    // DataController.getAssetSet().
    //
    System.out.println("Asset Set1[Portfolio]");
    // The two listing calls pass null as the asset collection, while the set operations below pass
    // data.getAssetSet().
    for (Asset a : evalContext.evaluate(portfolio, null).keySet())
    {
      System.out.println("\tAsset: " + a.getSymbol());
    }
    
    System.out.println("\nAsset Set2[Benchmark]");
    for (Asset a : evalContext.evaluate(benchmark, null).keySet())
    {
      System.out.println("\tAsset: " + a.getSymbol());
    }    
    
    System.out.println("\nUNION Operation:");
    System.out.println("----------------\n");
    // Only membership matters here; the union's values are ignored.
    Set<Asset> unionSet = evalContext.evaluate(union, data.getAssetSet()).keySet();
    for (Asset a : unionSet)
    {
      System.out.println("\tAsset: " + a.getSymbol());
    }
    
    // Now let's compute the complement of the ticker assets and pf1 U largeCap.    
    AssetAnalytic<?> ticker = new StringAttributeLookup("ticker");    
    // A complement is order dependent: ticker comes first and union second, as in the comment
    // above.
    AssetAnalytic<?> complement = new AssetComplementAnalytic(ticker, union);
    Set<Asset> complementSet = evalContext.evaluate(complement, data.getAssetSet()).keySet();
    
   
    System.out.println("\nCOMPLEMENT Operation:");
    System.out.println("---------------------\n");
    for (Asset a : complementSet)
    {
      System.out.println(" Asset in COMPLEMENT: " + a.getSymbol());
    }

    // Now add a new wrinkle to the mix by using the asset's implied alphas,
    // built from the risk model and the benchmark with a reference size of 1.0
    // and an aversion coefficient of 1.5.
    //
    FactorRiskModelAnalytic frmAnalytic  = new FactorRiskModelLookup(RISKMODEL_ID);
    // The scalars are set by name and the model and benchmark by position 0 and 1;
    // SummaryTableExample passes the same inputs to the constructor in the order model, benchmark,
    // aversion, size.
    AnalyticBuilder builder = AssetImpliedAlphasAnalytic.CATALOG_ITEM.builder();
    // The reference size is fixed at 1.0 here, while SummaryTableExample uses pf3's total value.
    builder.setParameter("referenceSize", new DoubleWrapper(1.0));
    builder.setParameter("aversionCoefficient", new DoubleWrapper(1.5));
    builder.setParameter(0, frmAnalytic);
    builder.setParameter(1, benchmark);
    
    // Retrieve the analytic.
    @SuppressWarnings("unchecked")
    AssetAnalytic<Double> impliedAlphas = (AssetAnalytic<Double>) builder.build();
    
    // Now intersect pf1 U largeCap with the implied alphas.  What we'll wind up
    // with is an asset population where the implied alphas are not null.
    //
    AssetAnalytic<?> intersection = new AssetIntersectionAnalytic(union, impliedAlphas);
    // Per the comment above, the intersection keeps union assets whose implied alpha is not null.
    Set<Asset> intersectionSet = evalContext.evaluate(intersection, data.getAssetSet()).keySet();
    System.out.println("\nINTERSECTION Operation:");
    System.out.println("---------------------\n");
    for (Asset a : intersectionSet)
    {
      System.out.println(" Asset in INTERSECTION: " + a.getSymbol());
    }
  }
}
