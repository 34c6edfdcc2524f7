/*
 * Builds a per-period summary table of value, holdings, risk and return figures for one portfolio,
 * then copies each period's row into the report's time series and per-factor-type series. Settings
 * are read first to fix the benchmark, market and statistical-model flags, then columns are
 * registered by name in a fixed order and the table is built over them. Report data is read back
 * by column name, so any column that was never registered simply yields null. The column list, the
 * name-to-index map and the factor list are filled while the table is built and read later, so
 * `init` must run before the columns are added, and the table must exist before report data is
 * created.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSSummaryAnalyticColumn;
import com.teltavo.ati.table.timeseries.TSSummaryTableConfiguration;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.RAFactorTypeTimeSeries;
import com.teltavo.model.report.RAFactorTypeTimeSeriesPeriodData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.RATimeSeries;
import com.teltavo.model.report.RATimeSeriesPeriodData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Class created to export the RATimeSeries Report object from the Analytics Library for portfolio details.
 * 
 */
public class RATimeSeriesPortfolioDetailsExporter extends AbstractReportExporter<RAReportData, TimeSeriesSummaryTable>
{
    /**
     * These names label the table columns and are also the keys `getColumnValue` looks up, so a
     * column is read back only if the exact same string was passed to `addColumn`.
     */
    private static final String REFERENCE_VALUE = "Reference Value";
    private static final String NET_VALUE = "Net Value";
    private static final String CASH_VALUE = "Cash Value";
    private static final String CASH_WEIGHT = "Cash Weight";
    private static final String TOTAL_NAMES_REJECTED = "Total Names Rejected";
    private static final String TOTAL_NUM_ASSETS = "Total # Assets";
    private static final String LONG_VALUE = "Long Value";
    private static final String SHORT_VALUE = "Short Value";
    private static final String LONG_WEIGHT = "Long Weight";
    private static final String SHORT_WEIGHT = "Short Weight";
    private static final String TOTAL_NUM_LONG_ASSETS = "Total # Long Assets";
    private static final String TOTAL_NUM_SHORT_ASSETS = "Total # Short Assets";
    private static final String L_S_RATIO = "L/S Ratio";
    private static final String LEVERAGE = "Leverage";
    private static final String PREDICTED_BETA = "Predicted Beta";
    private static final String TOTAL_PREDICTED_RISK = "Total Predicted Risk";
    private static final String SPECIFIC_RISK = "Specific Risk";
    private static final String FACTOR_RISK = "Factor Risk";
    private static final String BENCHMARK_PREDICTED_RISK = "Benchmark Predicted Risk";
    private static final String ACTIVE_PREDICTED_BETA = "Active Predicted Beta";
    private static final String ACTIVE_PREDICTED_RISK = "Active Predicted Risk";
    private static final String ACTIVE_SPECIFIC_RISK = "Active Specific Risk";
    private static final String ACTIVE_FACTOR_RISK = "Active Factor Risk";
    private static final String ASSETS_NO_RETURNS = "Number of Assets without Return";
    private static final String PERIOD_RETURN = "Period Return";
    private static final String PERIOD_LONG_RETURN = "Period Long Return";
    private static final String PERIOD_SHORT_RETURN = "Period Short Return";
    private static final String PERIOD_FACTOR_RETURN = "Period Factor Return";
    private static final String PERIOD_SPECIFIC_RETURN = "Period Specific Return";
    private static final String ACTIVE_FACTOR_RETURN = "Active Factor Return";
    private static final String ACTIVE_SPECIFIC_RETURN = "Active Specific Return";
    private static final String BENCHMARK_PERIOD_RETURN = "Benchmark Period Return";
    private static final String ACTIVE_PERIOD_RETURN = "Active Period Return";
    private static final String PERIOD_OVERWEIGHT_RETURN = "Period Overweight Return";
    private static final String PERIOD_UNDERWEIGHT_RETURN = "Period Underweight Return";
    
