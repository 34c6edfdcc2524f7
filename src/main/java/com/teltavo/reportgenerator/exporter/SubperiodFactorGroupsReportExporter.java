/*
 * Builds a factor-based performance attribution table for a portfolio, optionally measured against
 * a benchmark, and turns it into a tree of report entries for each period. createAnalyticTable
 * assembles a list of scaled factor analytics as columns and records each column's position by
 * name in columnNamesIndexMap, then has TableFactory build the table. createReportData walks the
 * table's risk decomposition scheme for each period, sorts sibling nodes with
 * ClassificationNodeComparator and reads cells back by column name. When a classification and
 * levels are set, a second table with its own name-to-index map is built, and its tree is hung
 * under each period's root entry. Fields set in init and createAnalyticTable are read by the later
 * steps, so those two must run first.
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
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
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
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.SumAccumulator;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.HitRateReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.report.PAFactorStatsFactor;
import com.teltavo.model.report.PAFactorStatsFactorPeriodData;
import com.teltavo.model.report.PAGroupingResultsFactor;
import com.teltavo.model.report.PAPortResultsDecompFactor;
import com.teltavo.model.report.PAPortfolioResults;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.ReportTenLevelsModelEntry;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.joda.time.LocalDate;

/**
 *
 * Subperiod Factor Groups report Exporter - exports report data into Object tree
 *
 */
public class SubperiodFactorGroupsReportExporter extends AbstractReportExporter<PAReportData, TimeSeriesFactorPATable>
{

	/**
	 * Compares time series row keys by the start date of the measurement period.
	 */
	public static final Comparator<TimeSeriesRowKey<ClassificationNode>> PERIOD_START_DATE_COMPARATOR = new Comparator<TimeSeriesRowKey<ClassificationNode>>()
	{
		// Orders keys only by the start of the period, so two keys for different nodes in the same
		// period compare as equal.
		public int compare(TimeSeriesRowKey<ClassificationNode> k1, TimeSeriesRowKey<ClassificationNode> k2)
		{
			return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
		}
	};
	/**
	 * These strings are both the column names given to TSFactorPAColumn and the keys of the
	 * name-to-index maps, so the code that writes a column and the code that reads it must use the
	 * same constant. MARKET_TIMING is also matched, ignoring case, against entry names.
	 */
	protected static final String MARKET_TIMING = "Market Timing";
	protected static final String T_STAT = "T-Stat";
	protected static final String IR = "IR";
	protected static final String PREDICTED_RISK = "Predicted Risk";
	/**
	 * Column name for whichever risk analytic the risk type selects (predicted, realized or
	 * Bayesian); only the non-subperiod column set registers it.
	 */
	protected static final String RISK = "RISK_TYPE_Risk";
	protected static final String AVG_EXPOSURE = "Average Exposure";
	protected static final String HIT_RATE = "Hit Rate";
	protected static final String CONTRIBUTION = "Contribution";
	protected static final String CUMCONTRIBUTION = "Contribution(cum)";
	protected static final String EXPOSURE = "Exposure";
	protected static final String AVG_WTD_EXP = "Average Weighted Exposure";
	protected static final String INFORMATION_RATIO = "Information Ratio";

	/**
	 * Copied from the parameters in createAnalyticTable; createAnalyticColumns and getSectorsTable
	 * read them, so they are unset until that method runs.
	 */
	protected String portfolioId;
	protected String benchmarkId;
	protected String riskModelId;
	/**
	 * True when a benchmark name is given; then contribution and exposure use active holdings from
	 * AnalyticsUtils instead of the plain portfolio holdings.
	 */
	protected boolean hasBenchmark;

	/**
	 * Configuration for the main table, assigned at the end of createAnalyticColumns and handed to
	 * TableFactory.
	 */
	protected TSFactorBasedPADecomConfiguration config;
	/**
	 * Configuration for the sector table, built inside getSectorsTable.
	 */
	protected TSFactorBasedPADecomConfiguration config2;
	/**
	 * Shared by both tables and created in createAnalyticTable, so getSectorsTable depends on that
	 * method having run.
	 */
	protected TimeSeriesContext context;
	/**
	 * Period parameters derived from the reporting frequency, reused by the sector table.
	 */
	protected ReportTsParameters tsp;
	protected ReportSettingsParameters params;
	//mapping for column names/indices
	protected final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
	/**
	 * Plays the same role as columnNamesIndexMap for the sector table: addColumnForSectors fills
	 * it and getColumnValueForSectors reads it, because each table has its own column list.
	 */
	protected final Map<String, Integer> columnNamesIndexMap2 = Maps.newHashMap();
	/**
	 * Orders the TreeSets of sibling nodes; it reads the riskModel field, so it depends on init
	 * having set it.
	 */
	protected final ClassificationNodeComparator comparator = new ClassificationNodeComparator();
	/**
	 * Set in init from the same parameter as riskModelId; used to strip the risk model prefix from
	 * node names before they are named and sorted.
	 */
	private String riskModel;

