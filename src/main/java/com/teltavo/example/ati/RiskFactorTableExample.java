package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
import com.teltavo.ati.analytics.riskfactor.FactorAttributeValueAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorExposureAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorMCTRAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorValueAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVolatilityAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.RiskFactorTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationUtils;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This example illustrates creating a Risk Factor Table.
 *
 * The table uses the risk model "TestModel" and the portfolio "pf3".
 * The table will show the factor risk metrics for each leaf node of the classification scheme.
 */
public class RiskFactorTableExample
{
  /**
   * Builds a factor table for pf3 on TestModel and prints one row per leaf of
   * TestModelClassificationScheme.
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
    //The portfolio
    PortfolioHoldings pfh3 = new PortfolioHoldings("pf3"); 
    
    //The risk model to be used in the table
    FactorRiskModelLookup frm = new FactorRiskModelLookup("TestModel");
    
    //The factor returns from a classification in the Model Data
    ClassificationSchemeAnalytic factorReturnScheme = new ClassificationSchemeLookup("TestModelFactorReturns");

    //Build the columns of risk metrics to display in the table.
    //Notes:
    // - the factor return value analytic extracts each factor's return from the specified Classification data.
    // - the factor attribute value analytic extracts each factor's return from the specified Factor Attribute data.
    List<RiskFactorColumn> columns = Lists.newArrayList();
    // Reads each factor's return from the TestModelFactorReturns classification data.
    columns.add(new RiskFactorColumn("factor return (scheme)", new RiskFactorValueAnalytic(factorReturnScheme)));
    // Reads the return again from the "factor returns" factor attribute, so the two sources can be
    // compared side by side.
    columns.add(new RiskFactorColumn("factor return (attr)",   new FactorAttributeValueAnalytic("factor returns")));
    columns.add(new RiskFactorColumn("factor volatility",      new RiskFactorVolatilityAnalytic(frm)));
    // This column takes only the holdings; the risk model reaches the table through the
    // configuration below.
    columns.add(new RiskFactorColumn("factor mctr",            new RiskFactorMCTRAnalytic(pfh3)));
    // The raw exposure is passed through a scale analytic together with pf3's total value, so this
    // column also depends on the context's price and exchange-rate attributes.
    columns.add(new RiskFactorColumn("factor exp",             new RiskFactorScaleAnalytic(new RiskFactorExposureAnalytic(pfh3), new TotalValueAnalytic(pfh3))));

    //Use the scheme named "TestModelClassificationScheme" to define the rows of the table.
    ClassificationSchemeAnalytic scheme = new ClassificationSchemeLookup("TestModelClassificationScheme");
    
    //Define the table setup
    RiskFactorTableConfiguration config = new RiskFactorTableConfiguration(frm, columns, scheme);

    //Build the table
    RiskFactorTable table = TableFactory.createRiskFactorTable(config, context);

    //Show the contents of the table, one row per leaf node of the scheme.
    System.out.print("Factor|Desc");
    // The header continues the "Factor|Desc" line printed just above.
    AbstractExample.printSummaryRow(table.getHeaderRow());

    // Only leaf nodes get rows, so intermediate group nodes of the scheme never appear in the
    // output.
    for (ClassificationNode node : ClassificationUtils.getAllLeafNodes(table.getRiskDecompositionScheme()))
    {
      // Rows come back in the order getAllLeafNodes returns the leaves.
      AbstractExample.printAggregateRow(table.getRow(node));
    }
  }

}
