/*
 * Builds and prints a per-asset, return-based performance attribution table for one portfolio
 * against a benchmark scaled to it. main takes a database-backed data controller, wraps it in a
 * USD time-series context, and composes weight, contribution and return analytics, each paired
 * with a period reducer. It groups these analytics under a three-level classification and hands
 * them to the table factory with the date settings. The computed table is then read back one row
 * per period and asset, for every asset held by either the portfolio or the benchmark. printAsset
 * and printTable print rows in the same label-and-values format.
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
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSReturnBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.EntityWeightReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.example.ati.AbstractExample;
import com.teltavo.model.asset.Asset;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.joda.time.LocalDate;

public class TSReturnsPAAssetTableExampleDB extends AbstractExample {

	public static void main(String[] args) throws IOException, TimeSeriesException {
		// The context below is built on this controller, so a bad database configuration stops the
		// run here with an unchecked exception, before any analytic is defined.
		IDataController controller = getDataController();
		// Initialize local and global context with currency
		String portfolioName = "Portfolio Example";
		TimeSeriesContext context = new TimeSeriesContext(controller, "USD",
				"market.Price", "Exchange Rate", "market.Description");
		// The portfolio name set here also seeds the holdings, the scaled benchmark, the reference
		// lookup and the table configuration, so a new portfolio means changing every one of these
		// together.
		context.setParameter("portfolioId", portfolioName);
		// Define analytics
		PortfolioHoldings pf = new PortfolioHoldings(portfolioName);
		String benchmarkID = "market.Sample Benchmark";
		// The benchmark is used in its portfolio-scaled form; the holdings, contribution, weight
		// and total-return analytics below all take this scaled analytic in place of the raw
		// benchmark.
		AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils
				.getBenchmarkScaledToPortfolio(portfolioName, benchmarkID);
		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
		SummaryDoubleAnalytic refValue = new PortfolioReferenceValue(
				new PortfolioLookup(portfolioName));
		// Both total returns divide a weighted total by the same portfolio reference value; e.g.
		// weighted totals of 1,500 and 1,200 over a reference of 100,000 give 0.015 and 0.012.
		SummaryDoubleAnalytic folioReturn = new DoubleOperator(
				new WeightedTotalValueAnalytic(pf, dailyReturn), refValue, "/");
		SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(
				new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn),
				refValue, "/");

		// Get analytic for columns;
		List<TSReturnsPAColumn> columns = Lists.newArrayList();

		// Define levels of hierarchy
		String sectorLevel = "Sectors"; // level 1
		String indgLevel = "Industry Groups"; // level 2
		String indLevel = "Industries"; // level 3
		// Retrieve final analytic to display
		// Portfolio allocation
		PortfolioContributionAnalytic portfolioContribution = new PortfolioContributionAnalytic(
				pf);
		PortfolioContributionAnalytic benchmarkContribution = new PortfolioContributionAnalytic(
				scaledBenchmark);
		// The active contribution subtracts the benchmark figure from the portfolio figure row by
		// row, e.g. 0.004 - 0.001 = 0.003.
		ReturnBasedPAAnalytic activeContributionAnalytic = new ReturnsPADoubleOperator(
				portfolioContribution, benchmarkContribution, "-");

		// Define Carino-linked reducers for the three contribution columns
		CarinoLinker pfReturnlinker = new CarinoLinker(folioReturn,
				benchmarkReturn, PortfolioType.MANAGED);
		// Every linker gets both total returns because Carino linking scales each period's
		// contribution by a coefficient built from portfolio and benchmark returns; the same
		// linker object goes to the reducer and into the column's last argument.
		columns.add(new TSReturnsPAColumn("Portfolio Contribution(cum)",
				portfolioContribution, null, new CarinoLinkerReducer(
						pfReturnlinker), pfReturnlinker));
		// Only the PortfolioType differs from the managed linker; the return inputs are the same
		// two analytics.
		CarinoLinker bhReturnlinker = new CarinoLinker(folioReturn,
				benchmarkReturn, PortfolioType.BENCHMARK);
		columns.add(new TSReturnsPAColumn("Benchmark Contribution(cum)",
				benchmarkContribution, null, new CarinoLinkerReducer(
						bhReturnlinker), bhReturnlinker));
		// The ACTIVE linker is paired with the difference analytic, so the linked active column
		// follows the same smoothing as the other two.
		CarinoLinker linker = new CarinoLinker(folioReturn, benchmarkReturn,
				PortfolioType.ACTIVE);
		columns.add(new TSReturnsPAColumn("Active Contribution(cum)",
				activeContributionAnalytic, null, new CarinoLinkerReducer(
						linker), linker));
		ReturnBasedPAAnalytic portfolioWeight = new PortfolioWeightAnalytic(pf);
		ReturnBasedPAAnalytic benchmarkWeight = new PortfolioWeightAnalytic(
				scaledBenchmark);
		// Active weight is a plain difference, e.g. 0.05 - 0.03 = 0.02.
		ReturnBasedPAAnalytic activeWeight = new ReturnsPADoubleOperator(
				portfolioWeight, benchmarkWeight, "-");

		// Weights are averaged through EntityWeightReducer instead of being linked, so these
		// columns pass null where the contribution columns pass a linker.
		columns.add(new TSReturnsPAColumn("Portfolio Weight", portfolioWeight,
				null, new EntityWeightReducer(new AverageValueReducer(0.0)),
				null));
		columns.add(new TSReturnsPAColumn("Benchmark Weight", benchmarkWeight,
				null, new EntityWeightReducer(new AverageValueReducer(0.0)),
				null));
		columns.add(new TSReturnsPAColumn("Active Weight", activeWeight, null,
				new EntityWeightReducer(new AverageValueReducer(0.0)), null));
		// Asset returns: contribution divided by weight
		ReturnBasedPAAnalytic assetPortfolioReturn = new ReturnsPADoubleOperator(
				portfolioContribution, new ReturnsPAWeightInvert(portfolioWeight),
				"*");
		// Multiplying a contribution by the inverted weight gives the return; e.g. a contribution
		// of 0.002 on a weight of 0.05 gives 0.002 × 20 = 0.04.
		ReturnBasedPAAnalytic assetBenchmarkReturn = new ReturnsPADoubleOperator(
				benchmarkContribution, new ReturnsPAWeightInvert(benchmarkWeight),
				"*");
		// Asset returns use CumulativeReturnReducer wrapped for the period, not a Carino linker,
		// so the last argument is again null.
		columns.add(new TSReturnsPAColumn("Asset Return",
				assetPortfolioReturn, null, new TSRiskFactorTablePeriodReducer(
						new CumulativeReturnReducer()), null));
		columns.add(new TSReturnsPAColumn("Asset Return(bh)",
				assetBenchmarkReturn, null, new TSRiskFactorTablePeriodReducer(
						new CumulativeReturnReducer()), null));

		// Perform attribution over classification
		// Retrieve classification of attribution
		ClassificationAnalytic clsf = new ClassificationLookup("GICS");
		// All three levels are selected from the same GICS lookup, so they describe one hierarchy.
		ClassificationAnalytic sectors = new SelectClassificationLevel(clsf,
				sectorLevel);
		ClassificationAnalytic indgrp = new SelectClassificationLevel(clsf,
				indgLevel);
		ClassificationAnalytic ind = new SelectClassificationLevel(clsf,
				indLevel);
		// Nesting combines sectors with industry groups, then with industries; clsf is reassigned,
		// so the bare lookup is not used after this line.
		clsf = new CombineClassifications(new CombineClassifications(sectors,
				indgrp), ind);
		// Get the configuration for performance attribution
		PATableConfiguration config = new PATableConfiguration(clsf, true,
				columns, portfolioName, "market.Sample Benchmark");
		// Configure time series
		ReportTsParameters tsp = new ReportTsParameters(Frequency.ENTIRE);
		// Trading days come from the element named here, typed as a factor risk model; the two
		// dates that follow bound the report.
		tsp.setTradingDayElementId("US2TeltavoMH");
		tsp.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
		tsp.setStartDate(new LocalDate("2009-05-31"));
		tsp.setEndDate(new LocalDate("2009-06-3"));
		// Compute
		TSReturnBasedPAAssetTable table = TableFactory
				.createTimeSeriesReturnsPAAssetTable(config, context, tsp, true);
		// Print the table to console
		System.out.print("Period");
		// The header is printed right after the "Period" label without a line break, so that label
		// heads the first output column.
		printSummaryRow(table.getHeaderRow());
		List<SinglePeriod> periodList = table.getTimeSeriesPeriodData()
				.getPeriods();
		// The table reports which assets each side held over the whole period; both sets are
		// needed because an asset held by only one side still has a row.
		Set<Asset> pfAssets = table.getPortfolioAssetInWholePeriod();
		Set<Asset> bhAssets = table.getBenchmarkAssetInWholePeriod();
		// Copying into a new HashSet before addAll leaves the table's set untouched and keeps one
		// entry for an asset held by both sides; HashSet order is unspecified, so asset order may
		// vary between runs.
		Set<Asset> allAssets = Sets.newHashSet(pfAssets);
		allAssets.addAll(bhAssets);
		// Rows are printed period by period, and within each period for every asset in the union.
		for (SinglePeriod period : periodList) {
			for (Asset asset : allAssets) {
				printAsset(asset, period, table);
			}
		}
	}

	public static void printAsset(Asset asset, SinglePeriod period,
			AbstractTable<TimeSeriesRowKey<Asset>, ?> table) {
		// The key is rebuilt from period and asset and must match a key the table holds for getRow
		// to find the row.
		TimeSeriesRowKey<Asset> rowKey = new TimeSeriesRowKey<Asset>(period,
				asset);
		com.teltavo.ati.table.Table.Row<TimeSeriesRowKey<Asset>> row = table
				.getRow(rowKey);
		// Each line starts with "start-end:symbol" for the row's period and asset.
		System.out.print(rowKey.getKeyPeriod().getStartOfPeriod().toString()
				+ "-" + rowKey.getKeyPeriod().getEndOfPeriod().toString() + ":"
				+ rowKey.getKeyObject().getSymbol());
		int cols = row.getColumnCount();

		// Values follow in column index order, each preceded by "|", and the line ends after the
		// last column.
		for (int i = 0; i < cols; i++) {
			System.out.print("|" + row.getValue(i));
		}
		System.out.println();
	}

	public static void printTable(
			AbstractTable<TimeSeriesRowKey<Asset>, ?> table) {
		// Unlike main, this walks the table's own row keys, so it prints every stored row in
		// getRowKeys order without building keys itself.
		System.out.print("Period");
		printSummaryRow(table.getHeaderRow());
		for (TimeSeriesRowKey<Asset> rowKey : table.getRowKeys()) {
			com.teltavo.ati.table.Table.Row<TimeSeriesRowKey<Asset>> row = table
					.getRow(rowKey);
			System.out.print(rowKey.getKeyPeriod().getStartOfPeriod()
					.toString()
					+ "-"
					+ rowKey.getKeyPeriod().getEndOfPeriod().toString()
					+ ":" + rowKey.getKeyObject().getSymbol());
			int cols = row.getColumnCount();

			for (int i = 0; i < cols; i++) {
				System.out.print("|" + row.getValue(i));
			}
			System.out.println();
		}
	}
	
	public static IDataController getDataController() {
		Configuration config = new PropertiesConfiguration();
		// The four properties are passed as one configuration object to
		// DataControllerFactory.getInstance below.
		config.addProperty("dbUrl", "jdbc:postgresql://localhost:5432/demo_db");
		config.addProperty("dbDriver", "org.postgresql.Driver");
		config.addProperty("dbUser", "demo_user");
		config.addProperty("dbPass", "<DB_PASSWORD>");
		
		try {
			// On ValidationException an unchecked exception carrying the cause is thrown, so callers
			// never receive a null controller.
			return DataControllerFactory.getInstance(config);
		} catch (ValidationException e) {
			// Wrapping keeps the ValidationException as the cause, so its details stay in the
			// stack trace.
			throw new IllegalStateException("Invalid data controller configuration", e);
		}
	}

}