	public SubperiodFactorGroupsReportExporter(IDataController dataController, IEventManager eventManager)
	{
		super(dataController, eventManager);
	}

	/**
	 * Resets the state for each run. Clearing both maps matters when an exporter is reused: after
	 * a run that registered IR at index 5, a later subperiod run would otherwise still resolve IR
	 * to that stale index instead of getting null.
	 */
	@Override
	protected void init(ReportSettingsParameters params)
	{
		eventManager.logInitializing();
		this.hasBenchmark = params.getBenchmarkName() != null;
		columnNamesIndexMap.clear();
		columnNamesIndexMap2.clear();
		riskModel = params.getRiskModelName();
		this.params = params;
	}

	/**
	 * Sets up the shared context and period parameters and builds the main table in subperiod
	 * mode. Errors the table collected while computing are only logged; a TimeSeriesException
	 * during creation is rethrown as a TableCreationException with the cause attached.
	 */
	@Override
	protected TimeSeriesFactorPATable createAnalyticTable(ReportSettingsParameters params)
	{

		eventManager.logCreatingAnalyticTable();
		this.portfolioId = params.getPortfolioName();
		this.benchmarkId = params.getBenchmarkName();
		this.riskModelId = params.getRiskModelName();

		// Fixed strings name the exchange rate and description attributes; the portfolio id is
		// also put into the context as a parameter.
		this.context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		this.context.setParameter("portfolioId", portfolioId);

		// this.config must be set here, before the factory call below reads it. Passing true
		// selects the subperiod columns Predicted Risk, Contribution, Exposure and
		// Contribution(cum), at indices 0 to 3.
		createAnalyticColumns(params,true);
		this.tsp = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);
		TimeSeriesFactorPATable table = null;
		String errorMessage = "Error creating Subperiod Factor Groups table";
		try
		{
			table = TableFactory.createTimeSeriesFactorPATable(this.config, this.context, this.tsp, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
			return table;
		}
		catch (TimeSeriesException e)
		{
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}

	}

	/**
	 * Builds the column list and this.config. With isSubPeriod true it registers four columns;
	 * with false it registers eight: Predicted Risk, Contribution, Exposure, the chosen risk,
	 * Average Exposure, IR, T-Stat and Hit Rate, at indices 0 to 7. Each addColumn call records
	 * the index, so later lookups by name hit the right cell.
	 */
	protected void createAnalyticColumns(ReportSettingsParameters params, boolean isSubPeriod)
	{
		SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
		PAAnalyticBuilder paBuilder = new PAAnalyticBuilder(dataController);
		// Contribution and exposure are scaled by this reference value; variance is scaled by its
		// square below.
		SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);
		PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
		AssetDoubleAnalytic activeHoldings = hasBenchmark ? AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId) : portfolioHoldings;

		// Active contribution
		PAFactorScaleAnalytic contribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(activeHoldings), refValue);
		PAFactorScaleAnalytic exposure = new PAFactorScaleAnalytic(new FactorPAPortfolioExposureAnalytic(activeHoldings), refValue);

		// The reference value raised to the power two through the "^" operator; for example, a
		// reference value of 4 gives 16.
		SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");

		// scale the factor variance by the sqr ref value
		PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);

		RiskScalingType riskScalingType = RiskScalingType.ANNUALIZED;
		// Predicted risk is annualized, and the same scaling type is reused for realized risk.
		FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance, riskScalingType);

List<TSFactorPAColumn> columnList = Lists.newArrayList();

addColumn(columnList, PREDICTED_RISK, predictedRisk);
		
		// The cumulative column always gets this linker. Contribution, IR and T-Stat get it only
		// when getCarinoLinkerReducer returns a reducer; otherwise they get null.
		CarinoLinker linker = paBuilder.getContributionLinker(portfolioId, benchmarkId);
		CarinoLinkerReducer reducer = getCarinoLinkerReducer(params, linker, isSubPeriod);
		CarinoLinker nonCumLinker = null;
		
		if (reducer != null)
		{
nonCumLinker = linker;
		}
		
		addColumn(columnList, CONTRIBUTION, contribution, null, reducer, nonCumLinker);

