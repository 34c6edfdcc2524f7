/*
 * Builds a cumulative factor performance-attribution report over the whole date range.
 * createAnalyticTable stores the portfolio, benchmark and risk model ids in inherited fields and
 * builds the main factor table. createReportData then copies that table's first row into the
 * portfolio summary and fills two parallel entry trees from the factor classification. When a
 * classification name and levels are set, getSectorsTable builds a second table of sector results
 * from the same ids, and addSectorsInfo hangs it under the grouping tree. Sector values are read
 * back by column name, so the names given in getSectorsTable must match those read in
 * setEntryValuesForSectors.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.analytics.RiskType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.performanceattribution.FactorPABayesianRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAInfoRatioAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioExposureAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPredictedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPARealizedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPATstatAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAVarianceAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ItfRiskAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.HitRateReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.report.PAGroupingResultsFactor;
import com.teltavo.model.report.PAPortResultsDecompFactor;
import com.teltavo.model.report.PAPortfolioSummaryFactor;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.ReportTenLevelsModelEntry;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Exporter for Factor PA Cumulative Contributions
 */
public class FactorPACumulativeContributionExporter extends SubperiodFactorGroupsReportExporter {
	public FactorPACumulativeContributionExporter(IDataController dataController, IEventManager eventManager) {
		super(dataController, eventManager);
	}
	
