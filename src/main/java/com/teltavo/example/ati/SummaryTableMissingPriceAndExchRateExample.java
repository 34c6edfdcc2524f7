package com.teltavo.example.ati;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.MissingExchangeRateEvaluationException;
import com.teltavo.ati.table.SummaryAnalyticColumn;
import com.teltavo.ati.table.SummaryTable;
import com.teltavo.ati.table.SummaryTableConfiguration;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * This example illustrates creating a Summary Table when some asset local prices are missing.
 * 
 * The summary table will display a two row table (header and value)
 * including the columns specified by the user, followed by the evaluation exceptions.
 */
public class SummaryTableMissingPriceAndExchRateExample
{
  public static void main(String[] args)
  {
    IDataController controller = SampleDataController.getInstance();           
    // "messedUpPrices" replaces "price" as the price attribute; everything else matches the other
    // summary examples.
    AnalyticsContext context = new AnalyticsContext(controller,
                                                    SampleDataController.DATE,
                                                    "USD",
                                                    "messedUpPrices", // some local prices are messed up
                                                    "exchangeRates",
                                                    "desc");
    
    List<SummaryAnalyticColumn> columns = Lists.newArrayList();
    
    //This row will have a good value since all assets in pf7 have ticker and local price
    PortfolioHoldings pfh7 = new PortfolioHoldings("pf7");
    SummaryDoubleAnalytic pf7value = new TotalValueAnalytic(pfh7);
    SummaryAnalyticColumn pf7valueCol = new SummaryAnalyticColumn("pf7 value", pf7value);
    columns.add(pf7valueCol);
    
    //This row will have a bad value since some assets in pf8 are missing local price
    PortfolioHoldings pfh8 = new PortfolioHoldings("pf8");
    // This is the column that produces evaluation exceptions, as described in the class comment.
    SummaryDoubleAnalytic pf8value = new TotalValueAnalytic(pfh8);
    SummaryAnalyticColumn pf8valueCol = new SummaryAnalyticColumn("pf8 value", pf8value);
    columns.add(pf8valueCol);
    
    //Define the table setup.
    SummaryTableConfiguration config = new SummaryTableConfiguration(columns);

    //Build the table
    SummaryTable table = TableFactory.createSummaryTable(config, context);
    
    //Show the contents of the table in a row that maps to the column headers
    AbstractExample.printSummaryRow(table.getHeaderRow());
    // Printing the row and then reading exceptions from the table shows that a bad column still
    // leaves the rest of the table available.
    AbstractExample.printSummaryRow(table.getRow());

    //Print the exceptions, with convenient option to grab details
    for (RuntimeException e : table.getExceptions())
    {
      // The cast requires every collected exception to be an EvaluationException; any other type
      // would throw ClassCastException here.
      EvaluationException ee = (EvaluationException)e;
      // getColumn may be null, in which case the column suffix is left off.
      System.out.println("Exception: " + ee.getMessage() + (ee.getColumn() == null ? "":" [column '" + ee.getColumn().getName() + "']"));
      if (ee instanceof MissingExchangeRateEvaluationException)
      {
        // Only this subtype carries the underlying currency conversion exception, so its message
        // is printed on an extra indented line.
        MissingExchangeRateEvaluationException xee = (MissingExchangeRateEvaluationException)ee;
        System.out.println("   " + xee.getCurrencyConversionException().getMessage());
      }
    }
  }

}