addColumn(columnList, EXPOSURE, exposure);
		
		if( isSubPeriod )
		{
			// The cumulative column differs from Contribution only in its SumAccumulator and in
			// always receiving the linker.
			addColumn(columnList, CUMCONTRIBUTION, contribution, new SumAccumulator(), reducer, linker);
		}
		else
		{
			// Realized risk is derived from contribution. Both predicted and realized risk are
			// passed to the Bayesian risk analytic, together with the configured half-life.
			FactorPARealizedRiskAnalytic realizedRisk = new FactorPARealizedRiskAnalytic(contribution, riskScalingType);
			ItfRiskAnalytic riskAnalytic = null;
			// The risk type in the parameters picks one risk analytic. It is registered under the
			// single RISK name and also passed to IR and T-Stat.
			if (RiskType.fromName(params.getRiskType()).equals(RiskType.PREDICTED_RISK))
			{
riskAnalytic = predictedRisk;
				addColumn(columnList, RISK, predictedRisk);
			}
			else if (RiskType.fromName(params.getRiskType()).equals(RiskType.REALIZED_RISK))
			{
riskAnalytic = realizedRisk;
				addColumn(columnList, RISK, realizedRisk);
			}
			else if (RiskType.fromName(params.getRiskType()).equals(RiskType.BAYESIAN_RISK))
			{
				SummaryDoubleAnalytic bayesianHalfLife = new DoubleWrapper(params.getBayesianHalfLife());
				FactorPABayesianRiskAnalytic bayesianRisk = new FactorPABayesianRiskAnalytic(predictedRisk, realizedRisk, bayesianHalfLife);
riskAnalytic = bayesianRisk;
				addColumn(columnList, RISK, bayesianRisk);

			}
			else
			{
				// Any other risk type stops column building here, before this.config is assigned.
				throw new IllegalArgumentException("unsupported risk type : " + params.getRiskType());
			}

			PAFactorAnalytic ir = new FactorPAInfoRatioAnalytic(contribution, reducer, riskAnalytic);

			PAFactorAnalytic tstat = new FactorPATstatAnalytic(contribution, reducer, riskAnalytic);

			// Average Exposure and Hit Rate reuse the exposure and contribution analytics, but
			// reduce the periods with their own reducers and get no linker.
			addColumn(columnList, AVG_EXPOSURE, exposure, null, new TSRiskFactorTablePeriodReducer(new AverageValueReducer()), null);
			addColumn(columnList, IR, ir, null, null, nonCumLinker);
        	addColumn(columnList, T_STAT, tstat, null, null, nonCumLinker);
			addColumn(columnList, HIT_RATE, contribution, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()), null);
		}

		FactorRiskModelAnalytic factorRiskModelAnalytic = new FactorRiskModelLookup(riskModelId);

		// The risk model's default classification scheme is passed to the configuration as the
		// grouping of factors.
		String schemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, params.getRiskModelName());
		ClassificationSchemeAnalytic scheme = ClassificationSchemeUtils.getDefaultClassificationSchemeAnalytic(dataController, params.getRiskModelName(), schemeName);
		// A null flag counts as false, and the market portfolio name is passed only when timing is
		// on; for example, a market portfolio set alongside a null flag is ignored.
		boolean computeMarketTiming = (params.isComputeMarketTiming() == null) ? false : params.isComputeMarketTiming().booleanValue();
		String marketPortfolio = (computeMarketTiming ? params.getMarketPortfolioName() : null);
		this.config = new TSFactorBasedPADecomConfiguration(factorRiskModelAnalytic, columnList, portfolioId, benchmarkId, scheme, computeMarketTiming, marketPortfolio);
	}

	/**
	 * Fills reportData with one PAFactorStatsFactorPeriodData tree per period. Each root holds the
	 * values of the scheme's root node and gets one subtree per child node, in comparator order;
	 * when a sector table exists, its tree is appended under the root too. The portfolio results
	 * object is set but left empty.
	 */
	@Override
	protected void createReportData(PAReportData reportData, TimeSeriesFactorPATable table, ExplorerPrecomputedData precomputedData)
	{
		eventManager.logCreatingReportData();
		//add sectors
		TimeSeriesFactorPATable sectorTable = null;
		// The sector table is built only when both a classification name and levels are given;
		// otherwise no sector subtree is added.
		if(params.getClassificationName()!=null && params.getClassificationLevels()!=null)
			sectorTable = getSectorsTable();

		List<TimeSeriesRowKey<ClassificationNode>> keys = Lists.newArrayList(table.getRowKeys());

		Collections.sort(keys, TimeSeriesRiskFactorTable.PERIOD_START_DATE_COMPARATOR);

		PAFactorStatsFactor paFactorStatsFactor = new PAFactorStatsFactor();
		PAPortfolioResults paPortfolioResults = new PAPortfolioResults();

		// Periods come from the table's period data, and each one gets a fresh root entry.
		for(SinglePeriod period: table.getTimeSeriesPeriodData().getPeriods())
		{
			PAFactorStatsFactorPeriodData paFactorStatsRootEntry = new PAFactorStatsFactorPeriodData(); 

			ClassificationScheme riskDecompositionScheme = table.getRiskDecompositionScheme();
			// A period without a risk decomposition scheme adds nothing, and if no period has one,
			// the data map stays null.
			if (riskDecompositionScheme != null)
			{
ClassificationNode rootNode = riskDecompositionScheme.getRoot();
					setEntryValues(paFactorStatsRootEntry, table, rootNode, period);
					Set<ClassificationNode> nodes = rootNode.getChildren();
					// The TreeSet keeps only one of any children the comparator ranks as equal,
					// for example two nodes whose names match once the prefix is stripped.
					Set<ClassificationNode> sortedChildren = new TreeSet<ClassificationNode>(this.comparator);
					sortedChildren.addAll(nodes);

					for (ClassificationNode child : sortedChildren)
					{
						createEntry(table, child, paFactorStatsRootEntry, period);
					}
					
					// The map is created on the first period that has a scheme and is then shared
					// by all later periods.
					if( paFactorStatsFactor.getDataMap() == null )
					{
						Map<LocalDate, PAFactorStatsFactorPeriodData>  dataMap = Maps.newHashMap();
						paFactorStatsFactor.setDataMap(dataMap);						
					}
					if(sectorTable!=null)
					 addSectorsInfo(sectorTable, period, paFactorStatsRootEntry);
					// Entries are keyed by the period's last trading day, while each entry carries
					// the previous trading day as its date; a second period with the same last
					// trading day would replace the first.
					paFactorStatsFactor.getDataMap().put(period.getLastTradingDayOfPeriod(), paFactorStatsRootEntry);
			}
		}

reportData.setPaFactorStatsFactor(paFactorStatsFactor);
		reportData.setPaPortfolioResults(paPortfolioResults);
	}

	/**
	 * Finds the sector table's period that equals the given one and hangs its tree under the
	 * factor root. A wrapper named after the sector root holds the sector root entry, whose
	 * children follow it. A period missing from the sector table adds nothing.
	 */
	private void addSectorsInfo(TimeSeriesFactorPATable table, SinglePeriod period, PAFactorStatsFactorPeriodData paFactorStatsRootEntry)
	{
		List<TimeSeriesRowKey<ClassificationNode>> keys = Lists.newArrayList(table.getRowKeys());

		Collections.sort(keys, TimeSeriesRiskFactorTable.PERIOD_START_DATE_COMPARATOR);
		for(SinglePeriod singlePeriod: table.getTimeSeriesPeriodData().getPeriods())
		{
			if(!singlePeriod.equals(period))
				continue;
			
			ClassificationScheme riskDecompositionScheme = table.getRiskDecompositionScheme();
			if (riskDecompositionScheme != null)
			{
ClassificationNode rootNode = riskDecompositionScheme.getRoot();
				PAFactorStatsFactorPeriodData sectorRootEntry = new PAFactorStatsFactorPeriodData();
				// The wrapper carries only a name and a date; the sector root's values live in
				// sectorRootEntry, one level down.
				PAFactorStatsFactorPeriodData dummyParent = new PAFactorStatsFactorPeriodData();
				dummyParent.setPeriodDate(period.getPreviousTradingDay());
				dummyParent.setEntryName(rootNode.getName());						
				dummyParent.addChild(sectorRootEntry);
				paFactorStatsRootEntry.addChild(dummyParent);
					// This five-argument overload uses its last argument as the entry name, so the
					// sector root entry is named with the classification levels value rather than
					// the cleaned node name.
					setEntryValuesForSectors(sectorRootEntry, table, rootNode, period, params.getClassificationLevels());
					// The sector root's direct children keep the order getChildren yields; only
					// deeper levels are sorted, inside createEntryForSectors.
					List<ClassificationNode> nodes = Lists.newLinkedList();
					for(ClassificationNode node: rootNode.getChildren())
						nodes.add(node);

					for (ClassificationNode child : nodes)
					{
						createEntryForSectors(table, child, sectorRootEntry, period);
					}
			}			
		}		
	}

	/**
	 * Builds a second table over the requested classification and levels. Its column indices go
	 * into columnNamesIndexMap2. If table creation throws a TimeSeriesException, this method
	 * throws a TableCreationException.
	 */
	protected TimeSeriesFactorPATable getSectorsTable()
	{
		// Unlike createAnalyticColumns, this builds its own Carino linker from portfolio and
		// benchmark returns instead of asking the PA builder for one.
		SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
		SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);
		PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);

		AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
		AssetDoubleAnalytic activeHoldings;
		// The portfolio return is the holdings-weighted daily base-currency return divided by the
		// reference value; the benchmark return is built the same way from the benchmark scaled to
		// the portfolio.
		SummaryDoubleAnalytic folioBaseCurrencyReturn2 = new WeightedTotalValueAnalytic(portfolioHoldings, dailyReturn);
		SummaryDoubleAnalytic benchmarkReturn = null;
		AssetDoubleAnalytic scaledBenchmark = null;

		if (hasBenchmark)
		{
activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);

			scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
			SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
			benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
		}
		else
		{
			activeHoldings = portfolioHoldings;
		}

		SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn2, refValue, "/");

		// Active contribution
		PAFactorScaleAnalytic contribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(activeHoldings), refValue);
		PAFactorScaleAnalytic exposure = new PAFactorScaleAnalytic(new FactorPAPortfolioExposureAnalytic(activeHoldings), refValue);

		SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");

		// scale the factor variance by the sqr ref value
		PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);

		List<TSFactorPAColumn> columnList = Lists.newArrayList();

		FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance, RiskScalingType.ANNUALIZED);
		addColumnForSectors(columnList, PREDICTED_RISK, predictedRisk);

		// With a benchmark, the linker is built as ACTIVE from both returns; without one, it is
		// built as MANAGED with a null benchmark return.
		CarinoLinker linker = hasBenchmark ? new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE) : new CarinoLinker(folioReturn, null, PortfolioType.MANAGED);
		CarinoLinkerReducer reducer = getCarinoLinkerReducer(params, linker, true);

		// These columns mirror the main table's subperiod set, giving indices 0 to 3 in
		// columnNamesIndexMap2; contribution gets the linker only when a reducer exists.
		addColumnForSectors(columnList, CONTRIBUTION, contribution, null, reducer, reducer == null ? null : linker);
