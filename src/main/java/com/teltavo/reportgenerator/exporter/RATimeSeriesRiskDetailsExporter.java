/*
 * Builds a time-series risk factor table for a portfolio, plus active risk against a benchmark
 * when one is named, and copies its values into the report data as per-factor and per-factor-type
 * series keyed by date. init stores the ids from the settings. createAnalyticTable then registers
 * the columns and builds the table from them. createReportData walks the sorted rows and fills
 * factorMap along the way, and that map is how each leaf factor finds its type. The column list,
 * the name-to-index map and factorMap are instance state shared by all of these calls.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSRiskFactorColumn;
import com.teltavo.ati.table.timeseries.TSRiskFactorTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRiskFactorTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.report.RAFactorTimeSeries;
import com.teltavo.model.report.RAFactorTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.RAFactorTypeTimeSeries;
import com.teltavo.model.report.RAFactorTypeTimeSeriesPeriodData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class RATimeSeriesRiskDetailsExporter extends AbstractReportExporter<RAReportData, TimeSeriesRiskFactorTable> {

	/**
	 * These names are also the keys of columnNamesIndexMap, so getColumnValue must be given
	 * exactly these strings.
	 */
	private static final String FACTOR_GROUP_RISK = "Factor Group Risk";
	private static final String ACTIVE_FACTOR_GROUP_RISK = "Active Factor Group Risk";
	private static final String FACTOR_EXPOSURE = "Factor Exposure";
	private static final String ACTIVE_FACTOR_EXPOSURE = "Active Factor Exposure";
	private static final String FACTOR_RISK_PERCENT_VARIANCE = "Factor Risk % of Variance";
	private static final String ACTIVE_FACTOR_RISK_PERCENT_VARIANCE = "Active Factor Risk % of Variance";
	
	/**
	 * The order of this list is the table's column index order; only addColumn fills it and
	 * nothing clears it, so a second createAnalyticTable call on one instance appends duplicates.
	 */
	private final List<TSRiskFactorColumn> columns = Lists.newArrayList();
    /**
     * Maps each column name to its position in columns; a name missing here, such as an active
     * column without a benchmark, makes getColumnValue return null.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
	
	/**
	 * Assigned in createReportData before any getColumnValue call reads it.
	 */
	private TimeSeriesRiskFactorTable analyticTable;
	private boolean hasBenchmark;
	private String portfolioId;
	private String benchmarkId;
	private String riskModelId;
	/**
	 * Maps a factor-type folder name, with the risk model prefix removed, to the prefix-free names
	 * of its children; filled lazily while rows are read, kept across periods, and searched by
	 * getParentNode.
	 */
	private final Map<String, List<String>> factorMap = new HashMap<>();

	public RATimeSeriesRiskDetailsExporter(IDataController dataController, IEventManager eventManager) {
		super(dataController, eventManager);
	}
	
	@Override
	protected void init(ReportSettingsParameters params) {
		eventManager.logInitializing();
		
		// A benchmark counts as present only when a name is given; this flag decides whether the
		// active columns are added and read.
		hasBenchmark = params.getBenchmarkName() != null;
		portfolioId = params.getPortfolioName();
		benchmarkId = params.getBenchmarkName();
		riskModelId = params.getRiskModelName();
	}
	

	@Override
	protected TimeSeriesRiskFactorTable createAnalyticTable(ReportSettingsParameters params) {
		eventManager.logCreatingAnalyticTable();
		
		// The three portfolio columns always come first and take indices 0, 1 and 2; the active
		// ones take 3 to 5 only when a benchmark is set.
		addColumn(FACTOR_GROUP_RISK, RiskFactorAnalyticBuilder.getStandardDeviation(portfolioId));
		addColumn(FACTOR_EXPOSURE, RiskFactorAnalyticBuilder.getRiskFactorNetExposure(riskModelId, portfolioId));
		addColumn(FACTOR_RISK_PERCENT_VARIANCE, RiskFactorAnalyticBuilder.getPercentageOfVariance(riskModelId, portfolioId));
		if (hasBenchmark) {
			addColumn(ACTIVE_FACTOR_GROUP_RISK, RiskFactorAnalyticBuilder.getActiveStandardDeviation(portfolioId, benchmarkId));
			addColumn(ACTIVE_FACTOR_EXPOSURE, RiskFactorAnalyticBuilder.getRiskFactorActiveExposure(portfolioId, benchmarkId));
			addColumn(ACTIVE_FACTOR_RISK_PERCENT_VARIANCE, RiskFactorAnalyticBuilder.getPercentageOfActiveVariance(riskModelId,portfolioId, benchmarkId));
		}
		// columns must already be filled here, because the table configuration is built from that
		// list.
		return buildAnalyticTable(params);
	}

	@Override
	protected void createReportData(RAReportData reportData, TimeSeriesRiskFactorTable analyticTable, ExplorerPrecomputedData precomputedData) {
		eventManager.logCreatingReportData();
			
		this.analyticTable = analyticTable;
		// Copied so that sorting leaves the table's own key collection untouched.
		List<TimeSeriesRowKey<ClassificationNode>> keys = Lists.newArrayList(analyticTable.getRowKeys());
		
		Collections.sort(keys, TimeSeriesRiskFactorTable.PERIOD_START_DATE_COMPARATOR);
		
		// Series already in the report data are reused and extended, so data from earlier exports
		// for the same dates is merged rather than replaced.
		RAFactorTimeSeries raFactorTimeSeries = reportData.getRaFactorTimeSeries();
		if (raFactorTimeSeries == null) {
			raFactorTimeSeries = new RAFactorTimeSeries();
		}
		RAFactorTypeTimeSeries raFactorTypeTimeSeries = reportData.getRaFactorTypeTimeSeries();
		if (raFactorTypeTimeSeries == null) {
			raFactorTypeTimeSeries = new RAFactorTypeTimeSeries();
		}
		Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorTSPeriodDataMap = raFactorTimeSeries.getFactorDataMap();
		if (factorTSPeriodDataMap == null) {
			factorTSPeriodDataMap = Maps.newHashMap();
			raFactorTimeSeries.setFactorDataMap(factorTSPeriodDataMap);
		}

		Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap = raFactorTypeTimeSeries.getFactorTypePeriodMap();
		if (factorTypePeriodMap == null) {
			factorTypePeriodMap = Maps.newHashMap();
		}
		
		for (TimeSeriesRowKey<ClassificationNode> key : keys) {
			// Rows are grouped by the previous trading day of their period, so all rows of one
			// period share one map; new maps are TreeMaps, which keeps factors ordered by name.
			Map<String, RAFactorTimeSeriesPeriodData> raFactorTimeSeriesDataMap = factorTSPeriodDataMap.get(key.getKeyPeriod().getPreviousTradingDay());
			if (raFactorTimeSeriesDataMap == null) {
				raFactorTimeSeriesDataMap = Maps.newTreeMap();
			}
			
			List<RAFactorTypeTimeSeriesPeriodData> periodData = factorTypePeriodMap.get(key.getKeyPeriod().getPreviousTradingDay());
			if (periodData == null) {
				periodData = Lists.newArrayList();
			}
	
			/**
			 * Find type folder keys, and map between type and categories 
			 */
			if (!factorMap.containsKey(cleanupRiskModelPrefix(riskModelId, key.getKeyObject().getName())) && 
					isRAFactorType(cleanupRiskModelPrefix(riskModelId, key.getKeyObject().getName()))) {
				// A folder is recorded only the first time it is met; a leaf whose folder has not
				// yet been recorded finds no parent in getParentNode and is skipped.
				List<String> subFactors = Lists.newArrayList();
				for (ClassificationNode node: key.getKeyObject().getChildren()) {
					subFactors.add(cleanupRiskModelPrefix(riskModelId, node.getName()));
				}
				factorMap.put(cleanupRiskModelPrefix(riskModelId, key.getKeyObject().getName()), subFactors);
			}
			
			// A row becomes either a leaf factor entry or a factor-type entry, never both, because
			// the two methods test node.isLeaf() in opposite ways.
			createFactorPeriodData(raFactorTimeSeriesDataMap, key);
			createFactorTypePeriodData(periodData, key);
			
			// Put back because the map or list may have been created fresh above.
			factorTSPeriodDataMap.put(key.getKeyPeriod().getPreviousTradingDay(), raFactorTimeSeriesDataMap);
			factorTypePeriodMap.put(key.getKeyPeriod().getPreviousTradingDay(), periodData);
	    }
		
		// The write-back also attaches factorTypePeriodMap when it was created fresh above, since
		// that case was never set on the series.
		raFactorTimeSeries.setFactorDataMap(factorTSPeriodDataMap);
		raFactorTypeTimeSeries.setFactorDataMap(factorTypePeriodMap);
		reportData.setRaFactorTimeSeries(raFactorTimeSeries);
		reportData.setRaFactorTypeTimeSeries(raFactorTypeTimeSeries);		
	}

    protected TimeSeriesRiskFactorTable buildAnalyticTable(ReportSettingsParameters params) {
    	// The risk model name selects both the model and, below, the trading-day calendar.
    	final FactorRiskModelAnalytic factorRiskModel = new FactorRiskModelLookup(params.getRiskModelName());
    	TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
    	
    	context.setParameter("portfolioId", params.getPortfolioName());
    	String schemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, params.getRiskModelName());
    	ClassificationSchemeAnalytic scheme = ClassificationSchemeUtils.getDefaultClassificationSchemeAnalytic(dataController, params.getRiskModelName(), schemeName);
    	TSRiskFactorTableConfiguration config = new TSRiskFactorTableConfiguration(factorRiskModel, columns, scheme);
    	ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(params.getReportingFrequency() , params);
    	// Trading days come from the risk model named in the settings.
    	tsParameters.setTradingDayElementId(params.getRiskModelName());
    	tsParameters.setTradingDayElementType(TradingDayElementType.FACTORRISKMODEL);
    	
    	TimeSeriesRiskFactorTable table = null;
    	String errorMessage = "Error creating TS Risk Details table";
    	try {
        	// Problems collected inside the table are only logged; just a TimeSeriesException
        	// aborts, rethrown as TableCreationException with the message prefixed.
        	table = TableFactory.createTimeSeriesRiskFactorTable(config, context, tsParameters, false);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		}catch (TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}

		return table; 
	}
    
    protected void addColumn(String name, RiskFactorAnalytic analytic) {
        // The index is the size after the add minus one, so the third column added gets index 2.
        columns.add(new TSRiskFactorColumn(name, analytic)); 
        // NOTE - this map lets us access the column value, using exact column name
        columnNamesIndexMap.put(name, columns.size() - 1);
    }

    /**
     * Returns the value for a given column in row specified by key. 
     * If a column with corresponding name could not be found, will return null.
     * @param key - the key identifying the report row
     * @param columnName - exact name of the column for which the value is to be returned
     * @return the value
     */
    private Double getColumnValue(TimeSeriesRowKey<ClassificationNode> key, String columnName) {
    	Double value = null;
    	Integer columnIndex = columnNamesIndexMap.get(columnName);
    	if (columnIndex != null) {
    		// The cast assumes every column holds Double values; the row is chosen by the full
    		// key, so both period and node select it.
    		value = (Double)analyticTable.getRow(key).getValue(columnIndex);	
    	}
    	
    	return value;
    }      

	private void createFactorPeriodData(Map<String, RAFactorTimeSeriesPeriodData> periodData, TimeSeriesRowKey<ClassificationNode> key) {
        ClassificationNode node = key.getKeyObject();
     	createFactorPeriodDataForNode(periodData, node, key);
	}

	private void createFactorPeriodDataForNode(Map<String, RAFactorTimeSeriesPeriodData> factorPeriodData, ClassificationNode node,
			TimeSeriesRowKey<ClassificationNode> key) {
		String nodeName = cleanupRiskModelPrefix(riskModelId, node.getName());

		// A leaf takes its type from its parent folder through factorMap, while a folder takes it
		// from its own name; a leaf listed under folder F resolves to the type named F.
		RAFactorType factorType = RAFactorType.fromName(node.isLeaf() ? getParentNode(nodeName) : nodeName);
		
        // Only leaves of a known type are stored, and names ending in "Covariance" are skipped;
        // keying by prefix-free name means a later row with the same name in one period replaces
        // the entry.
        if (factorType != null && node.isLeaf() && !nodeName.endsWith("Covariance")) {
            	RAFactorTimeSeriesPeriodData data = new RAFactorTimeSeriesPeriodData();
				data.setFactorType(factorType);
				data.setRisk(getColumnValue(key, FACTOR_GROUP_RISK));
				data.setPercentOfVariance(getColumnValue(key, FACTOR_RISK_PERCENT_VARIANCE));
				data.setExposure(getColumnValue(key, FACTOR_EXPOSURE));
				if (hasBenchmark) {
					data.setActiveRisk(getColumnValue(key, ACTIVE_FACTOR_GROUP_RISK));
					data.setActivePercentOfVariance(getColumnValue(key, ACTIVE_FACTOR_RISK_PERCENT_VARIANCE));
					data.setActiveExposure(getColumnValue(key, ACTIVE_FACTOR_EXPOSURE));
				}
				// The entry goes into the period's map, which the caller stores under the previous
				// trading day.
				factorPeriodData.put(nodeName, data);
        }
	}

	private void createFactorTypePeriodData(List<RAFactorTypeTimeSeriesPeriodData> periodData, TimeSeriesRowKey<ClassificationNode> key) {
        ClassificationNode node = key.getKeyObject();
     	createFactorTypePeriodDataForNode(periodData, node, key);
	}

	private void createFactorTypePeriodDataForNode(List<RAFactorTypeTimeSeriesPeriodData> factorTypeData, ClassificationNode node,
			TimeSeriesRowKey<ClassificationNode> key) {
		String nodeName = cleanupRiskModelPrefix(riskModelId, node.getName());

		RAFactorType factorType = RAFactorType.fromName(node.isLeaf() ? getParentNode(nodeName) : nodeName);
		
        // Only folder rows are used here, and only the risk columns are copied, not exposure or
        // variance.
        if (factorType != null && !node.isLeaf() && !nodeName.endsWith("Covariance")) {
            	// Reuses an entry of the same type from this period's list, so a repeated folder
            	// row overwrites rather than adding a duplicate.
            	RAFactorTypeTimeSeriesPeriodData data = getFactorTypeTimeSeriesData(factorTypeData, factorType);
				data.setFactorType(factorType);
				data.setRisk(getColumnValue(key, FACTOR_GROUP_RISK));
				if (hasBenchmark) {
					data.setActiveRisk(getColumnValue(key, ACTIVE_FACTOR_GROUP_RISK));
				}
        }
	}

	private RAFactorTypeTimeSeriesPeriodData getFactorTypeTimeSeriesData(List<RAFactorTypeTimeSeriesPeriodData> factorTypeData, RAFactorType type) {
		for (RAFactorTypeTimeSeriesPeriodData raFactorTypeTimeSeriesPeriodData : factorTypeData) {
			// Every entry in the list has its type set by the caller right after creation, so
			// equals is always called on a set type.
			if (raFactorTypeTimeSeriesPeriodData.getFactorType().equals(type)) {
				return raFactorTypeTimeSeriesPeriodData;
			}
		}
		
		// The new entry is appended untyped; the caller sets its type immediately.
		RAFactorTypeTimeSeriesPeriodData data = new RAFactorTypeTimeSeriesPeriodData();
		factorTypeData.add(data);
		return data;
	}

	private String getParentNode(String value) {
		/**
		 * Value is a subfactor, need to find the parent folder.
		 */
		for (Map.Entry<String, List<String>> entry : factorMap.entrySet()) {
			// HashMap iteration order is unspecified, so if a name is listed under two folders,
			// which one is returned is not fixed.
			if (entry.getValue().contains(value)) {
				return entry.getKey();
			}
		}
		
		/**
		 * Not found.
		 */
		return "";
	}


}
