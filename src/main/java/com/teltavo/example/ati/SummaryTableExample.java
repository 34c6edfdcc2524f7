package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetImpliedAlphasAnalytic;
import com.teltavo.ati.analytics.asset.AssetPredictedBetasAnalytic;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.SummaryAnalyticColumn;
import com.teltavo.ati.table.SummaryTable;
import com.teltavo.ati.table.SummaryTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This example illustrates creating a Summary Table.
 * 
 * The summary table will display a two row table (header and value)
 * including the columns specified by the user.
 */
public class SummaryTableExample
{
  /**
   * Builds a one-row summary table of value, alpha, beta and risk metrics for pf3 on TestModel.
   */
  public static void main(String[] args)
  {
    IDataController controller = SampleDataController.getInstance();           
    AnalyticsContext context = new AnalyticsContext(controller,
                                                    SampleDataController.DATE,
                                                    "USD",
                                                    "price",
                                                    "exchangeRates",
                                                    "desc");     

    List<SummaryAnalyticColumn> columns = Lists.newArrayList();
    
    //The value column uses the TotalValueAnalytic.
    PortfolioHoldings pfh3 = new PortfolioHoldings("pf3");
    // pf3value is reused as the implied-alpha reference size and as the denominator of the beta
    // and risk columns.
    SummaryDoubleAnalytic pf3value = new TotalValueAnalytic(pfh3);
    SummaryAnalyticColumn pf3valueCol = new SummaryAnalyticColumn("pf3 value", pf3value);
    columns.add(pf3valueCol);
    
    //Create an additional Analytic to calculate the implied alpha
    FactorRiskModelAnalytic frmAnalytic  = new FactorRiskModelLookup("TestModel");
    // The risk aversion coefficient is 1.3 here, while SimpleSetOperationsExample uses 1.5.
    SummaryDoubleAnalytic aversionAnalytic = new DoubleWrapper(1.3);
    AssetDoubleAnalytic benchmark = new DoubleAttributeLookup("largeCap");
    //Builds an analytic that will calculate the implied alpha for all assets using:
    //- frmAnalytic as the risk model we want to use
    //- benchmark as the market portfolio
    //- aversionAnalytic as the risk aversion coefficient
    //- pf3value as the reference size.
    AssetDoubleAnalytic impliedAlpha = new AssetImpliedAlphasAnalytic(frmAnalytic, benchmark, aversionAnalytic, pf3value);
    //Aggregate the asset implied alphas over the holdings of pf3.
    SummaryAnalytic<Double> pf3ImplAlpha = new WeightedTotalValueAnalytic(pfh3, impliedAlpha);
    // The implied alpha is weighted over pf3's holdings but not divided by the portfolio value,
    // unlike the beta column.
    SummaryAnalyticColumn pf3ImplAlphaCol = new SummaryAnalyticColumn("pf3 impl alpha", pf3ImplAlpha);
    columns.add(pf3ImplAlphaCol);

    //Make a similar aggregate for predicted beta, scaled by the portfolio value
    AssetDoubleAnalytic predBeta = new AssetPredictedBetasAnalytic(frmAnalytic, benchmark);
    // For example, holdings worth 60 and 40 with betas 1.2 and 0.7 give a weighted total of 72 +
    // 28 = 100.
    SummaryDoubleAnalytic pf3PredBeta = new WeightedTotalValueAnalytic(pfh3, predBeta);
    // Dividing by the total value turns the weighted total into an average; in the example above,
    // 100 / 100 = 1.0.
    SummaryAnalytic<Double> pf3PredBetaScaled = new DoubleOperator(pf3PredBeta, pf3value, "/");
    SummaryAnalyticColumn pf3PredBetaCol = new SummaryAnalyticColumn("pf3 pred beta",pf3PredBetaScaled);
    columns.add(pf3PredBetaCol);

    //Now we add some risk metrics, this time these will use operations on aggregate essentially scalars (Summary)
    SummaryDoubleAnalytic pf3TotalVariance = new TotalVarianceAnalytic(frmAnalytic, pfh3);
    // "^" with 0.5 is a square root; a variance of 4.0e8 gives 20000, and with a value of
    // 1,000,000 the result is 0.02.
    SummaryDoubleAnalytic pf3TotalRisk = new DoubleOperator(new DoubleOperator(pf3TotalVariance, new DoubleWrapper(0.5), "^"), pf3value, "/");    
    SummaryAnalyticColumn pf3TotalRiskCol = new SummaryAnalyticColumn("pf3 total risk %", pf3TotalRisk);
    columns.add(pf3TotalRiskCol);
    
    //Show the share of the factor and specific variance in the total portfolio variance
    SummaryAnalyticColumn pf3FactorRiskCol = new SummaryAnalyticColumn("pf3 factor % risk", new DoubleOperator(new FactorVarianceAnalytic(frmAnalytic, pfh3), pf3TotalVariance, "/"));
    // Both shares share pf3TotalVariance as denominator; if factor and specific variance add up to
    // the total, this column and the next sum to 1.
    columns.add(pf3FactorRiskCol);
    SummaryAnalyticColumn pf3SpecificRiskCol = new SummaryAnalyticColumn("pf3 specific % risk", new DoubleOperator(new SpecificVarianceAnalytic(frmAnalytic, pfh3), pf3TotalVariance, "/"));
    columns.add(pf3SpecificRiskCol);
    
    //Define the table setup.
    SummaryTableConfiguration config = new SummaryTableConfiguration(columns);

    //Build the table
    SummaryTable table = TableFactory.createSummaryTable(config, context);
    
    //Show the contents of the table in a row that maps to the column headers
    AbstractExample.printSummaryRow(table.getHeaderRow());   
    // The value row lines up with the header because both come from the same column list, in the
    // order it was added.
    AbstractExample.printSummaryRow(table.getRow());    
  }

}
