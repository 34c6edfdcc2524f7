/*
 * Builds a one-row table of risk and holdings analytics for a portfolio and copies its values into
 * an RASummary on the report data. init sets the benchmark and market flags and the analytics
 * context. createAnalyticTable registers named columns, choosing which ones from those flags, and
 * builds the table from them. createReportData then reads the row back by name. addColumn and
 * getColumnValue share the columns list and a name-to-index map, so a value is found by the
 * position at which its column was added, and init has to run before the table is built because
 * the table reads the flags and the context.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.table.SummaryAnalyticColumn;
import com.teltavo.ati.table.SummaryTable;
import com.teltavo.ati.table.SummaryTableConfiguration;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.RASummary;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.reportgenerator.util.RiskModelUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class RASummaryReportExporter extends AbstractReportExporter<RAReportData, SummaryTable> {  
    /**
     * Column names serve as keys into columnNamesIndexMap, so registering and reading a column
     * must use the same constant.
     */
    private static final String TOTAL_RISK = "totalRisk";   
    private static final String SPECIFIC_RISK = "specificRisk";
    private static final String FACTOR_RISK = "factorRisk";
    private static final String TOTAL_SPECIFIC_VARIANCE = "totalSpecificVariance";
    private static final String TOTAL_FACTOR_VARIANCE = "totalFactorVariance";
    private static final String HISTORICAL_BETA = "historicalBeta";
    private static final String PREDICTED_BETA = "predictedBeta";
    private static final String ACTIVE_PREDICTED_BETA = "activePredictedBeta";
    private static final String R_SQUARED = "rSquared";        
    private static final String BENCHMARK_RISK = "benchmarkRisk"; 
    private static final String ACTIVE_TOTAL_RISK = "activeTotalRisk";
    private static final String ACTIVE_SPECIFIC_RISK = "activeSpecificRisk";
    private static final String ACTIVE_FACTOR_RISK = "activeFactorRisk";
    private static final String ACTIVE_SPECIFIC_VARIANCE = "activeSpecificVariance";
    private static final String ACTIVE_FACTOR_VARIANCE = "activeFactorVariance";
    
    // portfolio summary columns
    private static final String PORTFOLIO_LONG_ASSET_COUNT = "portfolioLongAssetCount";
    private static final String PORTFOLIO_LONG_VALUE = "portfolioLongValue";
    private static final String PORTFOLIO_SHORT_ASSET_COUNT = "portfolioShortAssetCount";
    private static final String PORTFOLIO_SHORT_VALUE = "portfolioShortValue";
    private static final String PORTFOLIO_LS_RATIO = "portfolioLSRatio";
    private static final String PORTFOLIO_CASH_VALUE = "portfolioCashValue";
    private static final String PORTFOLIO_REFERENCE_VALUE = "portfolioReferenceValue";
    private static final String PORTFOLIO_NET_VALUE = "portfolioNetValue";
    
    /**
     * The order of this list fixes each column's index in the summary row, and columnNamesIndexMap
     * records that index per name.
     */
    private final List<SummaryAnalyticColumn> columns = Lists.newArrayList();    
    /**
     * The builder supplies each summary analytic that addColumn wraps as a column.
     */
    private final SummaryAnalyticBuilder builder;
    private final IDataController dc;
    /**
     * These flags are set in init and read by both createAnalyticTable and createReportData, so a
     * value is only read where its column was registered.
     */
    private boolean hasBenchmark;
    private boolean hasMarket;
    private boolean isCashBenchmark;
    private AnalyticsContext context;
    
    /**
     * Maps each column name to its position in columns; getColumnValue uses it to pick cells out
     * of the row.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();

    /**
     * The builder and dc both draw on the given data controller.
     */
    public RASummaryReportExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
        this.builder = new SummaryAnalyticBuilder(this.dataController);
        this.dc = dataController;
    }

    
    @Override
    protected void init(ReportSettingsParameters params) {
        eventManager.logInitializing();
        
        hasBenchmark = params.getBenchmarkName() != null;
        // A market exists when either a market portfolio or a benchmark is named; with only a
        // benchmark, createAnalyticTable uses the benchmark as the market.
        hasMarket = (params.getMarketPortfolioName() != null) || (params.getBenchmarkName() != null);
        // This match is exact and case-sensitive, so "cash" would not set the flag.
        isCashBenchmark = "Cash".equals(params.getBenchmarkName());
        
        // The context date comes from the portfolio name and report end date, and the base
        // currency and price attribute come from the settings; the two string literals are passed
        // as fixed context arguments.
        context = new AnalyticsContext(dataController,
                ClassificationSchemeUtils.getLastDateOfPortfolioOrBenchmark(dc, params.getPortfolioName(), params.getEndDate()),
                params.getBaseCurrencyCode(), params.getPriceAttributeName(),
                "Exchange Rate",
                "market.Description");
    }

    @Override
    protected SummaryTable createAnalyticTable(ReportSettingsParameters params) {
        eventManager.logCreatingAnalyticTable();
        
        String riskModelID = params.getRiskModelName();
        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
        // Falls back to the benchmark when no market portfolio is named; if both are null,
        // marketID is null, but hasMarket is then false and no column uses it.
        String marketID = params.getMarketPortfolioName() != null ? params.getMarketPortfolioName() : params.getBenchmarkName();
 
        // Summary analytics
        addColumn(TOTAL_RISK, builder.getPortfolioTotalRisk(riskModelID, portfolioID));
        addColumn(SPECIFIC_RISK, builder.getPortfolioSpecificRisk(riskModelID, portfolioID));
        addColumn(FACTOR_RISK, builder.getPortfolioFactorRisk(riskModelID, portfolioID));
        addColumn(TOTAL_SPECIFIC_VARIANCE, builder.getPortfolioTotalSpecificVariancePercent(riskModelID, portfolioID));
        addColumn(TOTAL_FACTOR_VARIANCE, builder.getPortfolioTotalFactorVariancePercent(riskModelID, portfolioID));
        // Historical beta uses the risk model ID resolved by RiskModelUtils from the chosen model,
        // not riskModelID itself.
        String riskModelIDForHistoricalBeta = RiskModelUtils.getDefaultHistoricalBeta(dataController, riskModelID);
        addColumn(HISTORICAL_BETA, builder.getSummaryPortfolioHistoricalBeta(riskModelIDForHistoricalBeta, portfolioID));        
        
        // With a Cash benchmark no predicted beta column is added, so createReportData's lookup
        // for it finds no index and sets the predicted beta to null.
        if (hasMarket && !isCashBenchmark) {
            addColumn(PREDICTED_BETA, builder.getSummaryPortfolioPredictedBeta(riskModelID, portfolioID, marketID));
        }

        if (hasBenchmark) {
            // A Cash benchmark skips only active beta and R squared; the benchmark and active risk
            // columns below are still added.
            if (!isCashBenchmark) { 
                addColumn(ACTIVE_PREDICTED_BETA, builder.getSummaryPortfolioActivePredictedBeta(riskModelID, portfolioID, benchmarkID, marketID));        
                addColumn(R_SQUARED, builder.getRSquared(riskModelID, portfolioID, benchmarkID));
            }
            
            addColumn(BENCHMARK_RISK, builder.getBenchmarkRisk(portfolioID, riskModelID, benchmarkID));            
            addColumn(ACTIVE_TOTAL_RISK, builder.getActivePortfolioTotalRisk(riskModelID, portfolioID, benchmarkID));        
            addColumn(ACTIVE_SPECIFIC_RISK, builder.getActivePortfolioSpecificRisk(riskModelID, portfolioID, benchmarkID));        
            addColumn(ACTIVE_FACTOR_RISK, builder.getActivePortfolioFactorRisk(riskModelID, portfolioID, benchmarkID));        
            addColumn(ACTIVE_SPECIFIC_VARIANCE, builder.getActivePortfolioSpecificVariancePercent(riskModelID, portfolioID, benchmarkID));        
            addColumn(ACTIVE_FACTOR_VARIANCE, builder.getActivePortfolioFactorVariancePercent(riskModelID, portfolioID, benchmarkID));                    
        }
        
        // The portfolio holdings columns are added in every case, after any risk columns, so their
        // indexes shift with the flags.
        addPortfolioSummaryColumns(params);
        
        SummaryTableConfiguration config = new SummaryTableConfiguration(columns);
                        
        // Errors raised while building the table are collected on it rather than thrown, so they
        // are logged and the table is still returned.
        SummaryTable table = TableFactory.createSummaryTable(config, context);  

        eventManager.logTableErrors("Error creating RA Summary table", table.getExceptions());
        
        return table;
    }

    /**
     * Registers the long, short, cash, reference and net holding figures, which depend only on the
     * portfolio.
     */
    private void addPortfolioSummaryColumns(ReportSettingsParameters params) {
        String portfolioID = params.getPortfolioName();
        addColumn(PORTFOLIO_LONG_ASSET_COUNT, builder.getPortfolioLongAssetCount(portfolioID));     
        addColumn(PORTFOLIO_LONG_VALUE, builder.getPortfolioLongAssetValue(portfolioID));     
        addColumn(PORTFOLIO_SHORT_ASSET_COUNT, builder.getPortfolioShortAssetCount(portfolioID));     
        addColumn(PORTFOLIO_SHORT_VALUE, builder.getPortfolioShortAssetValue(portfolioID));  
        addColumn(PORTFOLIO_LS_RATIO, builder.getPortfolioLongShortRatio(portfolioID));  
        addColumn(PORTFOLIO_CASH_VALUE, builder.getPortfolioCashValue(portfolioID));     
        addColumn(PORTFOLIO_REFERENCE_VALUE, builder.getPortfolioReferenceValue(portfolioID));        
        addColumn(PORTFOLIO_NET_VALUE, builder.getPortfolioNetValue(portfolioID));     
    }

    @Override    
    protected void createReportData(RAReportData reportData, SummaryTable analyticTable, ExplorerPrecomputedData precomputedData) {
        eventManager.logCreatingReportData();
        
        RASummary summary = new RASummary();
        // The summary table has a single row, which holds every registered column.
        Table.Row<Object> summaryRow = analyticTable.getRow();
        
        // Total portfolio risk is also shared under the key "Total Portfolio Risk".
        Double totalPortfolioRisk = getColumnValue(TOTAL_RISK, summaryRow);
        precomputedData.put("Total Portfolio Risk", totalPortfolioRisk);
        summary.setTotalRisk(totalPortfolioRisk);                
        summary.setTotalFactorRisk(getColumnValue(FACTOR_RISK, summaryRow));
        summary.setTotalSpecificRisk(getColumnValue(SPECIFIC_RISK, summaryRow));
        summary.setTotalSpecificRiskVariance(getColumnValue(TOTAL_SPECIFIC_VARIANCE, summaryRow));
        summary.setTotalFactorRiskVariance(getColumnValue(TOTAL_FACTOR_VARIANCE, summaryRow));
        summary.setHistoricalBeta(getColumnValue(HISTORICAL_BETA, summaryRow));
        
        if (hasMarket) {
            summary.setPredictedBeta(getColumnValue(PREDICTED_BETA, summaryRow));
        }
        
        // For a Cash benchmark, the active predicted beta and R squared lookups return null
        // because those columns were never added.
        if (hasBenchmark) {        
            summary.setActivePredictedBeta(getColumnValue(ACTIVE_PREDICTED_BETA, summaryRow));     
            summary.setActiveRisk(getColumnValue(ACTIVE_TOTAL_RISK, summaryRow));     
            summary.setActiveFactorRisk(getColumnValue(ACTIVE_FACTOR_RISK, summaryRow));
            summary.setAdjustedRSquared(getColumnValue(R_SQUARED, summaryRow));
    
            // Benchmark risk is kept both on the summary and in precomputedData under "Benchmark
            // Risk".
            Double benchmarkRisk = getColumnValue(BENCHMARK_RISK, summaryRow);
            summary.setBenchmarkRisk(benchmarkRisk);
            precomputedData.put("Benchmark Risk", benchmarkRisk);
            
            summary.setActiveRisk(getColumnValue(ACTIVE_TOTAL_RISK, summaryRow));
            summary.setActiveFactorRisk(getColumnValue(ACTIVE_FACTOR_RISK, summaryRow));
            summary.setActiveSpecificRisk(getColumnValue(ACTIVE_SPECIFIC_RISK, summaryRow));
            summary.setActiveSpecificRiskVariance(getColumnValue(ACTIVE_SPECIFIC_VARIANCE, summaryRow));
            summary.setActiveFactorRiskVariance(getColumnValue(ACTIVE_FACTOR_VARIANCE, summaryRow));
        }

        // portfolio summary fields
        addPortfolioSummaryFields(summary, summaryRow);
        
        reportData.setRaSummary(summary);
        // The report time is the moment the data is created, not the analysis date held in the
        // context.
        reportData.setReportDateTime(DateTime.now());
    }

    /**
     * Copies the holdings columns into the summary; counts are set only when a value is present.
     */
    private void addPortfolioSummaryFields(RASummary summary, Table.Row<Object> summaryRow) {
        // Counts arrive as Double and intValue truncates them, for example 12.0 becomes 12; a null
        // count leaves the summary's count unset.
        Double longCount = getColumnValue(PORTFOLIO_LONG_ASSET_COUNT, summaryRow);
        if (longCount != null) {
            summary.setLongCount(longCount.intValue());
        }
        summary.setLongValueCurrency(getColumnValue(PORTFOLIO_LONG_VALUE, summaryRow));
        Double shortCount = getColumnValue(PORTFOLIO_SHORT_ASSET_COUNT, summaryRow);
        if (shortCount != null) {
            summary.setShortCount(shortCount.intValue());
        }
        summary.setShortValueCurrency(getColumnValue(PORTFOLIO_SHORT_VALUE, summaryRow));
        summary.setLongShortRatio(getColumnValue(PORTFOLIO_LS_RATIO, summaryRow));
        summary.setCashValueCurrency(getColumnValue(PORTFOLIO_CASH_VALUE, summaryRow));
        summary.setReferenceValue(getColumnValue(PORTFOLIO_REFERENCE_VALUE, summaryRow));
        summary.setNetValue(getColumnValue(PORTFOLIO_NET_VALUE, summaryRow));
    }

    /**
     * The index stored is the list size after adding, minus one, so the first column gets 0 and
     * the third gets 2; adding a name twice makes the map point to the later entry.
     */
    protected void addColumn(String name, SummaryAnalytic<Double> analytic) {
        columns.add(new SummaryAnalyticColumn(name, analytic));
        columnNamesIndexMap.put(name, columns.size() - 1);
    }
    
    /**
     * Returns null for a name that was never registered instead of failing, which lets callers
     * read conditional columns without checking the flags.
     */
    protected Double getColumnValue(String columnName, Table.Row<Object> row) {
        Double value = null;        
        Integer columnIndex = columnNamesIndexMap.get(columnName);        
        if (columnIndex != null) {
            // The cell is cast to Double, so a value of another type in the row would throw
            // ClassCastException here.
            value = (Double) row.getValue(columnIndex);
        }        
        return value;
    }

}
