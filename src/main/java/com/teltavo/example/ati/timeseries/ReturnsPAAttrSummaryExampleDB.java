/*
 * Builds a returns-based performance attribution of a portfolio against a benchmark that is scaled
 * to the portfolio's value, first as a daily table and then as one linked over the whole date
 * range. Portfolio and benchmark returns share one reference-value denominator and feed the Carino
 * linkers attached to every column. Allocation effects at three classification levels,
 * interaction, selection and a total effect become columns, and rows come from three levels of a
 * GICS lookup combined into one scheme. The same reporting parameters are mutated between the two
 * tables, so the second table keeps the first table's dates and calendar. Each table is printed by
 * walking its attribution tree once per period.
 */
package com.teltavo.example.ati.timeseries;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.CombineClassifications;
import com.teltavo.ati.analytics.classification.SelectClassificationLevel;
import com.teltavo.ati.analytics.performanceattribution.AllocationEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.InteractionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ItfEffect;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.analytics.performanceattribution.SelectionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.TotalEffectAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

/**
 * Runnable example; all work happens in static methods, and nothing is kept between calls.
 */
public class ReturnsPAAttrSummaryExampleDB extends AbstractExample
{
    public static void main(String[] args) throws IOException, TimeSeriesException
    {
        // Fails with an IllegalStateException when the connection settings are rejected, so
        // nothing below runs without a controller.
        IDataController controller = getDataController();
        
        //Create time series context for currency USD, market price QT name, exchange rate name and holding description QT name
        TimeSeriesContext context = new TimeSeriesContext(controller, "USD", "market.Price", "Exchange Rate",
                                                          "market.Description"); //refer the Data Importer Guide for the QT id's

        // The portfolio id is reused for the context parameter, the holdings, the benchmark
        // scaling and the reference value, so all four must stay in step.
        String pfId = "Portfolio Example";
        String benchmarkId = "market.Sample Benchmark";
        
        // Set on the shared context before any table is built from it.
        context.setParameter("portfolioId", pfId);
        PortfolioHoldings pf = new PortfolioHoldings(pfId);

        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();

        //scale the benchmark to the value of the portfolio
        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(pfId, benchmarkId);

        //make this calculation only once - will get used twice below
        SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(new PortfolioLookup(pfId));
        
        // The weighted total from the holdings and daily returns is divided by the reference value
        // through the "/" operator; for example, a total of 1,500 over a reference value of
        // 100,000 gives 0.015.
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(new WeightedTotalValueAnalytic(pf, dailyReturn), refValue, "/");
        // Divides by the same portfolio reference value, not the benchmark's own, so both returns
        // sit on the same base and their difference is the active return the linkers use.
        SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn), refValue, "/");

        List<TSReturnsPAColumn> columns = Lists.<TSReturnsPAColumn>newArrayList();
        // These level names are used both for the allocation effects and for the classification
        // levels selected below, so a renamed level must change in one place only.
        String sectorLevel = "Sectors", indgLevel = "Industry Groups", indLevel = "Industries";
        AllocationEffectAnalytic sectAEffect = new AllocationEffectAnalytic(pf, scaledBenchmark, sectorLevel); 
        AllocationEffectAnalytic indgAEffect = new AllocationEffectAnalytic(pf, scaledBenchmark, indgLevel);
        AllocationEffectAnalytic indAEffect = new AllocationEffectAnalytic(pf, scaledBenchmark, indLevel);
        // Interaction and selection take no level argument, unlike the three allocation effects.
        InteractionEffectAnalytic interactionEffect = new InteractionEffectAnalytic(pf, scaledBenchmark);
        SelectionEffectAnalytic selectionEffect = new SelectionEffectAnalytic(pf, scaledBenchmark);

        // Each daily column sums its effect across the period, leaves the reducer slot null
        // (compare the linked columns below) and gets its own ACTIVE Carino linker built from the
        // shared return analytics.
        columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - " + sectorLevel, sectAEffect, 
                new SumAccumulator(), null,
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));
        columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - " + indgLevel, indgAEffect, 
                new SumAccumulator(), null, 
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));
        columns.add(new TSReturnsPAColumn("Allocation Effect(sum) - " + indLevel, indAEffect, 
                new SumAccumulator(), null, 
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));
        columns.add(new TSReturnsPAColumn("Interaction Effect (sum)", interactionEffect, 
                new SumAccumulator(), null, 
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));               
        columns.add(new TSReturnsPAColumn("Selection Effect(sum)", selectionEffect, 
                new SumAccumulator(), null, 
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));

        // Collects all five effect analytics so the total effect can be formed from them; this
        // list is not used by the linked table built later.
        List<ItfEffect> effectsToSum = Lists.<ItfEffect>newArrayList();
        effectsToSum.add(selectionEffect);
        effectsToSum.add(interactionEffect);
        effectsToSum.add(sectAEffect);
        effectsToSum.add(indAEffect);
        effectsToSum.add(indgAEffect);
        TotalEffectAnalytic totalAllocationEffect = new TotalEffectAnalytic(pf, scaledBenchmark, effectsToSum);
        columns.add(new TSReturnsPAColumn("Total Allocation Effect(sum)", totalAllocationEffect, new SumAccumulator(), null, 
                new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE)));

        ClassificationAnalytic clsf = new ClassificationLookup("GICS");
        
        ClassificationAnalytic sectors = new SelectClassificationLevel(clsf, sectorLevel);
        ClassificationAnalytic indgrp = new SelectClassificationLevel(clsf, indgLevel);
        ClassificationAnalytic ind = new SelectClassificationLevel(clsf, indLevel);
        // Reassigns clsf to sectors combined with industry groups, then combined with industries,
        // and the linked table below reuses this combined scheme.
        clsf = new CombineClassifications(new CombineClassifications(sectors, indgrp), ind);
        PATableConfiguration config = new PATableConfiguration(clsf, true, columns);
        
        // Daily reporting gives one set of rows per trading day in the range.
        ReportTsParameters tsp = new ReportTsParameters(Frequency.DAILY);

        // The trading-day calendar comes from the factor risk model with this id, not from the
        // portfolio.
        tsp.setTradingDayElementId("US2TeltavoMH");
        tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
        
        tsp.setStartDate(new LocalDate("2009-05-31"));
        tsp.setEndDate(new LocalDate("2009-06-5"));
        
        // The final true argument is passed the same way for both tables.
        TimeSeriesReturnsPATable table = TableFactory.createTimeSeriesReturnsPATable(config, context, tsp, true);

        // Prints a label for the period column before the header cells, which matches the rows
        // that traverseNodes prints.
        System.out.print("Period");
        AbstractExample.printSummaryRow(table.getHeaderRow());

        // For each period, the tree is walked from its root, so every classification node prints
        // one row per period.
        for (SinglePeriod period: table.getTimeSeriesPeriodData().getPeriods()) 
        {
            TSReturnsPATableExampleDB.traverseNodes(table.getAttributionScheme().getRoot(), period, table);
        }

        // Mutates the same parameter object, so the start date, end date and calendar set above
        // still apply and only the reporting frequency changes.
        tsp.setReportingFrequency(Frequency.ENTIRE);
        // A fresh list, so the daily configuration's columns are left unchanged; the total effect
        // column has no counterpart here.
        columns = Lists.<TSReturnsPAColumn>newArrayList();
        columns.add(createLinkedAttributionColumn("Allocation-Effect(sum) - " + sectorLevel, sectAEffect, folioReturn, benchmarkReturn));
        columns.add(createLinkedAttributionColumn("Allocation-Effect(sum) - " + indgLevel, indgAEffect, folioReturn, benchmarkReturn));
        columns.add(createLinkedAttributionColumn("Allocation-Effect(sum) - " + indLevel, indAEffect, folioReturn, benchmarkReturn));
        columns.add(createLinkedAttributionColumn("Interaction-Effect (sum)", interactionEffect, folioReturn, benchmarkReturn));               
        columns.add(createLinkedAttributionColumn("Selection-Effect(sum)", selectionEffect, folioReturn, benchmarkReturn));
        // Reuses the combined three-level classification so the rows line up with the daily table.
        config = new PATableConfiguration(clsf, true, columns);

        table = TableFactory.createTimeSeriesReturnsPATable(config, context, tsp, true);

        System.out.print("Period");
        AbstractExample.printSummaryRow(table.getHeaderRow());

        // Same traversal as the daily table, now over the periods of the whole-range report.
        for (SinglePeriod period: table.getTimeSeriesPeriodData().getPeriods()) 
        {
            TSReturnsPATableExampleDB.traverseNodes(table.getAttributionScheme().getRoot(), period, table);
        }

    }
    
    /**
     * Builds a column with no accumulator, whose reducer and linker share one Carino linker
     * instance, so reducing and linking use the same portfolio and benchmark returns.
     */
    private static TSReturnsPAColumn createLinkedAttributionColumn(String colName, ReturnBasedPAAnalytic analytic, SummaryDoubleAnalytic folioReturn, SummaryDoubleAnalytic benchmarkReturn) 
    {
        CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        return new TSReturnsPAColumn(colName, analytic, null, new CarinoLinkerReducer(linker), linker);
    }
    
    /**
     * Builds an in-memory properties configuration with the URL, driver, user and password keys
     * and asks the factory for a controller.
     */
    private static IDataController getDataController()
    {
        Configuration config = new PropertiesConfiguration();
        config.addProperty("dbUrl","jdbc:postgresql://localhost:5432/axiomadb_demo");
        config.addProperty("dbDriver","org.postgresql.Driver");
        config.addProperty("dbUser","teltavo");
        config.addProperty("dbPass","DB_PASSWORD");
        // On a ValidationException the trace is printed and an IllegalStateException is thrown,
        // so main stops before building the context.
        try {
            return DataControllerFactory.getInstance(config);
        } catch (ValidationException e) {
            e.printStackTrace();
            throw new IllegalStateException("Data controller configuration is invalid", e);
        }
    }
}
