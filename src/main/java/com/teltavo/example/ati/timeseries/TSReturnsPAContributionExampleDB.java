/*
 * Builds and prints a performance attribution table grouped by classification node. The table
 * holds portfolio and benchmark weights, Carino-linked contributions and returns derived from the
 * two, over a sectors, industry groups and industries hierarchy. main reuses the data controller
 * from another example class, composes the analytics into columns and asks the table factory for a
 * returns attribution table over the configured dates. traverseNodes then walks the table's
 * attribution scheme depth first from its root for each period, printing one row per
 * classification node.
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
import com.teltavo.ati.analytics.performanceattribution.PortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.PortfolioWeightAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnsPADoubleOperator;
import com.teltavo.ati.analytics.performanceattribution.ReturnsPAWeightInvert;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.EntityWeightReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.joda.time.LocalDate;

public class TSReturnsPAContributionExampleDB extends AbstractExample {

	public static void main(String[] args) throws IOException,
			TimeSeriesException {
		// Initialize local and global context with currency
		IDataController dataController = TimeSeriesSummaryTableExampleDB.getDataController();
		// The context is built on the shared controller with the same currency and market field
		// names as the asset example.
		TimeSeriesContext context = new TimeSeriesContext(dataController, "USD",
				"market.Price", "Exchange Rate", "market.Description");
		String portfolioID = "Portfolio Example";
		String benchmarkID = "market.Sample Benchmark";
		// The portfolio id set here must match the holdings, benchmark scaling and reference
		// lookup, which use the same portfolioID variable.
		context.setParameter("portfolioId",portfolioID);
		// Define analytics for table
		// Define fund holdings
		PortfolioHoldings pf = new PortfolioHoldings(portfolioID);
		// Define benchmark scaled to the portfolio
		AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils
				.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
		// Reference analytic
		SummaryDoubleAnalytic ref = new PortfolioReferenceValue(
				new PortfolioLookup(portfolioID));
		// Both totals divide by the portfolio's reference value; e.g. 2,000 over 100,000 gives
		// 0.02.
		SummaryDoubleAnalytic folioReturn = new DoubleOperator(
				new WeightedTotalValueAnalytic(pf, dailyReturn), ref, "/");
		SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(
				new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn),
				ref, "/");
		// Get analytic for columns;
		List<TSReturnsPAColumn> columns = Lists.newArrayList();

		// Prepare built in reducer
		TSRiskFactorTablePeriodReducer averageReducer = new EntityWeightReducer(
				new AverageValueReducer(0.0));
		// Define the reducer for portfolio and benchmark weight.
		ReturnBasedPAAnalytic portfolioWeight = new PortfolioWeightAnalytic(pf);
		// Portfolio weights come from the holdings and benchmark weights from the scaled
		// benchmark.
		ReturnBasedPAAnalytic benchmarkWeight = new PortfolioWeightAnalytic(
				scaledBenchmark);
		// The one averageReducer object is passed to both weight columns rather than a new reducer
		// per column.
		columns.add(new TSReturnsPAColumn("Portfolio Weight", portfolioWeight,
				null, averageReducer, null));
		columns.add(new TSReturnsPAColumn("Benchmark Weight", benchmarkWeight,
				null, averageReducer, null));
		// Portfolio allocation
		PortfolioContributionAnalytic portfolioContribution = new PortfolioContributionAnalytic(
				pf);
		PortfolioContributionAnalytic benchmarkContribution = new PortfolioContributionAnalytic(
				scaledBenchmark);
		// Contribution
		// Define reducer for contribution
		CarinoLinker pfLinker = new CarinoLinker(folioReturn, benchmarkReturn,
				PortfolioType.MANAGED);
		// Both linkers receive the same two total returns and differ only in PortfolioType, which
		// selects the side whose contributions they link.
		CarinoLinker bhLinker = new CarinoLinker(folioReturn, benchmarkReturn,
				PortfolioType.BENCHMARK);
		// Each linker is passed both to its CarinoLinkerReducer and as the column's linker
		// argument, tying the contribution column to one side.
		columns.add(new TSReturnsPAColumn("Portfolio Contribution",
				portfolioContribution, null, new CarinoLinkerReducer(pfLinker),
				pfLinker));
		columns.add(new TSReturnsPAColumn("Benchmark Contribution",
				benchmarkContribution, null, new CarinoLinkerReducer(bhLinker),
				bhLinker));
		// Entity returns: contribution divided by weight
		ReturnBasedPAAnalytic entityPortfolioReturn = new ReturnsPADoubleOperator(
				portfolioContribution, new ReturnsPAWeightInvert(portfolioWeight),
				"*");
		// Contribution times inverted weight gives the return, e.g. 0.003 on a weight of 0.10
		// gives 0.003 × 10 = 0.03.
		ReturnBasedPAAnalytic entityBenchmarkReturn = new ReturnsPADoubleOperator(
				benchmarkContribution, new ReturnsPAWeightInvert(benchmarkWeight),
				"*");
		// This single reducer is passed to both return columns; neither return column takes a
		// linker, so the last argument is null.
		TSRiskFactorTablePeriodReducer cumulativeReducer = new TSRiskFactorTablePeriodReducer(
				new CumulativeReturnReducer());
		// Calculate asset returns
		columns.add(new TSReturnsPAColumn("Portfolio Return",
				entityPortfolioReturn, null, cumulativeReducer, null));
		columns.add(new TSReturnsPAColumn("Benchmark Return",
				 entityBenchmarkReturn ,null, cumulativeReducer, null));

		// Retrieve classification of attribution
		ClassificationAnalytic clsf = new ClassificationLookup("GICS");
		// Define levels of hierarchy
		String sectorLevel = "Sectors"; // level 1
		String indgLevel = "Industry Groups"; // level 2
		String indLevel = "Industries"; // level 3
		// All three level selections read from the same GICS lookup.
		ClassificationAnalytic sectors = new SelectClassificationLevel(clsf,
				sectorLevel);
		ClassificationAnalytic indgrp = new SelectClassificationLevel(clsf,
				indgLevel);
		ClassificationAnalytic ind = new SelectClassificationLevel(clsf,
				indLevel);
		// Nesting yields sectors, then industry groups, then industries; clsf now refers to the
		// combined classification, which is what the configuration receives.
		clsf = new CombineClassifications(new CombineClassifications(sectors,
				indgrp), ind);
		// Get the configuration for performance attribution
		PATableConfiguration config = new PATableConfiguration(clsf, true,
				columns);
		// Configure time series

		ReportTsParameters tsp = new ReportTsParameters(Frequency.ENTIRE);
		// Trading days come from the element named here, typed as a factor risk model, between the
		// start and end dates set below.
		tsp.setTradingDayElementId("US2TeltavoMH");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		tsp.setStartDate(new LocalDate("2009-05-31"));
		tsp.setEndDate(new LocalDate("2009-06-30"));
		// Compute
		TimeSeriesReturnsPATable table = TableFactory
				.createTimeSeriesReturnsPATable(config, context, tsp, true);
		// Print the table to console
		System.out.print("Period");
		// The header follows the "Period" label on the same line, so that label sits above the row
		// labels.
		printSummaryRow(table.getHeaderRow());

		// For every period the walk restarts at the scheme's root, so each node is printed once
		// per period.
		for (SinglePeriod period : table.getTimeSeriesPeriodData().getPeriods()) {
			traverseNodes(table.getAttributionScheme().getRoot(), period, table);
		}

	}

	public static void traverseNodes(ClassificationNode node,
			SinglePeriod entirePeriod, TimeSeriesReturnsPATable table) {
		// The key pairs the period with the node and must match a key the table holds for getRow
		// to find the row.
		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(
				entirePeriod, node);
		com.teltavo.ati.table.Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table
				.getRow(rowKey);
		int cols = row.getColumnCount();
		// Row labels use the node's name, giving "start-end:name" followed by "|value" per column
		// in index order.
		System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString()
				+ "-" + rowKey.getKeyPeriod().getEndOfPeriod().toString() + ":"
				+ rowKey.getKeyObject().getName());
		for (int i = 0; i < cols; i++) {
			System.out.print("|" + row.getValue(i));
		}
		System.out.println();
		// Recursion is pre-order: a node's row prints before its children's, so each parent
		// appears above its subtree, and leaves end the descent.
		if (!node.isLeaf()) {
			for (ClassificationNode child : node.getChildren()) {
				traverseNodes(child, entirePeriod, table);
			}
		}
	}
}
