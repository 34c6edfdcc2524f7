/*
 * Builds a time-series factor performance attribution table with two columns, per-period predicted
 * risk and a cumulative risk picked by the report's risk type, then copies the Total, Factor and
 * Specific row values for each period into the period entries already held by the report data. The
 * three overridden methods share state and must run in order: init sets hasBenchmark and clears
 * columnNamesIndexMap, createAnalyticTable fills that map through addColumn while building the
 * table, and createReportData reads values back by column name through getColumnValue.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.analytics.RiskType;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPABayesianRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPredictedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPARealizedRiskAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAVarianceAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.PASubperiodResultsFactor;
import com.teltavo.model.report.PASubperiodResultsFactorPeriodData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FactorPASubperiodOverviewReportTSFactorPATableExporter extends AbstractReportExporter<PAReportData, TimeSeriesFactorPATable> {
	
	/**
	 * Orders row keys by the start date of their key period, earliest first; keys with equal start
	 * dates compare as 0.
	 */
	public static final Comparator<TimeSeriesRowKey<ClassificationNode>> PERIOD_START_DATE_COMPARATOR = new Comparator<TimeSeriesRowKey<ClassificationNode>>() 
	{

		@Override
		public int compare(TimeSeriesRowKey<ClassificationNode> k1, TimeSeriesRowKey<ClassificationNode> k2) {
			return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
		}
	};

    /**
     * Column names given to the table; they are also the keys of columnNamesIndexMap, so reading a
     * value needs the same constant that added the column.
     */
    private static final String RISK = "Risk";
    private static final String CUM_RISK = "Cum Risk";
    /**
     * Matched against the names of the classification nodes in the table's row keys to find the
     * three risk rows read per period.
     */
    private static final String TOTAL_NODE = "Total";
    private static final String FACTOR_NODE = "Factor";
    private static final String SPECIFIC_NODE = "Specific";
    
    /**
     * Position of each column in the list handed to the table, keyed by column name; cleared in
     * init so each run holds only the columns it adds.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
    /**
     * Decides in createAnalyticTable whether risk is computed on active holdings or on plain
     * portfolio holdings.
     */
    private boolean hasBenchmark;

	public FactorPASubperiodOverviewReportTSFactorPATableExporter(IDataController dataController, IEventManager eventManager) {
		super(dataController, eventManager);
	}

	@Override
	protected void init(ReportSettingsParameters params) {
		eventManager.logInitializing();
		hasBenchmark = params.getBenchmarkName() != null;
        this.columnNamesIndexMap.clear();
	}

	@Override
	protected TimeSeriesFactorPATable createAnalyticTable(ReportSettingsParameters params) {
		eventManager.logCreatingAnalyticTable();
		String riskModelId = params.getRiskModelName();
        String portfolioId = params.getPortfolioName();
        String benchmarkId = params.getBenchmarkName();
        
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
		SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);
		
		AssetDoubleAnalytic pf = new PortfolioHoldings(portfolioId);
        // Without a benchmark the "active" holdings are just the portfolio holdings, so all risk
        // figures below are then portfolio risk rather than active risk.
        AssetDoubleAnalytic activeHoldings = hasBenchmark ? AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId) : pf;
            
        PAFactorAnalytic contribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(activeHoldings), refValue);
        
        List<TSFactorPAColumn> columns = Lists.newArrayList();
        RiskScalingType riskScalingType = RiskScalingType.ANNUALIZED;
        SummaryDoubleAnalytic refSqr = new DoubleOperator(refValue, DoubleWrapper.TWO, "^");
        // Variance is scaled by the square of the reference value while contribution is scaled by
        // the value itself, matching how variance grows with the square of a value; with a
        // reference value of 2 the variance scale is 4.
        PAFactorAnalytic variance = new PAFactorScaleAnalytic(new FactorPAVarianceAnalytic(activeHoldings), refSqr);
		FactorPAPredictedRiskAnalytic predictedRisk = new FactorPAPredictedRiskAnalytic(variance, riskScalingType);
		
		SummaryDoubleAnalytic bayesianHalfLife = new DoubleWrapper(params.getBayesianHalfLife());
        // The cumulative analytics take a third argument of true, unlike the per-period predicted
        // risk built above without it.
        FactorPARealizedRiskAnalytic cumulativeRealizedRisk= new FactorPARealizedRiskAnalytic(contribution, RiskScalingType.ANNUALIZED, true);
        FactorPAPredictedRiskAnalytic cumulativePredictedRisk = new FactorPAPredictedRiskAnalytic(variance, RiskScalingType.ANNUALIZED, true);
        // Combines the cumulative predicted and realized risk using the half-life from the report
        // parameters.
        PAFactorAnalytic cumulativeBayesianRisk = new FactorPABayesianRiskAnalytic(cumulativePredictedRisk, cumulativeRealizedRisk, bayesianHalfLife);
        PAFactorAnalytic cumRiskAnalytic = null;
        // All three cumulative analytics are built, but only one becomes the column: realized,
        // then predicted, and any other type that fromName returns falls through to Bayesian.
        if (RiskType.REALIZED_RISK.equals(RiskType.fromName(params.getRiskType())))
			cumRiskAnalytic = cumulativeRealizedRisk;
		else
            if (RiskType.PREDICTED_RISK.equals(RiskType.fromName(params.getRiskType())))
            	cumRiskAnalytic = cumulativePredictedRisk;
            else
            	cumRiskAnalytic = cumulativeBayesianRisk;
        
        // The order of these calls fixes the column indices: RISK is 0 and CUM_RISK is 1.
        addColumn(columns, RISK, predictedRisk);
		addColumn(columns, CUM_RISK, cumRiskAnalytic);
        
		// A missing market-timing setting counts as false.
		boolean computeMarketTiming = params.isComputeMarketTiming() == null ? false : params.isComputeMarketTiming();
		FactorRiskModelAnalytic frm = new FactorRiskModelLookup(riskModelId);
		String schemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, params.getRiskModelName());
		ClassificationSchemeAnalytic schemeAnalytic = ClassificationSchemeUtils.getDefaultClassificationSchemeAnalytic(dataController, params.getRiskModelName(), schemeName);
		TSFactorBasedPADecomConfiguration config = new TSFactorBasedPADecomConfiguration(frm, columns, portfolioId, benchmarkId, schemeAnalytic, computeMarketTiming, params.getMarketPortfolioName());
	
		ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);
		TimeSeriesContext tsContext = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		tsContext.setParameter("portfolioId", portfolioId);
		
		TimeSeriesFactorPATable table = null;
		String errorMessage = "Error creating Factor PA Subperiod Overview - TS Factor table";
		// Per-cell errors collected by the table are only logged and the table is still returned;
		// only a TimeSeriesException aborts, rethrown as TableCreationException with its message
		// appended.
		try {
			table = TableFactory.createTimeSeriesFactorPATable(config, tsContext, tsp, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
			return table;
		} catch (TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}
	}
	
    /**
     * Registers the column under its name at its list position, read after the add: the first
     * column gets index 0. Adding a second column with the same name overwrites the entry with the
     * later index.
     */
    private void addColumn(List<TSFactorPAColumn> columnList, String name, PAFactorAnalytic factorAnalytic) {
        TSFactorPAColumn column = new TSFactorPAColumn(name, factorAnalytic);
        columnList.add(column);
        columnNamesIndexMap.put(column.getName(), columnList.size() - 1);
    }

	@Override
	protected void createReportData(PAReportData reportData, TimeSeriesFactorPATable table, ExplorerPrecomputedData precomputedData) {
		eventManager.logCreatingReportData();
		// Sorts a copy so the table's own key collection is left untouched.
		List<TimeSeriesRowKey<ClassificationNode>> keys = Lists.newArrayList(table.getRowKeys());
        Collections.sort(keys, TimeSeriesRiskFactorTable.PERIOD_START_DATE_COMPARATOR);
        
        // collect the Total, Factor and Specific nodes from the sorted row keys
        Map<String, ClassificationNode> riskKeys = Maps.newHashMap();
        Iterator<TimeSeriesRowKey<ClassificationNode>> iter = keys.iterator();
        // Stops once three distinct node names are found; if the table lacks any of Total, Factor
        // or Specific, iter.next throws NoSuchElementException. Only the node is kept, not its
        // period, so setEntryValues can pair each node with every period.
        while (riskKeys.size() < 3) {
        	TimeSeriesRowKey<ClassificationNode> key = iter.next();
        	if (TOTAL_NODE.equals(key.getKeyObject().getName()) || FACTOR_NODE.equals(key.getKeyObject().getName()) || SPECIFIC_NODE.equals(key.getKeyObject().getName())) {
        		riskKeys.put(key.getKeyObject().getName(), key.getKeyObject());
        	}
        }
		// Reuses results already on the report data, otherwise starts a fresh object that is
		// attached at the end.
		PASubperiodResultsFactor paSubperiodResultsFactor = reportData.getPaSubperiodResultsFactor();
		if (reportData.getPaSubperiodResultsFactor()==null) {
			paSubperiodResultsFactor = new PASubperiodResultsFactor();
		}
	
		
		// With no existing entries an empty list is set, so the loop below does nothing; this
		// method fills entries created elsewhere and never adds new ones.
		if (paSubperiodResultsFactor.getData()==null) {
			List<PASubperiodResultsFactorPeriodData> dataList = Lists.newArrayList();
			paSubperiodResultsFactor.setData(dataList);
		}
		
		// Walks periods in step with entries, so entry i must have period i's previous trading day
		// as its date or an IllegalStateException is thrown; more entries than periods makes
		// periodIter.next throw NoSuchElementException, while extra periods are ignored.
		Iterator<SinglePeriod> periodIter = table.getTimeSeriesPeriodData().getPeriods().iterator();
		for (PASubperiodResultsFactorPeriodData dataEntry: paSubperiodResultsFactor.getData()) {
			SinglePeriod period = periodIter.next();
			if (!period.getPreviousTradingDay().equals(dataEntry.getPeriodDate())) {
				throw new IllegalStateException("The PAReportData has not the expected periods.");
			}
			setEntryValues(dataEntry, table, period, riskKeys);
			paSubperiodResultsFactor.getData().set(paSubperiodResultsFactor.getData().indexOf(dataEntry), dataEntry);
		}
		// Needed when a new results object was created above, since it is not yet attached to the
		// report data.
		reportData.setPaSubperiodResultsFactor(paSubperiodResultsFactor);
	}	
	
	/**
	 * Builds a row key from the period and each of the three nodes and reads both columns from
	 * that row; the Total row feeds the active-risk fields, so without a benchmark these hold
	 * portfolio risk.
	 */
	private void setEntryValues(PASubperiodResultsFactorPeriodData entry, TimeSeriesFactorPATable table, SinglePeriod period, Map<String, ClassificationNode> riskKeys) {
		TimeSeriesRowKey<ClassificationNode> activeRowKey = new TimeSeriesRowKey<ClassificationNode>(period, riskKeys.get(TOTAL_NODE));
		Table.Row<TimeSeriesRowKey<ClassificationNode>> activeRow = table.getRow(activeRowKey);
        entry.setActiveRisk((Double)getColumnValue(activeRow, RISK));
        entry.setCumActiveRisk((Double)getColumnValue(activeRow, CUM_RISK));
		
		TimeSeriesRowKey<ClassificationNode> factorRowKey = new TimeSeriesRowKey<ClassificationNode>(period, riskKeys.get(FACTOR_NODE));
		Table.Row<TimeSeriesRowKey<ClassificationNode>> factorRow = table.getRow(factorRowKey);
        entry.setFactorRisk((Double)getColumnValue(factorRow, RISK));
        entry.setCumFactorRisk((Double)getColumnValue(factorRow, CUM_RISK));
		
		TimeSeriesRowKey<ClassificationNode> specificRowKey = new TimeSeriesRowKey<ClassificationNode>(period, riskKeys.get(SPECIFIC_NODE));
		Table.Row<TimeSeriesRowKey<ClassificationNode>> specificRow = table.getRow(specificRowKey);
        entry.setSpecificRisk((Double)getColumnValue(specificRow, RISK));
        entry.setCumSpecificRisk((Double)getColumnValue(specificRow, CUM_RISK));
	}
	
	/**
	 * A name never registered by addColumn yields null instead of an exception, and the Double
	 * casts in setEntryValues pass that null on to the entry.
	 */
	private Object getColumnValue(Table.Row<TimeSeriesRowKey<ClassificationNode>> row, String columnName) {
        Object value = null;
        Integer columnIndex = columnNamesIndexMap .get(columnName);
        if (columnIndex != null) {
            value = row.getValue(columnIndex);
        }
        return value;
    }
}
