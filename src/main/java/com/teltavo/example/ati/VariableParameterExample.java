package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;

import java.util.Map;
import java.util.Set;

/**
 * Shows context variables and parameters in use.
 */

public final class VariableParameterExample extends AbstractExample {
    /**
     * The class holds only the static main entry point, so it is never instantiated.
     */
    private VariableParameterExample() {}
    
    /**
     * Computes active holdings of "pf3" against the "largeCap" benchmark twice. The first pass
     * uses concrete analytics. The second builds the same chain with ${portfolio} and ${benchmark}
     * placeholders, stores it as a context variable and fills the placeholders by setting
     * parameters.
     */
    public static void main(String[] args) {

        IDataController dataController = SampleDataController.getInstance();

        //
        // Create an analytics context and retrieve the universe of securities.
        //
        AnalyticsContext context = new AnalyticsContext(dataController, SampleDataController.DATE, "USD", "price",
                "exchangeRates", "desc");

        // Every evaluation below goes through this one wrapper around the analytics context.
        final EvaluationContext eval = new EvaluationContext(context);
        
        AssetAnalytic<?> universe = defineAssetUniverse();
        
        // Only the key set of the result is kept. It limits both active holdings printouts to
        // these assets.
        Set<Asset> assets = eval.evaluate(universe, null).keySet();
        
        //
        // Create a portfolio.
        //
        PortfolioHoldings pfh3 = new PortfolioHoldings("pf3");
        
        //
        // Here we calculate the portfolio total value.
        //
        SummaryDoubleAnalytic pf3value = new TotalValueAnalytic(pfh3);
              
        System.out.println("pf value=" + pf3value.evaluate(eval, null));
        
        //
        // Here we save the portfolio analytic in the context variable named pf.
        //
        context.setVariable("pf", pfh3);
        
        //
        // Calculate total value of the large capitalization asset attribute.
        // We use this benchmark to calculate active holdings.
        //
        AssetDoubleAnalytic bm = new DoubleAttributeLookup("largeCap");
        
        // Summing the benchmark attribute gives the benchmark total value, which is the divisor of
        // the scaling ratio.
        SummaryDoubleAnalytic bmVal = new TotalValueAnalytic(bm);
        
        System.out.println("bm value=" + eval.evaluate(bmVal, null));
        
        //
        // For portfolio 3 we calculate the ratio of portfolio value to benchmark value.
        // We pass this ratio as a scaling factor to the benchmark.
        //
        SummaryDoubleAnalytic bmPf3Ratio = new DoubleOperator(pf3value, bmVal, "/");
        
        // For example, a portfolio value of 1,000,000 and a benchmark value of 4,000,000 give a
        // ratio of 0.25.
        System.out.println("pf/bm ratio=" + eval.evaluate(bmPf3Ratio, null));
                
        //
        // We scale the benchmark to portfolio size in order to compute active holdings 
        // for portfolio 3.
        //
        AssetDoubleAnalytic adjBm = new AssetScaleAnalytic(bm, bmPf3Ratio, true);
        
        // Scaling every benchmark value by the ratio makes this total match the portfolio value.
        // For example, 4,000,000 * 0.25 = 1,000,000.
        SummaryDoubleAnalytic adjBmVal = new TotalValueAnalytic(adjBm);
        
        System.out.println("adj bm value=" + eval.evaluate(adjBmVal, null));
        
        System.out.println();

        //
        // Here we calculate active holdings.
        //
        AssetDoubleAnalytic activeHold = new AssetActiveHoldingsAnalytic(pfh3, adjBm);
        
        System.out.println("active holdings:");
        
        for(Map.Entry<Asset, Double> entry : eval.evaluate(activeHold, assets).entrySet()) {
            System.out.println(" " + entry.getKey().getSymbol() + ":" + entry.getValue());
        }
        
        System.out.println();
        
        //
        // In this part we define active holdings using context variables.
        //
        activeHold = new AssetActiveHoldingsAnalytic((AssetDoubleAnalytic)context.getVariable("pf"),
                                                     new AssetScaleAnalytic(new DoubleAttributeLookup("${benchmark}"), 
                                                                            new DoubleOperator(new TotalValueAnalytic(new PortfolioHoldings("${portfolio}")), 
                                                                                               new TotalValueAnalytic(new DoubleAttributeLookup("${benchmark}")), "/"), true));
        
        //
        // Save it in the context for later use.
        //
        context.setVariable("activeholdings", activeHold);

        //
        // Get it from the context.
        //
        activeHold = (AssetDoubleAnalytic)context.getVariable("activeholdings");
        
        //
        // Assign portfolio.
        //
        context.setParameter("portfolio", "pf3");
        
        //
        // Assign benchmark.
        //
        context.setParameter("benchmark", "largeCap");

        System.out.println("active holdings:");
        
        // Both parameters must already be set here, because the stored analytic still holds the
        // ${portfolio} and ${benchmark} placeholders.
        for(Map.Entry<Asset, Double> entry : eval.evaluate(activeHold, assets).entrySet()) {
            System.out.println(" " + entry.getKey().getSymbol() + ":" + entry.getValue());
        }       
    }
}
