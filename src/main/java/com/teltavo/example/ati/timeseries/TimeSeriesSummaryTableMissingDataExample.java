/*
 * Evaluates a daily summary table for "market.SharePortfolio" over two weeks of May 2011, using
 * data loaded from a single flat file, and prints each period's row and the errors for any data
 * that could not be found. main configures the file loader and gets its data controller, then
 * builds four columns: total value, and total, specific and factor risk, each risk being the
 * square root of a variance from the risk model divided by the portfolio's reference value.
 * TableFactory evaluates the table, and the rows are printed sorted by period start.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesEvaluationException;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.SingleFileDataLoader;
import com.teltavo.datacontroller.SingleFlatFileImportParameters;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

 public class TimeSeriesSummaryTableMissingDataExample
 {
   static final String PORTFOLIO = "market.SharePortfolio";
   static final String RISK_MODEL = "AXNA";
 
   public static void main(String[] args) throws IOException
   {
     // The loader reads data.txt under src/test/resources/, a path taken relative to the working
     // directory, with USD as base currency and the risk model id that the risk analytics below
     // look up.
     SingleFlatFileImportParameters ffip = new SingleFlatFileImportParameters();
     
     ffip.setBaseCurrency("USD");
     ffip.setBasepath("src/test/resources/");
     ffip.setSingleFileName("data.txt");
     ffip.setRiskModelId("AXNA");
     
     SingleFileDataLoader loader = new SingleFileDataLoader(ffip);
 
     IDataController dataController = loader.getDataController();
 
     TimeSeriesContext context = new TimeSeriesContext(dataController, "USD", "market.Price", "Exchange Rate", "Description");
 
     List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
 
     PortfolioHoldings pf = new PortfolioHoldings("market.SharePortfolio");
     SummaryDoubleAnalytic pf3value = new TotalValueAnalytic(pf);
     TSSummaryAnalyticColumn<Double> pf3valueCol = new TSSummaryAnalyticColumn("total value", pf3value);
     columns.add(pf3valueCol);
 
     FactorRiskModelAnalytic frmAnalytic = new FactorRiskModelLookup("AXNA");
     SummaryDoubleAnalytic pf3ref = new PortfolioReferenceValue(new PortfolioLookup("market.SharePortfolio"));
     SummaryDoubleAnalytic pfTotalVariance = new TotalVarianceAnalytic(frmAnalytic, pf);
     // A variance of 400 gives 400 ^ 0.5 = 20, and 20 / 1,000 = 0.02 of the reference value.
     SummaryDoubleAnalytic pfTotalRisk = new DoubleOperator(new DoubleOperator(pfTotalVariance, new DoubleWrapper(0.5D), "^"), pf3ref, "/");
     TSSummaryAnalyticColumn<Double> pf3TotalRiskCol = new TSSummaryAnalyticColumn("total risk %", pfTotalRisk);
     columns.add(pf3TotalRiskCol);
 
     SummaryDoubleAnalytic pfSpecificVariance = new SpecificVarianceAnalytic(frmAnalytic, pf);
     SummaryDoubleAnalytic pfSpecificRisk = new DoubleOperator(new DoubleOperator(pfSpecificVariance, new DoubleWrapper(0.5D), "^"), pf3ref, "/");
     TSSummaryAnalyticColumn<Double> pf3SpecificRiskCol = new TSSummaryAnalyticColumn("specific risk %", pfSpecificRisk);
     columns.add(pf3SpecificRiskCol);
 
     SummaryDoubleAnalytic pfFactorVariance = new FactorVarianceAnalytic(frmAnalytic, pf);
     SummaryDoubleAnalytic pfFactorRisk = new DoubleOperator(new DoubleOperator(pfFactorVariance, new DoubleWrapper(0.5D), "^"), pf3ref, "/");
     TSSummaryAnalyticColumn<Double> pf3FactorRiskCol = new TSSummaryAnalyticColumn("factor risk %", pfFactorRisk);
     columns.add(pf3FactorRiskCol);
 
     TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
 
     ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
 
     // Both dates fall in the span the flat file is expected to cover; periods lacking data show
     // up in the exception list, not as a failed run.
     tsp.setStartDate(new LocalDate("2011-05-16"));
     tsp.setEndDate(new LocalDate("2011-05-27"));
     tsp.setTradingDayElementId("AXNA");
     tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
 
     // table stays null when creation throws TimeSeriesException; the stack trace is printed and
     // main returns without output.
     TimeSeriesSummaryTable table = null;
     try
     {
       table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, true);
     }
     catch (TimeSeriesException e)
     {
       e.printStackTrace();
     }
     if (table == null) {
       return;
     }
 
     System.out.print("Period");
     AbstractExample.printSummaryRow(table.getHeaderRow());
 
     // Copying the keys into a list allows sorting by period start without touching the table's
     // key collection.
     List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
     Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
 
     for (TimeSeriesRowKey<Object> key : keys)
     {
       Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);
       int cols = row.getColumnCount();
 
       // Each row is labelled with the trading day before its period, followed by its values
       // separated by "|".
       System.out.print(key.getKeyPeriod().getPreviousTradingDay().toString());
       for (int i = 0; i < cols; i++)
       {
         System.out.print("|" + row.getValue(i));
       }
       System.out.println();
     }
 
     for (RuntimeException ex : table.getExceptions()) {
       // The cast requires that every exception the table collects is a
       // TimeSeriesEvaluationException; only the message of the wrapped evaluation error is
       // printed.
       TimeSeriesEvaluationException tsex = (TimeSeriesEvaluationException)ex;
       System.out.println("Exception: " + tsex.getEvalEx().getMessage());
     }
   }
 }
