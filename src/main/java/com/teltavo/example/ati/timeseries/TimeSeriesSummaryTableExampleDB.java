/*
 * Builds and prints a daily time-series summary table for the "Portfolio Example" portfolio,
 * reading its data through a PostgreSQL-backed data controller. main builds a list of summary
 * columns, each pairing a header label with an analytic: value, returns, risk split into total,
 * realized, specific and factor parts, predicted betas, benchmark risk, asset counts, cash, and
 * long and short values. It then sets daily dates for June 2009 on the risk model's trading
 * calendar and has TableFactory evaluate every column for each period. printTable writes the rows
 * as pipe-separated text in period order, followed by any exceptions the table collected during
 * evaluation.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.ShortAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.ShortAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesEvaluationException;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.LeadingStandardDeviationAccumulator;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

public class TimeSeriesSummaryTableExampleDB
{
  private static final String RISK_MODEL = "US2TeltavoMH";
  private static final String BENCHMARK = "market.Sample Benchmark";
  
  /**
   * Each column is only added to the list; nothing is evaluated until TableFactory builds the
   * table, so a new column needs just a label, an analytic and a columns.add call here.
   */
  public static void main(String[] args)
    throws TimeSeriesException
  {
    IDataController dataController = getDataController();
    TimeSeriesContext context = new TimeSeriesContext(dataController, "USD", "market.Price", "Exchange Rate", "market.Description");
    String folio = "Portfolio Example";
    
    // The context parameter carries the same portfolio name as folio, so the two must be changed
    // together.
    context.setParameter("portfolioId", "Portfolio Example");
    List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
    PortfolioHoldings pf = new PortfolioHoldings(folio);
    
    SummaryDoubleAnalytic pf3value = new TotalValueAnalytic(pf);
    TSSummaryAnalyticColumn<Double> pf3valueCol = new TSSummaryAnalyticColumn("total value", pf3value);
    columns.add(pf3valueCol);
    
    
    // ret2 is shared by the return, active-return, bmk-return and realized-risk columns; they
    // differ only in the holdings it is weighted over: the portfolio, the active holdings against
    // the benchmark, and the benchmark scaled to the portfolio.
    AssetDoubleAnalytic ret2 = new AssetBaseCurrencyReturn();
    
    TSSummaryAnalyticColumn<Double> pf3ReturnCol = 
      new TSSummaryAnalyticColumn("return", 
      new WeightedTotalValueAnalytic(pf, ret2));
    columns.add(pf3ReturnCol);
    
    TSSummaryAnalyticColumn<Double> pf3ActiveReturnCol = 
      new TSSummaryAnalyticColumn("active-return", 
      new WeightedTotalValueAnalytic(AnalyticsUtils.getActiveHoldings(folio, "market.Sample Benchmark"), ret2));
    columns.add(pf3ActiveReturnCol);
    
    TSSummaryAnalyticColumn<Double> pf3BmkReturnCol = 
      new TSSummaryAnalyticColumn("bmk-return", 
      new WeightedTotalValueAnalytic(AnalyticsUtils.getBenchmarkScaledToPortfolio(folio, "market.Sample Benchmark"), ret2));
    columns.add(pf3BmkReturnCol);
    
    // frmAnalytic feeds the total, specific and factor variance analytics below, and pf3ref is the
    // divisor that turns each money risk figure into a fraction of the portfolio's reference
    // value.
    FactorRiskModelAnalytic frmAnalytic = new FactorRiskModelLookup("US2TeltavoMH");
    SummaryDoubleAnalytic pf3ref = new PortfolioReferenceValue(new PortfolioLookup(folio));
    
    SummaryDoubleAnalytic pfTotalVariance = new TotalVarianceAnalytic(frmAnalytic, pf);
    // Risk is the square root of variance over the reference value: a variance of 2,500 gives
    // 2,500 ^ 0.5 = 50, and 50 / 1,000 = 0.05.
    SummaryDoubleAnalytic pfTotalRisk = 
      new DoubleOperator(
      new DoubleOperator(pfTotalVariance, new DoubleWrapper(0.5D), "^"), 
      pf3ref, "/");
    TSSummaryAnalyticColumn<Double> pf3TotalRiskCol = 
      new TSSummaryAnalyticColumn("total risk %", pfTotalRisk);
    columns.add(pf3TotalRiskCol);
    // Each period's weighted return over the reference value is fed to the accumulator; its scale
    // factor sqrt(252), about 15.87, is the usual factor for turning a daily standard deviation
    // into a yearly one.
    TSSummaryAnalyticColumn<Double> pf3RealizedVol = 
      new TSSummaryAnalyticColumn("realized risk %", 
      new DoubleOperator(new WeightedTotalValueAnalytic(pf, ret2), pf3ref, "/"), 
      new LeadingStandardDeviationAccumulator(10, Math.sqrt(252.0D)));
    columns.add(pf3RealizedVol);
    
    SummaryDoubleAnalytic pfSpecificVariance = new SpecificVarianceAnalytic(frmAnalytic, pf);
    // Same square-root-then-divide pattern as total risk, applied to the specific variance.
    SummaryDoubleAnalytic pfSpecificRisk = 
      new DoubleOperator(
      new DoubleOperator(pfSpecificVariance, new DoubleWrapper(0.5D), "^"), 
      pf3ref, "/");
    TSSummaryAnalyticColumn<Double> pf3SpecificRiskCol = 
      new TSSummaryAnalyticColumn("specific risk %", pfSpecificRisk);
    columns.add(pf3SpecificRiskCol);
    
    SummaryDoubleAnalytic pfFactorVariance = new FactorVarianceAnalytic(frmAnalytic, pf);
    // Same pattern again for the factor variance.
    SummaryDoubleAnalytic pfFactorRisk = 
      new DoubleOperator(
      new DoubleOperator(pfFactorVariance, new DoubleWrapper(0.5D), "^"), 
      pf3ref, "/");
    TSSummaryAnalyticColumn<Double> pf3FactorRiskCol = 
      new TSSummaryAnalyticColumn("factor risk %", pfFactorRisk);
    columns.add(pf3FactorRiskCol);
    
    
    columns.add(new TSSummaryAnalyticColumn("portfolio predicted beta", 
      AnalyticsUtils.getSummaryPortfolioPredictedBeta("US2TeltavoMH", folio, "market.Sample Benchmark")));
    columns.add(new TSSummaryAnalyticColumn("active predicted beta", 
      AnalyticsUtils.getSummaryPortfolioActivePredictedBetaWithMarket("US2TeltavoMH", folio, "market.Sample Benchmark", "market.Sample Benchmark")));
    
    System.out.println(AnalyticsUtils.getSummaryPortfolioActivePredictedBetaWithMarket("US2TeltavoMH", folio, "market.Sample Benchmark", "market.Sample Benchmark"));
    // Benchmark beta is the portfolio beta minus the active beta, e.g. 1.10 - 0.15 = 0.95, built
    // from fresh analytics with the same arguments as the two beta columns above.
    SummaryDoubleAnalytic benchmarkBeta = new DoubleOperator(
      AnalyticsUtils.getSummaryPortfolioPredictedBeta("US2TeltavoMH", folio, "market.Sample Benchmark"), 
      AnalyticsUtils.getSummaryPortfolioActivePredictedBetaWithMarket("US2TeltavoMH", folio, "market.Sample Benchmark", "market.Sample Benchmark"), "-");
    columns.add(new TSSummaryAnalyticColumn("benchmark predicted beta", benchmarkBeta));
    
    // Dividing by pf3ref puts benchmark risk in the same units as the other risk columns.
    SummaryDoubleAnalytic benchmarkRisk = 
      new DoubleOperator(AnalyticsUtils.getBenchmarkRiskScaledToPortfolio(folio, "US2TeltavoMH", "market.Sample Benchmark"), pf3ref, "/");
    columns.add(new TSSummaryAnalyticColumn("benchmark risk ", benchmarkRisk));
    columns.add(new TSSummaryAnalyticColumn("long asset count", new LongAssetCountAnalytic(pf)));
    columns.add(new TSSummaryAnalyticColumn("short asset count", new ShortAssetCountAnalytic(pf)));
    columns.add(new TSSummaryAnalyticColumn("total asset count", AnalyticsUtils.getPortfolioTotalAssets(folio)));
    columns.add(new TSSummaryAnalyticColumn("Cash", AnalyticsUtils.getPortfolioCashValue(folio)));
    columns.add(new TSSummaryAnalyticColumn("Long value", new LongAssetValueAnalytic(pf)));
    columns.add(new TSSummaryAnalyticColumn("Short value", new ShortAssetValueAnalytic(pf)));
    
    TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
    // Periods are daily and their trading days come from the risk model's calendar, named by the
    // id and element type set below.
    ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);
    
    tsp.setTradingDayElementId("US2TeltavoMH");
    tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
    tsp.setStartDate(new LocalDate("2009-05-31"));
    tsp.setEndDate(new LocalDate("2009-06-30"));
    tsp.setSamplingFrequency(Frequency.DAILY);
    
    TimeSeriesSummaryTable table = TableFactory.createTimeSeriesSummaryTable(config, context, tsp, false);
    
    printTable(table);
  }
  
  /**
   * Prints the header, then each row labelled by the trading day before its period, with values
   * joined by "|", then every exception the table kept instead of throwing.
   */
  public static void printTable(TimeSeriesSummaryTable table)
  {
    System.out.print("Period");
    AbstractExample.printSummaryRow(table.getHeaderRow());
    
    // The row keys are copied into a list because Collections.sort needs one; this leaves the
    // table's own keys untouched.
    List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(table.getRowKeys());
    Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
    
    for (TimeSeriesRowKey<Object> key : keys)
    {
      Table.Row<TimeSeriesRowKey<Object>> row = table.getRow(key);
      int cols = row.getColumnCount();
      
      System.out.print(key.getKeyPeriod().getPreviousTradingDay().toString());
      for (int i = 0; i < cols; i++)
      {
        Object value = row.getValue(i);
        System.out.print("|" + value);
      }
      System.out.println();
    }
    
    for (RuntimeException exc : table.getExceptions())
    {
      System.out.println(exc);
      // For evaluation failures the analytic of the failing column is printed too, so a bad column
      // can be traced back to its definition in main.
      if ((exc instanceof TimeSeriesEvaluationException)) {
        System.out.println(((TimeSeriesEvaluationException)exc).getEvalEx().getColumn().getAnalytic());
      }
    }
  }
  
  /**
   * Builds the PostgreSQL connection settings and asks the factory for a controller. On
   * ValidationException an IllegalStateException carrying it is thrown.
   */
  public static IDataController getDataController()
  {
    // The four properties give the JDBC URL, driver class, user and password that
    // DataControllerFactory reads.
    Configuration config = new PropertiesConfiguration();
    
    config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/axiomadb_demo");
    config.addProperty("dbDriver", "org.postgresql.Driver");
    config.addProperty("dbUser", "teltavo");
    config.addProperty("dbPass", "<db-password>");
    try
    {
      return DataControllerFactory.getInstance(config);
    }
    catch (ValidationException e)
    {
      throw new IllegalStateException("Invalid data controller configuration", e);
    }
  }
}