	@Override
	protected TimeSeriesFactorPATable createAnalyticTable(ReportSettingsParameters params) {
		eventManager.logCreatingAnalyticTable();
		
		// These ids are kept in fields because getSectorsTable reads them later, so they must be
		// set before createReportData runs.
		portfolioId = params.getPortfolioName();
		benchmarkId = params.getBenchmarkName();
		riskModelId = params.getRiskModelName();
		
		// The context carries the base currency and price attribute from the params, plus fixed
		// exchange-rate and description attribute names, and is tagged with the portfolio id.
		TimeSeriesContext context = new TimeSeriesContext(this.dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		context.setParameter("portfolioId", portfolioId);
		
		// This must run before the factory call, because the table below is built from the
		// inherited config.
		createAnalyticColumns(params, false);
		
		// Frequency.ENTIRE treats the whole range as one period, which is why createReportData
		// reads only the first row key.
		ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
		TimeSeriesFactorPATable table = null;
		String errorMessage = "Error creating Factor PA Asset Contributions table";
		// Factory failures are rethrown as an unchecked TableCreationException that keeps the
		// cause. Errors collected inside a successfully built table are only logged.
		try {
			table = TableFactory.createTimeSeriesFactorPATable(config, context, tsp, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		} catch (TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}
		return table;
	}
	
	@Override
	protected void createReportData(PAReportData reportData, TimeSeriesFactorPATable table, ExplorerPrecomputedData precomputedData) {
		eventManager.logCreatingReportData();
		ClassificationScheme riskDecompositionScheme = table.getRiskDecompositionScheme();
		// Only the first row key is used; it carries both the root node row and the key period
		// reused for every entry below.
		TimeSeriesRowKey<ClassificationNode> key = table.getRowKeys().iterator().next();
		
		PAGroupingResultsFactor paGroupingResultsRootEntry = new PAGroupingResultsFactor();
		PAPortResultsDecompFactor factorRiskDecompEntry = new PAPortResultsDecompFactor();
		PAPortfolioSummaryFactor portfolioSummaryFactor = reportData.getPaPortfolioSummaryFactor();
		// If either the scheme or the key is null, both entries stay empty and only the storing
		// steps at the end run.
		if(riskDecompositionScheme != null && key != null) {
			ClassificationNode rootNode = riskDecompositionScheme.getRoot();
		
			if(portfolioSummaryFactor != null) {
			// These column names belong to the main table's columns, not to the sector columns
			// named in getSectorsTable.
			portfolioSummaryFactor.setActiveRisk((Double) getColumnValue(table.getRow(key), "RISK_TYPE_Risk"));  
			portfolioSummaryFactor.setActiveInformationRatio((Double) getColumnValue(table.getRow(key), "IR")); 
			portfolioSummaryFactor.setActiveTStat((Double) getColumnValue(table.getRow(key), "T-Stat"));
			// A missing return counts as 0.0. For example, a portfolio return of 0.05 with no
			// benchmark return gives an active return of 0.05.
			portfolioSummaryFactor.setActiveReturn(
				(portfolioSummaryFactor.getPortfolioReturn() == null ? 0.0 : portfolioSummaryFactor.getPortfolioReturn().doubleValue())
				- (portfolioSummaryFactor.getBenchmarkReturn() == null ? 0.0 : portfolioSummaryFactor.getBenchmarkReturn().doubleValue()) 
				);
			}		
			// Both trees get their root values from the same row, so they start with identical
			// figures.
			super.setEntryValues(paGroupingResultsRootEntry, table, rootNode, key.getKeyPeriod());
			super.setEntryValues(factorRiskDecompEntry, table, rootNode, key.getKeyPeriod());
			// A linked list makes inserting at the front cheap. If more than one child matches,
			// the last match ends up first, and all other children keep their scheme order.
			List<ClassificationNode> nodes = Lists.newLinkedList();
			// Market Timing is always listed first
			for(ClassificationNode node : rootNode.getChildren()) {
				if(node.getName().equalsIgnoreCase("Market Timing")) {
					nodes.add(0, node);
				} else {
					nodes.add(node);
				}
			}
			
			// Each child is added to both trees in the same order, so the trees stay parallel.
			for(ClassificationNode child : nodes) {
				createEntry(table, child, paGroupingResultsRootEntry, key.getKeyPeriod());
				createEntry(table, child, factorRiskDecompEntry, key.getKeyPeriod());
			}	
			
			TimeSeriesFactorPATable sectorTable = null;
			// Sector results are built only when both the classification name and the levels are
			// set.
			if(params.getClassificationName() != null && params.getClassificationLevels() != null) {
				// Clears the inherited second column-name map before the sector table is built, so
				// entries left from an earlier call are gone.
				columnNamesIndexMap2.clear();
				sectorTable = getSectorsTable();
				if(sectorTable != null) {	
					addSectorsInfo(sectorTable, key.getKeyPeriod(), paGroupingResultsRootEntry);
				}
			}
		}
		// Both entries are stored even when the scheme or key is missing, and are then left empty.
		// The decomposition entry is stored only when there is a portfolio summary to hold it.
		reportData.setPaGroupingResultsFactor(paGroupingResultsRootEntry);
		if(portfolioSummaryFactor != null) {
			portfolioSummaryFactor.setPortResultsDecompFactor(factorRiskDecompEntry);
		}
	}

	@Override
	protected TimeSeriesFactorPATable getSectorsTable() {		
		// The portfolio reference value is the divisor that turns money amounts into fractions of
		// the portfolio.
		SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(this.dataController);
		SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);

		PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();

		// With a benchmark, attribution runs on active holdings derived from the portfolio and
		// benchmark; without one, it runs on the portfolio holdings.
		AssetDoubleAnalytic activeHoldings = hasBenchmark ? AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId) : portfolioHoldings;
		SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(portfolioHoldings, dailyReturn);
		SummaryDoubleAnalytic bmReturn = null;
		AssetDoubleAnalytic scaledBenchmark = null;
		if (hasBenchmark){
			// The benchmark is scaled to the portfolio, so dividing its weighted return by the
			// portfolio's reference value puts both returns on the same base.
			scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
			SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
			bmReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
		}
		SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");

		// Contribution and exposure are divided by the reference value. Variance is divided by its
		// square because variance grows with the square of holdings: a reference value of
		// 1,000,000 divides variance by 1e12.
		PAFactorScaleAnalytic contribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(activeHoldings), refValue);
		PAFactorScaleAnalytic exposure = new PAFactorScaleAnalytic(new FactorPAPortfolioExposureAnalytic(activeHoldings), refValue);
		SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
		PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);

		// Predicted, realized and Bayesian risk are all annualized.
		RiskScalingType riskScalingType = RiskScalingType.ANNUALIZED;
		FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance, riskScalingType);
		FactorPARealizedRiskAnalytic realizedRisk = new FactorPARealizedRiskAnalytic(contribution, riskScalingType);
		
		SummaryDoubleAnalytic bayesianHalfLife = new DoubleWrapper(params.getBayesianHalfLife());
		// Bayesian risk blends predicted and realized risk, using the half-life from the params.
		FactorPABayesianRiskAnalytic bayesianRisk = new FactorPABayesianRiskAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
		
		// With a benchmark, the Carino linker links active returns from the portfolio and
		// benchmark; without one, it runs in managed mode on the portfolio return alone.
		CarinoLinker linker = hasBenchmark ? new CarinoLinker(folioReturn, bmReturn, PortfolioType.ACTIVE) : new CarinoLinker(folioReturn, null, PortfolioType.MANAGED);
	
		List<TSFactorPAColumn> paColumnList = Lists.newArrayList();
		
		// Holds the chosen risk measure, so the information ratio and t-stat below divide by the
		// same risk that fills the risk column.
		ItfRiskAnalytic riskAnalytic = null;
		
		// The risk column keeps the name "Predicted Risk" whatever the selected risk type
		if(RiskType.fromName(params.getRiskType()).equals(RiskType.PREDICTED_RISK)){
			riskAnalytic = predictedRisk;
			addColumnForSectors(paColumnList, "Predicted Risk", predictedRisk);
		}else if(RiskType.fromName(params.getRiskType()).equals(RiskType.REALIZED_RISK)){
			riskAnalytic = realizedRisk;
			addColumnForSectors(paColumnList, "Predicted Risk", realizedRisk);
		}else if(RiskType.fromName(params.getRiskType()).equals(RiskType.BAYESIAN_RISK)){
			riskAnalytic = bayesianRisk;
			addColumnForSectors(paColumnList, "Predicted Risk", bayesianRisk);
		}else{
			// Any other risk type stops the build before a table is created.
			throw new IllegalArgumentException("unsupported risk type : " + params.getRiskType());
		}
		
		// Information ratio and t-stat both work from the contribution, the Carino-linked reducer
		// and the chosen risk.
		PAFactorAnalytic infoRatio = new FactorPAInfoRatioAnalytic(contribution, getCarinoLinkerReducer(params, linker), riskAnalytic); 
    	PAFactorAnalytic tStat = new FactorPATstatAnalytic(contribution, getCarinoLinkerReducer(params, linker), riskAnalytic);
    	
		// Contribution is cumulated through the Carino reducer and linker. Exposure is averaged
		// over periods with no linker. The ratio and t-stat columns take the linker but no
		// reducer.
		addColumnForSectors(paColumnList, "Contribution", contribution, null, getCarinoLinkerReducer(params, linker), linker);		
		addColumnForSectors(paColumnList, "Average Weighted Exposure", exposure,  null, new TSRiskFactorTablePeriodReducer(new AverageValueReducer()),null); 
		addColumnForSectors(paColumnList, "Information Ratio", infoRatio, null, null, linker);
		addColumnForSectors(paColumnList, "T-Stat", tStat, null, null, linker);
		
		// Hit Rate reuses the contribution analytic, reduced by HitRateReducer instead of being
		// linked.
		addColumnForSectors(paColumnList, "Hit Rate", contribution, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()), null);
	
		FactorRiskModelAnalytic factorRiskModelAnalytic = new FactorRiskModelLookup(riskModelId);
		// A null flag counts as false; unboxing the Boolean directly would throw.
		boolean computeMarketTiming = (params.isComputeMarketTiming() == null) ? false : params.isComputeMarketTiming();
		// The market portfolio is passed only when market timing is computed.
		String marketPortfolio = computeMarketTiming ? params.getMarketPortfolioName() : null;
		// The configuration is kept in config2, and the classification lookup and levels decide
		// how assets are grouped into sector rows.
		this.config2 = new TSFactorBasedPADecomConfiguration(factorRiskModelAnalytic, paColumnList, portfolioId, benchmarkId, new ClassificationLookup(params.getClassificationName()), this.params.getClassificationLevels(), computeMarketTiming, marketPortfolio);
		ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
		
		// This context is built the same way as the one for the main table, so both tables share
		// the same currency and price settings.
		TimeSeriesContext context = new TimeSeriesContext(this.dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		context.setParameter("portfolioId", portfolioId);
		
		TimeSeriesFactorPATable table = null;
		String errorMessage = "Error creating Factor PA Asset Contributions table";
		try {
			table = TableFactory.createTimeSeriesFactorPATable(this.config2, context, tsp, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		} catch (TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}
		return table;
	}
	
	/**
	 * This method adds sectors information to the bottom of the FactorPACumulativeContribution report.
	 * @param table - the Factor PA table
	 * @param period - The single period for which this data has to be obtained
	 * @param paGroupingResultsFactorRootEntry - the root node for the tree
	 */
	private void addSectorsInfo(TimeSeriesFactorPATable table, SinglePeriod period, PAGroupingResultsFactor paGroupingResultsFactorRootEntry) {
		ClassificationScheme riskDecompositionScheme = table.getRiskDecompositionScheme();
		if(riskDecompositionScheme!=null) {
			ClassificationNode rootNode = riskDecompositionScheme.getRoot();
			// The sector root entry sits under a parent named after the sector scheme root. That
			// parent is appended as the last child of the grouping root, so sectors follow the
			// factor entries.
			PAGroupingResultsFactor sectorRootEntry = new PAGroupingResultsFactor();
			PAGroupingResultsFactor dummyParent = new PAGroupingResultsFactor();
			dummyParent.setEntryName(rootNode.getName());
			dummyParent.addChild(sectorRootEntry);
			paGroupingResultsFactorRootEntry.addChild(dummyParent);
			// The sector root entry is named with the classification levels value rather than a
			// node name.
			setEntryValuesForSectors(sectorRootEntry, table, rootNode, period, this.params.getClassificationLevels());
			
			// Sector children keep their scheme order; the Market Timing reordering is not applied
			// here.
			List<ClassificationNode> nodes = Lists.newLinkedList();
			for(ClassificationNode node : rootNode.getChildren()) {
				nodes.add(node);
			}
			for(ClassificationNode child : nodes) {
				createEntryForSectors(table, child, sectorRootEntry, period);
			}
		}
	}
	
	@Override
	protected void setEntryValuesForSectors(ReportTenLevelsModelEntry entry, TimeSeriesFactorPATable table, ClassificationNode classificationNode, SinglePeriod period, String entryName){
		// The key pairs the period with the node, so it must use the same period as the table's
		// rows for the lookup to find a row.
		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, classificationNode);
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);
		entry.setEntryName(entryName);
		
		// Only PAGroupingResultsFactor entries receive values; other entry types get just their
		// name.
		if(entry instanceof PAGroupingResultsFactor) {
			((PAGroupingResultsFactor)entry).setContribution((Double) getColumnValueForSectors(row, "Contribution"));
			((PAGroupingResultsFactor)entry).setRisk((Double) getColumnValueForSectors(row, "Predicted Risk"));
			((PAGroupingResultsFactor)entry).setTStat((Double) getColumnValueForSectors(row, "T-Stat"));
			((PAGroupingResultsFactor)entry).setAvgWtdExp((Double) getColumnValueForSectors(row, "Average Weighted Exposure"));
			((PAGroupingResultsFactor)entry).setHitRate((Double) getColumnValueForSectors(row, "Hit Rate"));
			((PAGroupingResultsFactor)entry).setInformationRatio((Double) getColumnValueForSectors(row, "Information Ratio"));
		}
	}
}