    /**
     * Columns are kept in registration order, and each name's map entry is its position here.
     * `getColumnValue` relies on row values sharing those positions.
     */
    private final List<TSSummaryAnalyticColumn<?>> columns = Lists.newArrayList();
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
    /**
     * Holds the cleaned factor-type names that got factor return columns, without duplicates. It
     * drives one factor entry per name for each period.
     */
    private final List<String> factorList = Lists.newArrayList();
    /**
     * Field initializers run after the superclass constructor, so the builder gets whatever
     * `dataController` the base constructor stored.
     */
    private final SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
    private TimeSeriesSummaryTable analyticTable;
    /**
     * These hold only the most recent factor name and serve just to build column names.
     */
    private String factorGroupReturn;
    private String activeFactorGroupReturn;
    private boolean hasBenchmark;
    private boolean hasMarket;
    private boolean isCashBenchmark;
    private boolean isStatisticalModel;
    private LocalDate endDate;
    
    public RATimeSeriesPortfolioDetailsExporter(IDataController dataController, IEventManager eventManager)
    {
        super(dataController, eventManager);
    }

    @Override
    protected void init(ReportSettingsParameters params)
    {
        eventManager.logInitializing();
        endDate = params.getEndDate();
        hasBenchmark = params.getBenchmarkName() != null;
        // A market exists when either a market portfolio or a benchmark is named, because the
        // market ID falls back to the benchmark.
        hasMarket = params.getMarketPortfolioName() != null || params.getBenchmarkName() != null;
        // The literal is the receiver, so a null benchmark name gives false rather than an
        // exception. The match is exact and case-sensitive.
        isCashBenchmark = "Cash".equals(params.getBenchmarkName());
        Set<Tag> riskModelTags = dataController.getTagsForFactorRiskModelName(params.getRiskModelName());
        // Statistical models skip every factor-return and specific-return column, both plain and
        // active.
        isStatisticalModel = riskModelTags.contains(Tag.STATISTICAL_MODEL);
    }
    
    @Override
    protected TimeSeriesSummaryTable createAnalyticTable(ReportSettingsParameters params)
    {
        eventManager.logCreatingAnalyticTable();
        // Portfolio columns go in before risk columns, so their indexes come first in the table.
        addPortfolioDetailsColumns(params);
        addRiskDetailsColumns(params);
        return buildAnalyticTable(params);
    }
    
    private void addPortfolioDetailsColumns(ReportSettingsParameters params)
    {
        String portfolioID = params.getPortfolioName();
        String riskModelID = params.getRiskModelName();
        
        addColumn(REFERENCE_VALUE, builder.getPortfolioReferenceValue(portfolioID));
        addColumn(NET_VALUE, builder.getPortfolioNetValue(portfolioID));
        
        // If the cash value lookup throws, neither cash column is added. If only the weight lookup
        // throws, the value column stays. Either way the missing column reads back as null and the
        // build goes on.
        try
        {
            addColumn(CASH_VALUE, builder.getPortfolioCashValue(portfolioID));
            addColumn(CASH_WEIGHT, builder.getPortfolioCashValuePercent(portfolioID));
        }
        catch(EntityNotFoundException e)
        {
            e.printStackTrace();
        }
        addColumn(TOTAL_NUM_ASSETS, builder.getPortfolioTotalAssets(portfolioID));
        
        addColumn(ASSETS_NO_RETURNS, builder.getNumberOfAssetsWithoutReturn(portfolioID));
        addColumn(PERIOD_RETURN, builder.getPeriodReturn(portfolioID));
        
        if(!isStatisticalModel)
        {
            addColumn(PERIOD_FACTOR_RETURN, builder.getPeriodFactorReturn(portfolioID, riskModelID));
            addColumn(PERIOD_SPECIFIC_RETURN, builder.getPeriodSpecificReturn(portfolioID, riskModelID));
        }
        
        addColumn(LONG_VALUE, builder.getPortfolioLongAssetValue(portfolioID));
        addColumn(SHORT_VALUE, builder.getPortfolioShortAssetValue(portfolioID));
        
        addColumn(LONG_WEIGHT, builder.getPortfolioLongAssetValuePercent(portfolioID));
        addColumn(SHORT_WEIGHT, builder.getPortfolioShortAssetValuePercent(portfolioID));
        
        addColumn(TOTAL_NUM_LONG_ASSETS, builder.getPortfolioLongAssetCount(portfolioID));
        addColumn(TOTAL_NUM_SHORT_ASSETS, builder.getPortfolioShortAssetCount(portfolioID));
        addColumn(L_S_RATIO, builder.getPortfolioLongShortRatio(portfolioID));
        addColumn(PERIOD_LONG_RETURN, builder.getPeriodLongReturn(portfolioID));
        addColumn(PERIOD_SHORT_RETURN, builder.getPeriodShortReturn(portfolioID));
    }
    