addColumnForSectors(columnList, EXPOSURE, exposure);

addColumnForSectors(columnList, CUMCONTRIBUTION, contribution, new SumAccumulator(), reducer, linker);
		
		FactorRiskModelAnalytic factorRiskModelAnalytic = new FactorRiskModelLookup(riskModelId);

		boolean computeMarketTiming = (params.isComputeMarketTiming() == null) ? false : params.isComputeMarketTiming().booleanValue();
		String marketPortfolio = (computeMarketTiming ? params.getMarketPortfolioName() : null);
		// The classification lookup and its levels take the place of the risk model's default
		// scheme used by the main table.
		this.config2 = new TSFactorBasedPADecomConfiguration(factorRiskModelAnalytic, columnList, portfolioId, benchmarkId, new ClassificationLookup(params.getClassificationName()), params.getClassificationLevels(), computeMarketTiming, marketPortfolio );
		TimeSeriesFactorPATable table = null;
		try
		{
			// Needs this.context and this.tsp from createAnalyticTable; unlike the main table,
			// errors collected by the table are not logged here.
			table = TableFactory.createTimeSeriesFactorPATable(this.config2, this.context, this.tsp, false);
		}
		catch (TimeSeriesException e)
		{
			throw new TableCreationException("Error creating sector table: " + e.getMessage(), e);
		}
		return table;
	}

	/**
	 * Prints an entry and its subtree to standard output, one line per entry, adding one dash to
	 * the prefix per level; for example, a grandchild's line starts with two more dashes than the
	 * root's. Every child is cast to PAFactorStatsFactorPeriodData.
	 */
	private void display(PAFactorStatsFactorPeriodData entry, String levelPrefix)
	{
		System.out.println(levelPrefix + entry.getEntryName()+ ":" + entry.getContribution()+","+entry.getCumContribution()+","+entry.getRisk()+","+entry.getExposure());
		for(ReportTenLevelsModelEntry f: entry.getChildren())
		{
			display((PAFactorStatsFactorPeriodData) f, levelPrefix + "-");
		}
	}

	/**
	 * Creates the entry for a node under parent and recurses into its sorted children. The new
	 * entry copies the parent's type, so a whole subtree shares its root's type, and that type
	 * decides which fields setEntryValues fills. The recursion goes as deep as the classification
	 * tree.
	 */
	protected ReportTenLevelsModelEntry createEntry(TimeSeriesFactorPATable table, ClassificationNode classificationNode, ReportTenLevelsModelEntry parent, SinglePeriod period)
	{
		ReportTenLevelsModelEntry entry;
		if (parent instanceof PAFactorStatsFactorPeriodData)
		{
entry = new PAFactorStatsFactorPeriodData();
		}
		else if (parent instanceof PAGroupingResultsFactor)
		{
entry = new PAGroupingResultsFactor();
		}
		else
		{
entry = new PAPortResultsDecompFactor();
		}
		// Values are filled before the entry is linked, and the link is set in both directions:
		// the parent holds the child and the child points to its parent.
		setEntryValues(entry, table, classificationNode, period);
		parent.addChild(entry);
		entry.setParentEntry(parent);

		Set<ClassificationNode> children = classificationNode.getChildren();
		Set<ClassificationNode> sortedChildren = new TreeSet<ClassificationNode>(this.comparator);
		sortedChildren.addAll(children);

		for (ClassificationNode child : sortedChildren)
		{
createEntry(table, child, entry, period);
		}
		
		return entry;
	}

	/**
	 * Walks the tree the same way as createEntry, but reads the sector table through
	 * columnNamesIndexMap2 and cleans node names further.
	 */
	protected ReportTenLevelsModelEntry createEntryForSectors(TimeSeriesFactorPATable table, ClassificationNode classificationNode, ReportTenLevelsModelEntry parent, SinglePeriod period)
	{
		ReportTenLevelsModelEntry entry;
		if (parent instanceof PAFactorStatsFactorPeriodData)
		{
			entry = new PAFactorStatsFactorPeriodData();
		}
		else if (parent instanceof PAGroupingResultsFactor)
		{
entry = new PAGroupingResultsFactor();
		}
		else
		{
entry = new PAPortResultsDecompFactor();
		}
		setEntryValuesForSectors(entry, table, classificationNode, period);
		parent.addChild(entry);
		entry.setParentEntry(parent);

		Set<ClassificationNode> children = classificationNode.getChildren();
		Set<ClassificationNode> sortedChildren = new TreeSet<ClassificationNode>(this.comparator);
		sortedChildren.addAll(children);

		for (ClassificationNode child : sortedChildren)
		{
createEntryForSectors(table, child, entry, period);
		}
		return entry;
	}

	/**
	 * The entry name is the node name with the risk model prefix removed.
	 */
	protected void setEntryValues(ReportTenLevelsModelEntry entry, TimeSeriesFactorPATable table, ClassificationNode classificationNode, SinglePeriod period)
	{
		setEntryValues(entry, table, classificationNode, period, cleanupRiskModelPrefix(this.riskModel, classificationNode.getName()));
	}

	protected void setEntryValuesForSectors(ReportTenLevelsModelEntry entry, TimeSeriesFactorPATable table, ClassificationNode classificationNode, SinglePeriod period)
	{
		// The sector name also passes through cleanupNodeName after the prefix is stripped.
		setEntryValuesForSectors(entry, table, classificationNode, period, cleanupNodeName(cleanupRiskModelPrefix(this.riskModel, classificationNode.getName())));
	}

	/**
	 * Reads the row for this period and node and copies its cells into the fields the entry's type
	 * has. Any column not registered for the current run yields null; for example, IR and T-Stat
	 * after a subperiod build.
	 */
	protected void setEntryValues(ReportTenLevelsModelEntry entry, TimeSeriesFactorPATable table, ClassificationNode classificationNode, SinglePeriod period, String entryName)
	{
		entry.setEntryName(entryName);

		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, classificationNode);
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);

		// Stats entries take their risk from Predicted Risk, while grouping and decomposition
		// entries use the RISK column chosen by the risk type.
		if (entry instanceof PAFactorStatsFactorPeriodData)
		{
			((PAFactorStatsFactorPeriodData) entry).setPeriodDate(period.getPreviousTradingDay());

			((PAFactorStatsFactorPeriodData) entry).setContribution((Double) getColumnValue(row, CONTRIBUTION));
			((PAFactorStatsFactorPeriodData) entry).setCumContribution((Double) getColumnValue(row, CUMCONTRIBUTION));
			((PAFactorStatsFactorPeriodData) entry).setRisk((Double) getColumnValue(row, PREDICTED_RISK));

			((PAFactorStatsFactorPeriodData) entry).setExposure((Double) getColumnValue(row, EXPOSURE));

		}
		else if (entry instanceof PAGroupingResultsFactor)
		{
			// A node named Market Timing, in any letter case, gets no IR, T-Stat or risk; only its
			// contribution, average exposure and hit rate are set.
			if (!entryName.equalsIgnoreCase(MARKET_TIMING))
			{
				((PAGroupingResultsFactor) entry).setInformationRatio((Double) getColumnValue(row, IR));

				((PAGroupingResultsFactor) entry).setTStat((Double) getColumnValue(row, T_STAT));

				((PAGroupingResultsFactor) entry).setRisk((Double) getColumnValue(row, RISK));
			}

			((PAGroupingResultsFactor) entry).setContribution((Double) getColumnValue(row, CONTRIBUTION));

			((PAGroupingResultsFactor) entry).setAvgWtdExp((Double) getColumnValue(row, AVG_EXPOSURE));
			((PAGroupingResultsFactor) entry).setHitRate((Double) getColumnValue(row, HIT_RATE));

		}
		else
		{
((PAPortResultsDecompFactor) entry).setDecompositionReturn((Double) getColumnValue(row, CONTRIBUTION));

			// Decomposition entries store the contribution as their decomposition return; Market
			// Timing again skips risk, IR and T-Stat.
			if (!entryName.equalsIgnoreCase(MARKET_TIMING))
			{
				((PAPortResultsDecompFactor) entry).setRisk((Double) getColumnValue(row, RISK));
				((PAPortResultsDecompFactor) entry).setInformationRatio((Double) getColumnValue(row, IR));
				((PAPortResultsDecompFactor) entry).setTStat((Double) getColumnValue(row, T_STAT));
			}

		}

	}

	/**
	 * Only stats entries get values here; an entry of any other type ends up with just its name.
	 */
	protected void setEntryValuesForSectors(ReportTenLevelsModelEntry entry, TimeSeriesFactorPATable table, ClassificationNode classificationNode, SinglePeriod period,
			String entryName)
	{
		entry.setEntryName(entryName);

		TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, classificationNode);
		Table.Row<TimeSeriesRowKey<ClassificationNode>> row = table.getRow(rowKey);

		if (entry instanceof PAFactorStatsFactorPeriodData)
		{
			((PAFactorStatsFactorPeriodData) entry).setPeriodDate(period.getPreviousTradingDay());

			((PAFactorStatsFactorPeriodData) entry).setContribution((Double) getColumnValueForSectors(row, CONTRIBUTION));
			((PAFactorStatsFactorPeriodData) entry).setCumContribution((Double) getColumnValueForSectors(row, CUMCONTRIBUTION));
			((PAFactorStatsFactorPeriodData) entry).setRisk((Double) getColumnValueForSectors(row, PREDICTED_RISK));

			((PAFactorStatsFactorPeriodData) entry).setExposure((Double) getColumnValueForSectors(row, EXPOSURE));
		}
	}

	/**
	 * Looks up the column's position by name and reads that cell; a name that is not registered
	 * returns null without touching the row.
	 */
	protected Object getColumnValue(Table.Row<TimeSeriesRowKey<ClassificationNode>> row, String columnName)
	{
		Object value = null;
		Integer columnIndex = this.columnNamesIndexMap.get(columnName);
		if (columnIndex != null)
		{
value = row.getValue(columnIndex.intValue());
		}
		return value;
	}

	/**
	 * Appends the column and maps its name to its position in the list. The map is right only
	 * while the table lays out its columns in list order and no name repeats; a repeated name
	 * would point to the later index.
	 */
	protected void addColumn(List<TSFactorPAColumn> columnList, String name, PAFactorAnalytic analytic, TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer linkerReducer,
			CarinoLinker linker)
	{
		TSFactorPAColumn column = new TSFactorPAColumn(name, analytic, accumulator, linkerReducer, linker);
		columnList.add(column);
		this.columnNamesIndexMap.put(column.getName(), columnList.size() - 1);
	}

	protected void addColumn(List<TSFactorPAColumn> columnList, String name, PAFactorAnalytic analytic)
	{
		TSFactorPAColumn column = new TSFactorPAColumn(name, analytic);
		columnList.add(column);
		this.columnNamesIndexMap.put(column.getName(), columnList.size() - 1);
	}
	
	/**
	 * Sector-table counterpart of getColumnValue, reading positions from columnNamesIndexMap2.
	 */
	protected Object getColumnValueForSectors(Table.Row<TimeSeriesRowKey<ClassificationNode>> row, String columnName)
	{
		Object value = null;
		Integer columnIndex = this.columnNamesIndexMap2.get(columnName);
		if (columnIndex != null)
		{
			value = row.getValue(columnIndex.intValue());
		}
		return value;
	}

	/**
	 * Sector-table counterpart of addColumn; positions go into columnNamesIndexMap2.
	 */
	protected void addColumnForSectors(List<TSFactorPAColumn> columnList, String name, PAFactorAnalytic analytic, TSAccumulator<Double> accumulator,
			TSRiskFactorTablePeriodReducer linkerReducer, CarinoLinker linker)
	{
		TSFactorPAColumn column = new TSFactorPAColumn(name, analytic, accumulator, linkerReducer, linker);
		columnList.add(column);
		this.columnNamesIndexMap2.put(column.getName(), columnList.size() - 1);
	}

	protected void addColumnForSectors(List<TSFactorPAColumn> columnList, String name, PAFactorAnalytic analytic)
	{
		TSFactorPAColumn column = new TSFactorPAColumn(name, analytic);
		columnList.add(column);
		this.columnNamesIndexMap2.put(column.getName(), columnList.size() - 1);
	}

	/**
	 * Orders sibling nodes for the report by their names with the risk model prefix removed. Two
	 * factor-type names follow the RAFactorType order, two risk-node names follow riskNodes, names
	 * ending in Covariance sort after the rest, and every other pair falls back to plain string
	 * order.
	 */
	private class ClassificationNodeComparator implements Comparator<ClassificationNode>
	{
		private static final String COVARIANCE = "Covariance";
		/**
		 * Fixed order for the top-level risk nodes: Trading Effect, Market Timing, Specific,
		 * Factor.
		 */
		List<String> riskNodes = Lists.newArrayList("Trading Effect", MARKET_TIMING, "Specific", "Factor");
		private final List<String> factorTypes = RAFactorType.getSortedFactorTypes();
		

		/**
		 * When neither name is a factor type, Specific against Trading Effect gives 2 - 0 = 2, so
		 * Trading Effect comes first.
		 */
		public int compare(ClassificationNode o1, ClassificationNode o2)
		{
			String node11 = cleanupRiskModelPrefix(riskModel, o1.getName());
			String node22 = cleanupRiskModelPrefix(riskModel, o2.getName());

			int result = 0;
			boolean resultFound = false;

			// Both operands are small list positions, so the subtraction cannot overflow.
			if (isRAFactorType(node11) && isRAFactorType(node22))
			{
result = factorTypes.indexOf(node11) - factorTypes.indexOf(node22);
				resultFound = true;
			}
			else if (riskNodes.contains(node11) && riskNodes.contains(node22))
			{
result = riskNodes.indexOf(node11) - riskNodes.indexOf(node22);
				resultFound = true;
			}
			else if (node11.endsWith(COVARIANCE) || node22.endsWith(COVARIANCE))
			{
				// ends with covariance goes to the end
				if (node11.endsWith(COVARIANCE) && !node22.endsWith(COVARIANCE))
				{
result = 1;
					resultFound = true;
				}
				if (node22.endsWith(COVARIANCE) && !node11.endsWith(COVARIANCE))
				{
// When both names end in Covariance, neither check applies and the names sort alphabetically.
result = -1;
					resultFound = true;
				}
			}

			// The fallback is String.compareTo on the cleaned names, so it is case-sensitive and
			// upper-case names sort before lower-case ones.
			return resultFound ? result : node11.compareTo(node22);
		}

	}

}
