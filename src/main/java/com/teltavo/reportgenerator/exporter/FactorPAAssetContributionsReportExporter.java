/*
 * Builds the factor-based performance-attribution asset contribution section of a report, one
 * entry per asset with returns, average weights, contributions and hit rate over the whole report
 * period. init stores the report inputs and clears the column index map. createAnalyticTable
 * builds the time-series context and the column configuration through createAnalyticColumns, then
 * asks TableFactory for the table. createReportData reads each table row by column name through
 * columnNamesIndexMap and adds names, sectors, industries and symbols. These calls must run in
 * that order, since each later step reads fields set by an earlier one (portfolioId, hasBenchmark,
 * config, context, descriptions, params).
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAAssetStringDoubleWrapper;
import com.teltavo.ati.analytics.performanceattribution.FactorPADoubleOperator;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioWeightAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPAScaleAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.TSFactorBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TSFactorBasedPADecomConfiguration;
import com.teltavo.ati.table.timeseries.TSFactorPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.EntityWeightReducer;
import com.teltavo.ati.table.timeseries.reducer.HitRateReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.report.PAAssetContributionFactor;
import com.teltavo.model.report.PAAssetContributionFactorData;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class FactorPAAssetContributionsReportExporter extends AbstractReportExporter<PAReportData, TSFactorBasedPAAssetTable> {

    /**
     * Column names, each also the key under which addColumn records the column's position, so that
     * getColumnValue can read it back from a row.
     */
    protected static final String SYMBOL = "Symbol";
    protected static final String TOTAL_RETURN = "Total Return";
    protected static final String PORTFOLIO_CONTRIBUTION = "Portfolio Contribution";
    protected static final String BENCHMARK_CONTRIBUTION = "Benchmark Contribution";
    protected static final String TOTAL_CONTRIBUTION = "Total Contribution";
    protected static final String ACTIVE_CONTRIBUTION = "Active Contribution";
    protected static final String AVERAGE_PORTFOLIO_WEIGHT = "Average Portfolio Weight";
    protected static final String AVERAGE_BENCHMARK_WEIGHT = "Average Benchmark Weight";
    protected static final String AVERAGE_ACTIVE_WEIGHT = "Average Active Weight";
    protected static final String HIT_RATE = "Hit Rate"; 
    protected static final String NUM_PERIOD_IN_PORTFOLIO = "Number Period In Portfolio";
    
    // Inputs
    protected String portfolioId;
    protected String benchmarkId;
    protected String riskModelId;
    
    /**
     * Chooses which column set createAnalyticColumns builds and how createReportData fills the
     * active values.
     */
    private boolean hasBenchmark;
    
    /**
     * Column name to index in the column list, filled by addColumn in the same order as the
     * columns are added and read by getColumnValue.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();
	/**
	 * Set in createAnalyticTable and later used by buildAssetNodeMap for its data controller.
	 */
	private TimeSeriesContext context;
	/**
	 * Written by createAnalyticColumns and consumed by createAnalyticTable, so the former must run
	 * first.
	 */
	private TSFactorBasedPADecomConfiguration config;
	private final Map<Asset, String> assetNameMap = Maps.newHashMap();
    /**
     * Start empty but are replaced by whatever buildAssetNodeMap finds, which can be null, hence
     * the null checks when rows are filled.
     */
    private Map<Asset, String> assetSectorMap = Maps.newHashMap();
    private Map<Asset, String> assetIndustryMap = Maps.newHashMap();
	/**
	 * Asset descriptions taken from the analytics context; when null, buildAssetNameMap gives
	 * every asset an empty name.
	 */
	private Attribute<String> descriptions;
	private ReportSettingsParameters params;
	/**
	 * Built only by buildAssetSymbolMap and left null when the asset identifier is "Teltavo ID".
	 */
	private Map<Asset, String> assetSymbolMap;
    
    public FactorPAAssetContributionsReportExporter(IDataController dataController,
            IEventManager eventManager) {
        super(dataController, eventManager);
    }

    @Override
    protected void init(ReportSettingsParameters params) {
        eventManager.logInitializing();
        portfolioId = params.getPortfolioName();
        benchmarkId = params.getBenchmarkName();
        riskModelId = params.getRiskModelName();
        // Only a null benchmark name means no benchmark; any non-null name, even an empty one,
        // selects the benchmark column set.
        hasBenchmark = (params.getBenchmarkName() != null);
        this.params = params;
        
        // Indices are registered again on each run by addColumn, so stale entries would point at
        // positions in an older column list.
        columnNamesIndexMap.clear();
    }

    @Override
    protected TSFactorBasedPAAssetTable createAnalyticTable(ReportSettingsParameters params) {
        eventManager.logCreatingAnalyticTable();
        
        // Time-series context used by the table factory; the exchange-rate and description
        // attribute names are fixed here, and the portfolio id is passed as a context parameter.
        context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
        context.setParameter("portfolioId", portfolioId);
        
        // A separate context dated at the end date, used only to fetch asset descriptions for the
        // name map.
        AnalyticsContext analyticsContext = new AnalyticsContext(dataController, params.getEndDate(), params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
        descriptions = analyticsContext.getAssetDescriptions();
    	
        // Frequency.ENTIRE reduces the whole report range to one period, so each row holds one
        // value per column.
        ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
        createAnalyticColumns(params);
        
        TSFactorBasedPAAssetTable table = null;  
        String errorMessage = "Error creating Factor PA Asset Contributions table";
        try {
            table = TableFactory.createTimeSeriesFactorPAAssetTable(config, context, tsp, false);
            // Problems collected inside the table are only logged; only a TimeSeriesException
            // aborts, wrapped in a TableCreationException.
            eventManager.logTableErrors(errorMessage, table.getExceptions());
            return table;
        } catch (TimeSeriesException e) {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }
    }
    
    /**
     * Builds the analytics, reducers and linkers for each column and stores the result in config;
     * the columns added depend on hasBenchmark.
     */
    private void createAnalyticColumns(ReportSettingsParameters params) {
        List<TSFactorPAColumn> columns = Lists.newArrayList();
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dataController);
        
        SummaryDoubleAnalytic refValue = builder.getPortfolioReferenceValue(portfolioId);
        PortfolioHoldings pf = new PortfolioHoldings(portfolioId);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(pf, dailyReturn);
        // DoubleOperator with "/" divides the first analytic by the second, so the weighted total
        // of daily base-currency returns is turned into a return on the reference value, e.g.
        // 5,000 / 100,000 = 0.05.
        SummaryDoubleAnalytic folioReturn = new DoubleOperator(folioBaseCurrencyReturn, refValue, "/");
        
        // Factor PA analytics
        PAFactorScaleAnalytic portfolioContribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(pf), refValue);
        // Weights are scaled by the same reference value as the contributions.
        PAFactorAnalytic portfolioWeight = new FactorPAScaleAnalytic(new FactorPAPortfolioWeightAnalytic(pf), refValue);
        // Wraps the per-asset daily return so it can be used as a factor PA column analytic.
        PAFactorAnalytic assetReturn = new FactorPAAssetStringDoubleWrapper(dailyReturn);
        
        /*
         * Create the Factor risk model look-up
         */
        FactorRiskModelAnalytic frm = new FactorRiskModelLookup(riskModelId);
        
        /*
         * Create the classification scheme analytic
         */
        String schemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, 
                riskModelId);
        // The classification scheme is the default one for the risk model, looked up by name
        // first.
        ClassificationSchemeAnalytic scheme = ClassificationSchemeUtils.getDefaultClassificationSchemeAnalytic(dataController, riskModelId, schemeName);
        
        /*
         * Market Timing parameter
         */
        boolean computeMarketTiming = params.isComputeMarketTiming(); 
        // The market portfolio is only read when market timing is on; otherwise null is passed to
        // the configuration.
        String marketPortfolio= computeMarketTiming ? 
                params.getMarketPortfolioName() : null;
        
        /*
         * Add columns
         */
        if( hasBenchmark ){
            // Benchmark contributions
            AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId);
            // The benchmark is scaled to the portfolio, so its return and contributions are
            // divided by the portfolio's reference value just as the portfolio's are.
            SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, dailyReturn);
            SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(bhBaseCurrencykReturn, refValue, "/");
            PAFactorScaleAnalytic benchmarkContribution = new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(scaledBenchmark), refValue);
            // Active contribution is portfolio minus benchmark contribution, e.g. 0.012 - 0.008 =
            // 0.004.
            PAFactorAnalytic activeContribution = new FactorPADoubleOperator(portfolioContribution, benchmarkContribution, "-");
            
            // Weights Analytics
            PAFactorAnalytic benchmarkWeight = new FactorPAScaleAnalytic(new FactorPAPortfolioWeightAnalytic(scaledBenchmark), refValue);
            PAFactorAnalytic activeWeight = new FactorPADoubleOperator(portfolioWeight, benchmarkWeight, "-");
            
            // Add linkers
            CarinoLinker pfLinker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.MANAGED);
            CarinoLinker bhLinker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.BENCHMARK);
            CarinoLinker activeLinker = new CarinoLinker(folioReturn, benchmarkReturn, PortfolioType.ACTIVE);
        
            // Contribution columns receive the linker twice: inside the reducer from
            // getCarinoLinkerReducer and as the column's own linker.
            addColumn(columns, PORTFOLIO_CONTRIBUTION, portfolioContribution, null, getCarinoLinkerReducer(params, pfLinker), pfLinker);
            addColumn(columns, BENCHMARK_CONTRIBUTION, benchmarkContribution, null, getCarinoLinkerReducer(params, bhLinker), bhLinker);
            addColumn(columns, ACTIVE_CONTRIBUTION, activeContribution, null, getCarinoLinkerReducer(params, activeLinker), activeLinker);
            // Weight columns carry no linker and are reduced by averaging over the period.
            addColumn(columns, AVERAGE_ACTIVE_WEIGHT, activeWeight, null, new EntityWeightReducer(new AverageValueReducer(0d)));
            addColumn(columns, AVERAGE_PORTFOLIO_WEIGHT, portfolioWeight, null, new EntityWeightReducer(new AverageValueReducer(0d)));
            addColumn(columns, AVERAGE_BENCHMARK_WEIGHT, benchmarkWeight, null, new EntityWeightReducer(new AverageValueReducer(0d)));
            // With a benchmark the hit rate is computed from active contribution; without one it
            // uses portfolio contribution.
            addColumn(columns, HIT_RATE, activeContribution, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()));      
            // Total return is reduced to a cumulative return over the period through
            // getWrappedCumulativeReturnReducer.
            addColumn(columns, TOTAL_RETURN, assetReturn, null, getWrappedCumulativeReturnReducer(params, false));           

        } else {
        	// Create the linker
            CarinoLinker pfLinker = new CarinoLinker(folioReturn, null, PortfolioType.MANAGED);
            
            addColumn(columns, PORTFOLIO_CONTRIBUTION, portfolioContribution, null, getCarinoLinkerReducer(params, pfLinker), pfLinker);
            addColumn(columns, AVERAGE_PORTFOLIO_WEIGHT, portfolioWeight, null, new EntityWeightReducer(new AverageValueReducer(0d)));
            addColumn(columns, TOTAL_RETURN, assetReturn, null, getWrappedCumulativeReturnReducer(params, false));  
            addColumn(columns, HIT_RATE, portfolioContribution, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()));
        }
        
        // The same configuration carries the risk model lookup, scheme and market-timing settings
        // along with the columns.
        config = new TSFactorBasedPADecomConfiguration(frm, columns , portfolioId, benchmarkId, scheme, computeMarketTiming, marketPortfolio);
    }
    
    @Override
    protected void createReportData(PAReportData reportData,
    		TSFactorBasedPAAssetTable analyticTable,
    		ExplorerPrecomputedData precomputedData) {
        eventManager.logCreatingReportData();
    	PAAssetContributionFactor paAssetContributionFactor = new PAAssetContributionFactor();
        List<PAAssetContributionFactorData> data = Lists.newArrayList();
        // The list is attached before it is filled, so rows added in the loop below end up in the
        // report section.
        paAssetContributionFactor.setData(data);
        
    	// Load asset to Asset Name mapping
        Set<Asset> allAssets = analyticTable.getAssetsInEntirePeriod();
        // Names are loaded for every asset held at any time in the period; putAll adds to whatever
        // the field already holds.
        assetNameMap.putAll(buildAssetNameMap(allAssets));
    	
        // Sector and industry maps must be ready before the row loop reads them.
        buildAssetNodeMap();
        // This condition must match the one used when filling each row. assetSymbolMap is built
        // only here and stays null when the identifier is "Teltavo ID". The asset identifier must
        // be non-null.
        if(!params.getAssetIdentifier().equals("Teltavo ID"))
        	buildAssetSymbolMap();
        
        for (TimeSeriesRowKey<Asset> rowKey : analyticTable.getRowKeys()) {
            Table.Row<TimeSeriesRowKey<Asset>> row = analyticTable.getRow(rowKey);
            Asset asset = rowKey.getKeyObject();
            PAAssetContributionFactorData value = new PAAssetContributionFactorData();

            // The Teltavo ID always comes from the asset's own symbol, whatever identifier was
            // selected.
            value.setTeltavoId(rowKey.getKeyObject().getSymbol());
            if(!params.getAssetIdentifier().equals("Teltavo ID"))
            	value.setAssetSymbol(assetSymbolMap.get(rowKey.getKeyObject()));
            else
            	value.setAssetSymbol(rowKey.getKeyObject().getSymbol());
            // Null when the asset was not among the assets in the entire period.
            value.setName(assetNameMap.get(asset));
          
            //  If Sector or Industry is not defined, do not write it.
            if (assetSectorMap != null)
            {
                // Sector names pass through cleanupNodeName; industry names are written as they
                // are.
                value.setSector(cleanupNodeName(assetSectorMap.get(asset)));
            }
            
            if (assetIndustryMap != null)
            {
            	value.setIndustry(assetIndustryMap.get(asset));
            }
            
            // Values
            
            value.setTotalReturn( getColumnValue(TOTAL_RETURN, row) );
            value.setAvgPortfolioWeight(getColumnValue(AVERAGE_PORTFOLIO_WEIGHT, row) );
            // Without a benchmark this column is absent, so the average benchmark weight is null.
            value.setAvgBenchmarkWeight(getColumnValue(AVERAGE_BENCHMARK_WEIGHT, row));
            value.setTotalContrib(getColumnValue(PORTFOLIO_CONTRIBUTION, row) );
            value.setHitRate(getColumnValue(HIT_RATE, row) );
            
            if( hasBenchmark ){
                value.setAvgActiveWeight(getColumnValue(AVERAGE_ACTIVE_WEIGHT, row) );
                value.setActiveContrib(getColumnValue(ACTIVE_CONTRIBUTION, row) );
            } else {
            	// Without a benchmark the active weight and active contribution repeat the
            	// portfolio values.
            	value.setAvgActiveWeight( getColumnValue( AVERAGE_PORTFOLIO_WEIGHT, row ) );
            	value.setActiveContrib( getColumnValue( FactorPAAssetContributionsReportExporter.PORTFOLIO_CONTRIBUTION, row ) );
            }
            
            // Rows whose seven values are all null are dropped.
            if( shouldIncludeAsset(value) ){
                // Add only if one of the value is not null.
                data.add( value );
            }
        }

        reportData.setPaAssetContributionFactor(paAssetContributionFactor);
    }
    
    /**
     * Returns true when any of the seven values is non-null; e.g. a row with only a hit rate of
     * 0.5 is kept, one with every value null is not.
     */
    private boolean shouldIncludeAsset(PAAssetContributionFactorData value ) {
        boolean missingData = value.getTotalReturn() == null && value.getAvgPortfolioWeight() == null && 
                value.getAvgBenchmarkWeight() == null && value.getAvgActiveWeight() == null &&  
                value.getTotalContrib() == null && value.getActiveContrib() == null && value.getHitRate() == null;

        return !missingData;
    }
    
    /**
     * The index stored is the list size after adding, minus one, so the third column added gets
     * index 2; a repeated name would overwrite the earlier index.
     */
    private void addColumn(List<TSFactorPAColumn> columns, String name, PAFactorAnalytic analytic,
            TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer, TSLinker<LocalDate,String,Double> linker){
        TSFactorPAColumn column = new TSFactorPAColumn(name, analytic, accumulator, reducer, linker);
        columns.add(column);
        columnNamesIndexMap.put(column.getName(), Integer.valueOf(columns.size() - 1));
    }
    
    /**
     * Overload with no linker, used for weight, hit rate and total return columns.
     */
    private void addColumn(List<TSFactorPAColumn> columns, String name, PAFactorAnalytic analytic,
            TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer){
       addColumn(columns,name,analytic,accumulator,reducer,null);
    }

    /**
     * Returns null when the column was never registered, such as benchmark columns when there is
     * no benchmark; otherwise the row value at the stored index, cast to Double.
     */
    private Double getColumnValue(String columnName,
            Table.Row<TimeSeriesRowKey<Asset>> row) {
        Double value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        
        if( columnIndex != null ){
            value = (Double)row.getValue(columnIndex.intValue());
        }
        
        return value;
    }
    
    /**
     * Each asset gets its description, or an empty string for all assets when no descriptions were
     * loaded.
     */
    private Map<Asset, String> buildAssetNameMap(Set<Asset> allAssets) {
        Map<Asset, String> assetNameMap = Maps.newHashMap();
    	
        if( descriptions != null )
        { 
            for (Asset asset : allAssets) {
                assetNameMap.put(asset, descriptions.get(asset));
            }
        }
        else
        {
            for (Asset asset : allAssets) {
                assetNameMap.put(asset, "");
            }
        }
        return assetNameMap;
    }
    
    /**
     * Takes the "Sectors" and "Industries" maps from the default factor PA classification, falling
     * back to "Industry Groups" for industries; if no map is returned at all, both fields keep
     * their earlier values.
     */
    private void buildAssetNodeMap() 
    {
        Map<String, Map<Asset, String>> assetMap = new AssetClassificationMapBuilder(
                eventManager, context.getController(), params)
                .buildDefaultForFactorPA();
        
        if (assetMap != null) {
            assetSectorMap = assetMap.get("Sectors");
            assetIndustryMap = assetMap.get("Industries");
            if( assetIndustryMap == null )
                assetIndustryMap = assetMap.get("Industry Groups");
        }
    }   
    
    /**
     * Builds a one-column asset property table over the portfolio and benchmark holding the
     * selected identifier, then maps each asset to that value. The local config and context here
     * are separate from the fields of the same names, so the main table setup is untouched.
     */
    private void buildAssetSymbolMap() 
    {
    	assetSymbolMap = Maps.newHashMap();
    	
    	List<TSAssetStringColumn> columns = Lists.newArrayList();
        AssetAnalyticBuilder builder = new AssetAnalyticBuilder(dataController);

        // Use the selected asset Identifier
        columns.add(new TSAssetStringColumn(SYMBOL, builder.getAssetStringAttribute(params.getAssetIdentifier()), null, null));

        TSAssetPropTableConfiguration config = new TSAssetPropTableConfiguration(columns,
                                                                                 params.getPortfolioName(),
                                                                                 params.getBenchmarkName());

        ReportTsParameters reportTsParameters = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);

        TimeSeriesContext context = new TimeSeriesContext(dataController, 
        		params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
        context.setParameter("portfolioId", params.getPortfolioName());

        TSAssetPropertyTable table = null;
        String errorMessage = "Error building Asset Symbol Map";
        try
        {
            // As in createAnalyticTable, table problems are logged and only a TimeSeriesException
            // aborts.
            table = TableFactory.createTimeSeriesAssetPropertyTable(config, context, reportTsParameters, true);
    		eventManager.logTableErrors(errorMessage, table.getExceptions());
        }
        catch (TimeSeriesException e)
        {
            throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
        }

        for (TimeSeriesRowKey<Asset> rowKey : table.getRowKeys())
        {
            Table.Row<TimeSeriesRowKey<Asset>> assetRow = table.getRow(rowKey);
            // The symbol is the only column, so it sits at index 0; a null value is mapped to
            // null, anything else to its string form.
            final Object symbol = assetRow.getValue(0);
            assetSymbolMap.put(rowKey.getKeyObject(), symbol == null ? null : symbol.toString());
        }
    }
}