    private void addRiskDetailsColumns(ReportSettingsParameters params)
    {
        String riskModelID = params.getRiskModelName();
        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
        // This fallback matches `hasMarket`: with no market portfolio, the benchmark is used as
        // the market.
        String marketID = params.getMarketPortfolioName() != null ? params.getMarketPortfolioName() : params.getBenchmarkName();
        
        addColumn(TOTAL_PREDICTED_RISK, builder.getPortfolioTotalRisk(riskModelID, portfolioID));
        addColumn(SPECIFIC_RISK, builder.getPortfolioSpecificRisk(riskModelID, portfolioID));
        addColumn(FACTOR_RISK, builder.getPortfolioFactorRisk(riskModelID, portfolioID));
                
        // For the Level info, we will use the RiskModel's default Classification
        String defaultClassificationSchemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, riskModelID);
        ClassificationScheme scheme = ClassificationSchemeUtils.getValidClassificationScheme(dataController,
                                                                                             params.getNumberOfDataRollForwardDays(),
                                                                                             endDate,
                                                                                             defaultClassificationSchemeName);
        // With no usable scheme, the error is logged and the method returns early. Factor return,
        // beta and every benchmark column are then left out, the table is still built from the
        // columns so far, and those values read as null.
        if (scheme == null)
        {
            eventManager.logTableErrors("Error creating RA TS Portfolio Details table",
                                        Lists.newArrayList(new RuntimeException("The risk model does not exist for " + endDate.toString())));
            return;
        }
        
        if(!isStatisticalModel)
            addFactorReturnColumns(params, scheme);
        
        // A cash benchmark still sets `hasMarket`, yet no beta column is added.
        // `createRATimeSeriesPeriodData` will then read null for predicted beta.
        if (hasMarket && !isCashBenchmark)
            addColumn(PREDICTED_BETA, builder.getSummaryPortfolioPredictedBeta(riskModelID, portfolioID, marketID));
        
        if (hasBenchmark)
        {
            if (!isCashBenchmark)
                addColumn(ACTIVE_PREDICTED_BETA, builder.getSummaryPortfolioActivePredictedBeta(riskModelID, portfolioID, benchmarkID, marketID));
            addColumn(BENCHMARK_PREDICTED_RISK, builder.getBenchmarkRisk(portfolioID, riskModelID, benchmarkID));
            addColumn(ACTIVE_PREDICTED_RISK, builder.getActivePortfolioRisk(riskModelID, portfolioID, benchmarkID));
            addColumn(ACTIVE_SPECIFIC_RISK, builder.getActivePortfolioSpecificRisk(riskModelID, portfolioID, benchmarkID));
            addColumn(ACTIVE_FACTOR_RISK, builder.getActivePortfolioFactorRisk(riskModelID, portfolioID, benchmarkID));
            addColumn(BENCHMARK_PERIOD_RETURN, builder.getBenchmarkPeriodReturn(portfolioID, benchmarkID));
            addColumn(ACTIVE_PERIOD_RETURN, builder.getActivePeriodReturn(portfolioID, benchmarkID));
            addColumn(PERIOD_OVERWEIGHT_RETURN, builder.getPeriodOverweightReturn(portfolioID, benchmarkID));
            addColumn(PERIOD_UNDERWEIGHT_RETURN, builder.getPeriodUnderweightReturn(portfolioID, benchmarkID));
            if(!isStatisticalModel)
            {
                addColumn(ACTIVE_SPECIFIC_RETURN, builder.getActivePeriodSpecificReturn(portfolioID, riskModelID, benchmarkID));
                addColumn(ACTIVE_FACTOR_RETURN, builder.getActivePeriodFactorReturn(portfolioID, riskModelID, benchmarkID));
            }
        }
    }
  
    @SuppressWarnings("deprecation")
    protected void addFactorReturnColumns(ReportSettingsParameters params, ClassificationScheme scheme)
    {
        String riskModelID = params.getRiskModelName();
        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
       
        // RA rules for level 1 only
        String level = scheme.getNonRootLevels().get(0);
        Set<ClassificationNode> nodes = ClassificationUtils.getAllNodesAtLevel(level, scheme);
        for (ClassificationNode classificationNode : nodes)
        {
            // Nodes whose name, once the risk-model prefix is removed, is not an RA factor type
            // get no column.
            if (isRAFactorType(cleanupRiskModelPrefix(riskModelID, classificationNode.getName())))
            {
                String cleanFactorName = cleanupRiskModelPrefix(riskModelID, classificationNode.getName());
                // Track Available FactorType added to Report
                if (!factorList.contains(cleanFactorName))
                    factorList.add(cleanFactorName);
                factorGroupReturn = cleanFactorName;
                // For a cleaned name X, the columns are named "X Factor Return" and "X Active
                // Factor Return". `createFactorTypePeriodDataForNode` rebuilds these exact strings
                // to read them back.
                addColumn(factorGroupReturn + " Factor Return", builder.getFactorGroupReturn(portfolioID, riskModelID, cleanFactorName));
                if (hasBenchmark)
                {
                    activeFactorGroupReturn = cleanFactorName;
                    addColumn(activeFactorGroupReturn + " Active Factor Return", builder.getActiveFactorGroupReturn(portfolioID, benchmarkID, riskModelID, cleanFactorName));
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void createReportData(RAReportData reportData, TimeSeriesSummaryTable analyticTable, ExplorerPrecomputedData precomputedData)
    {
        eventManager.logCreatingReportData();
        // The table is kept in a field because `createFactorTypePeriodData` reads rows from this
        // field, not from a parameter.
        this.analyticTable = analyticTable;
        RATimeSeries raTimeSeries = new RATimeSeries();
        List<TimeSeriesRowKey<Object>> keys = Lists.newArrayList(analyticTable.getRowKeys());
        // Sorting by period start, together with the `LinkedHashMap` below, keeps `dataMap` in
        // date order.
        Collections.sort(keys, TimeSeriesSummaryTable.PERIOD_START_DATE_COMPARATOR);
        Map<LocalDate, RATimeSeriesPeriodData> dataMap = Maps.newLinkedHashMap();
        // An existing factor-type series on the report is reused, so lists already stored for a
        // date are appended to rather than replaced.
        RAFactorTypeTimeSeries raFactorTypeTimeSeries = reportData.getRaFactorTypeTimeSeries();
        if (raFactorTypeTimeSeries == null)
        {
            raFactorTypeTimeSeries = new RAFactorTypeTimeSeries();
        }
        Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap = raFactorTypeTimeSeries.getFactorTypePeriodMap();
        if (factorTypePeriodMap == null)
        {
            factorTypePeriodMap = Maps.newHashMap();
        }
        for (TimeSeriesRowKey<Object> key : keys)
        {
            // Each period is keyed by the trading day before its key period. If two keys give the
            // same day, the later row replaces the earlier one in `dataMap`, while both add
            // entries to that day's factor list.
            LocalDate periodDate = key.getKeyPeriod().getPreviousTradingDay();
            dataMap.put(periodDate, createRATimeSeriesPeriodData(analyticTable, key));
            List<RAFactorTypeTimeSeriesPeriodData> periodData = factorTypePeriodMap.get(key.getKeyPeriod().getPreviousTradingDay());
            if (periodData == null)
            {
                periodData = Lists.newArrayList();
            }
            createFactorTypePeriodData(periodData, key);
            factorTypePeriodMap.put(key.getKeyPeriod().getPreviousTradingDay(), periodData);
        }
        raTimeSeries.setDataMap(dataMap);
        reportData.setRaTimeSeries(raTimeSeries);
        raFactorTypeTimeSeries.setFactorDataMap(factorTypePeriodMap);
        reportData.setRaFactorTypeTimeSeries(raFactorTypeTimeSeries);
        // The report time is the moment of this call, not the period end date.
        reportData.setReportDateTime(DateTime.now());
    }
    
    @SuppressWarnings("deprecation")
    private RATimeSeriesPeriodData createRATimeSeriesPeriodData(TimeSeriesSummaryTable analyticTable, TimeSeriesRowKey<Object> key)
    {
        Table.Row<TimeSeriesRowKey<Object>> row = analyticTable.getRow(key);
        RATimeSeriesPeriodData data = new RATimeSeriesPeriodData();
        // The period date here matches the map key chosen in `createReportData`.
        data.setPeriodDate(key.getKeyPeriod().getPreviousTradingDay());
        data.setReferenceValue(getColumnValue(REFERENCE_VALUE, row));
        data.setNetValue(getColumnValue(NET_VALUE, row));
        data.setCashValueCurr(getColumnValue(CASH_VALUE, row));
        data.setTotalPredictRisk(getColumnValue(TOTAL_PREDICTED_RISK, row));
        data.setSpecificRisk(getColumnValue(SPECIFIC_RISK, row));
        data.setFactorRisk(getColumnValue(FACTOR_RISK, row));
        // Count columns arrive as `Double`. A missing column or value becomes 0, and `intValue`
        // truncates, so 12.0 becomes 12.
        data.setPeriodNumAssetNoReturn(getColumnValue(ASSETS_NO_RETURNS, row) == null ? 0 : getColumnValue(ASSETS_NO_RETURNS, row).intValue());
        data.setPeriodReturn(getColumnValue(PERIOD_RETURN, row));
        // If we are using statistical model, we will leave the period factor return and period specific return columns blank (null)
        data.setPeriodFactorReturn(getColumnValue(PERIOD_FACTOR_RETURN, row));
        data.setPeriodSpecificReturn(getColumnValue(PERIOD_SPECIFIC_RETURN, row));
        // The flag only decides whether the field is set. If the column was skipped because of a
        // cash benchmark or a missing scheme, the value set is null.
        if (hasMarket)
            data.setPredictedBeta(getColumnValue(PREDICTED_BETA, row));
        if (hasBenchmark)
        {
            data.setBenchmarkPredictRisk(getColumnValue(BENCHMARK_PREDICTED_RISK, row));
            // The active beta column is absent for a cash benchmark, so this reads null in that
            // case.
            data.setActivePredictBeta(getColumnValue(ACTIVE_PREDICTED_BETA, row));
            data.setActivePredictRisk(getColumnValue(ACTIVE_PREDICTED_RISK, row));
            data.setActiveSpecificRisk(getColumnValue(ACTIVE_SPECIFIC_RISK, row));
            data.setActiveFactorRisk(getColumnValue(ACTIVE_FACTOR_RISK, row));
            // If we are using statistical model, we will leave the active period specific return and active period
            // factor return columns blank (null)
            data.setPeriodActiveFactorReturn(getColumnValue(ACTIVE_FACTOR_RETURN, row));
            data.setPeriodActiveSpecificReturn(getColumnValue(ACTIVE_SPECIFIC_RETURN, row));
            // These literals equal `BENCHMARK_PERIOD_RETURN` and `ACTIVE_PERIOD_RETURN`, so the
            // lookups find the columns added under those constants.
            data.setPeriodBenchmarkReturn(getColumnValue("Benchmark Period Return", row));
            data.setPeriodActiveReturn(getColumnValue("Active Period Return", row));
            data.setPeriodOverweightReturn(getColumnValue(PERIOD_OVERWEIGHT_RETURN, row));
            data.setPeriodUnderweightReturn(getColumnValue(PERIOD_UNDERWEIGHT_RETURN, row));
        }
        data.setLongValue(getColumnValue(LONG_VALUE, row));
        data.setShortValue(getColumnValue(SHORT_VALUE, row));
        // Same null-to-0 and truncating conversion as the asset-without-return count.
        data.setLongNames(getColumnValue(TOTAL_NUM_LONG_ASSETS, row) == null ? 0 : getColumnValue(TOTAL_NUM_LONG_ASSETS, row).intValue());
        data.setShortNames(getColumnValue(TOTAL_NUM_SHORT_ASSETS, row) == null ? 0 : getColumnValue(TOTAL_NUM_SHORT_ASSETS, row).intValue());
        data.setPeriodLongReturn(getColumnValue(PERIOD_LONG_RETURN, row));
        data.setPeriodShortReturn(getColumnValue(PERIOD_SHORT_RETURN, row));
        data.setTotalNames(getColumnValue(TOTAL_NUM_ASSETS, row) == null ? 0 : getColumnValue(TOTAL_NUM_ASSETS, row).intValue());
        return data;
    }
    
    private void createFactorTypePeriodData(List<RAFactorTypeTimeSeriesPeriodData> periodData, TimeSeriesRowKey<Object> key)
    {
        // This reads the `analyticTable` field, which is set only at the start of
        // `createReportData`. Calling it earlier dereferences null.
        Table.Row<TimeSeriesRowKey<Object>> row = analyticTable.getRow(key);
        createFactorTypePeriodDataForNode(periodData, row);
    }

    @SuppressWarnings("deprecation")
    private void createFactorTypePeriodDataForNode(List<RAFactorTypeTimeSeriesPeriodData> factorTypeData, Table.Row<TimeSeriesRowKey<Object>> row)
    {
        // One entry is added per registered factor name and per period, in the order the factors
        // were first met during column building.
        for(String factor : factorList)
        {
            RAFactorTypeTimeSeriesPeriodData data = new RAFactorTypeTimeSeriesPeriodData();
            // The name passed here already passed `isRAFactorType` when its columns were
            // registered.
            data.setFactorType(RAFactorType.fromName(factor));
            data.setFactorReturn(getColumnValue(factor + " Factor Return", row));
            if (hasBenchmark)
                data.setActiveFactorReturn(getColumnValue(factor + " Active Factor Return", row));
            factorTypeData.add(data);
        }
    }
    
    protected TimeSeriesSummaryTable buildAnalyticTable(ReportSettingsParameters params)
    {
        // The context carries the base currency and price attribute from the settings, plus two
        // fixed attribute names, and it is scoped to the portfolio through the "portfolioId"
        // parameter.
        TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(),
            "Exchange Rate", "market.Description");
        context.setParameter("portfolioId", params.getPortfolioName());
        // The configuration is built from the columns registered so far, in their registration
        // order.
        TSSummaryTableConfiguration config = new TSSummaryTableConfiguration(columns);
        ReportTsParameters tsParameters = TSParametersUtils.createReportTsParameters(params.getReportingFrequency(), params);
        TimeSeriesSummaryTable table = null;
        
        String errorMessage = "Error creating RA TS Portfolio Details table";
        try
        {
            // Errors the table gathered while computing are logged, and the table is still
            // returned. A `TimeSeriesException` instead aborts the build as a
            // `TableCreationException` whose message starts with the same prefix.
            table = TableFactory.createTimeSeriesSummaryTable(config, context, tsParameters, false);
            eventManager.logTableErrors(errorMessage, table.getExceptions());
            return table;
        }
        catch(TimeSeriesException e)
        {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }
    }
    
    protected void addColumn(String name, SummaryAnalytic<Double> analytic)
    {
        columns.add(new TSSummaryAnalyticColumn<Double>(name, analytic));
        // The index is the list size after adding, less one, so the third column added gets index
        // 2. Reusing a name overwrites the map entry but leaves the earlier column in the list.
        columnNamesIndexMap.put(name, columns.size() - 1);
    }
    
    protected Double getColumnValue(String columnName, Table.Row<TimeSeriesRowKey<Object>> row)
    {
        Double value = null;
        // An unregistered name gives null instead of an exception. This is how skipped columns
        // turn into blank report fields.
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null)
        {
            // The cast assumes every value is a `Double` or null, which fits all columns being
            // built as `Double` analytics.
            value = (Double)row.getValue(columnIndex);
        }
        return value;
    }
   
}
