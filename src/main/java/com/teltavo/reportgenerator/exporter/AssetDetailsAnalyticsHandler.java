/*
 * Turns rows of an asset analytics table into per-asset report records. Callers register named
 * analytic columns through addColumn, which records each name's position in the shared columns
 * list. buildAssetDetailsData then reads every known column by name from a row and copies the
 * values into an RAAssetDetailsData. It also adds the row asset's factor exposures from the risk
 * model and its sector and industry labels from classification maps built once at construction. A
 * field whose column name was never registered is left null.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.aggregator.Aggregator;
import com.teltavo.ati.analytics.asset.AssetAnalytic;
import com.teltavo.ati.table.AssetAnalyticColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.report.RAAssetDetailsData;
import com.teltavo.model.report.RAFactorTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.RAFactors;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class AssetDetailsAnalyticsHandler
{
    /**
     * Column names used as lookup keys into columnNamesIndexMap; a record field is filled only
     * when a column was added under exactly the same string.
     */
    static final String SYMBOL                      = "Symbol";
    static final String DESCRIPTION                 = "Description";
    static final String ALPHA                       = "Alpha";
    static final String HISTORICAL_BETA             = "Historical Beta";
    static final String PRICE                       = "Price";
    static final String MCTR                        = "MCTR";
    static final String IMPLIED_ALPHA               = "Implied Alpha";
    static final String NET_NAME_COUNT              = "Net Name Count";
    static final String INDUSTRY                    = "Industry";
    static final String SECTOR                      = "Sector";
    static final String COUNTRY                     = "Country";
    static final String CURRENCY                    = "Currency";
    static final String TOTAL_RISK_PCT              = "Total Risk (%)";
    static final String SPECIFIC_RISK_PCT           = "Specific Risk (%)";
    static final String MCFR                        = "MCFR";
    static final String PCT_FACTOR_RISK             = "% of Factor Risk";
    static final String MCSR                        = "MCSR";
    static final String PCT_SPECIFIC_RISK           = "% of Specific Risk";
    static final String PREDICTED_BETA              = "Predicted Beta";
    static final String SHARES                      = "Shares";
    static final String NET_VALUE                   = "Net Value";
    static final String NET_WEIGHT                  = "Net Weight";
    static final String PCT_OF_RISK                 = "% of Risk";
    static final String LONG_SHARES                 = "Long Shares";
    static final String SHORT_SHARES                = "Short Shares";
    static final String LONG_VALUE                  = "Long Value";
    static final String SHORT_VALUE                 = "Short Value";
    static final String LONG_WEIGHT                 = "Long Weight";
    static final String SHORT_WEIGHT                = "Short Weight";
    static final String LONG_NAME_COUNT             = "Long Name Count";
    static final String SHORT_NAME_COUNT            = "Short Name Count";
    static final String ACTIVE_VALUE                = "Active Value";
    static final String ACTIVE_WEIGHT               = "Active Weight";
    static final String BENCHMARK_VALUE             = "Benchmark Value";
    static final String BENCHMARK_WEIGHT            = "Benchmark Weight";
    static final String MCAR                        = "MCAR";
    static final String PCT_ACTIVE_RISK             = "% of Active Risk";
    static final String MCAFR                       = "MCAFR";
    static final String MCASR                       = "MCASR";
    static final String PCT_ACTIVE_FACTOR_RISK      = "% of Active Factor Risk";
    static final String PCT_ACTIVE_SPECIFIC_RISK    = "% of Active Specific Risk";
    static final String ADJUSTED_SHARES             = "Adjusted Shares";
    static final String NET_EXPOSURE_CURR           = "Net Exposure ($)";
    static final String NET_EXPOSURE_PCT            = "Net Exposure (%)";
    static final String ADJUSTED_PCT_RISK           = "Adjusted % of Risk";
    static final String ADJUSTED_LONG_SHARES        = "Adjusted Long Shares";
    static final String ADJUSTED_SHORT_SHARES       = "Adjusted Short Shares";
    static final String LONG_EXPOSURE_CURR          = "Long Exposure ($)";
    static final String LONG_EXPOSURE_PCT           = "Long Exposure (%)";
    static final String SHORT_EXPOSURE_CURR         = "Short Exposure ($)";
    static final String SHORT_EXPOSURE_PCT          = "Short Exposure (%)";
    static final String ACTIVE_EXPOSURE_CURR        = "Active Exposure ($)";
    static final String ACTIVE_EXPOSURE_PCT         = "Active Exposure (%)";
    static final String BENCHMARK_EXPOSURE_CURR     = "Benchmark Exposure ($)";
    static final String BENCHMARK_EXPOSURE_PCT      = "Benchmark Exposure (%)";
    static final String ADJUSTED_PCT_ACTIVE_RISK    = "Adjusted % of Active Risk";
    /**
     * Keys into the map returned by AssetClassificationMapBuilder.buildDefaultForRA, selecting the
     * sector and industry lookups.
     */
    static final String SECTORS                     = "Sectors";
    static final String INDUSTRIES                  = "Industries";

    private final AnalyticsContext                  context;
    private final String                            riskModelID;
    private final boolean                           isBenchmark;
    private final boolean                           isComposite;
    /**
     * True only when the asset identifier setting equals "Teltavo ID"; getAssetSymbol then ignores
     * the Symbol column.
     */
    private final boolean                           useTeltavoIdAsSymbol;

    private final ReportSettingsParameters          params;
    /**
     * Registration order defines each column's index, which is the position getColumnValue passes
     * to Table.Row.getValue.
     */
    private final List<AssetAnalyticColumn< ? >>    columns                         = Lists.newArrayList();
    /**
     * Maps a column name to its index in columns; adding the same name twice points the name at
     * the later column while the earlier one stays in the list.
     */
    private final Map<String, Integer>              columnNamesIndexMap             = Maps.newHashMap();
    /**
     * Remains null when the classification builder returns null; it can also be null if the
     * returned map has no entry under SECTORS, likewise INDUSTRIES for assetIndustryMap.
     */
    private Map<Asset, String>                      assetSectorMap;
    private Map<Asset, String>                      assetIndustryMap;
    private final ExporterEventManager              eventManager;
    
    public AssetDetailsAnalyticsHandler(ExporterEventManager eventManager, AnalyticsContext context, ReportSettingsParameters params, boolean isBenchmark, boolean isComposite)
    {
        this.eventManager = eventManager;
        this.context = context;
        this.riskModelID = params.getRiskModelName();
        this.isBenchmark = isBenchmark;
        this.isComposite = isComposite;

        // Calling equals on the literal keeps a null asset identifier from throwing; null simply
        // means the Symbol column is used.
        this.useTeltavoIdAsSymbol = "Teltavo ID".equals(params.getAssetIdentifier());

        this.params = params;
        // Must run after eventManager, context and params are assigned, since buildAssetNodeMap
        // reads all three; the classification lookup happens once here rather than per row.
        buildAssetNodeMap();
    }

    /**
     * Asks the classification builder for the default report maps and keeps the sector and
     * industry entries for buildAssetDetailsClassificationData.
     */
    private void buildAssetNodeMap()
    {
        // Using the default RA asset classification map here
        Map<String, Map<Asset, String>> assetMap = new AssetClassificationMapBuilder(eventManager, context.getController(), params).buildDefaultForRA();
        if (assetMap != null)
        {
            assetSectorMap = assetMap.get(SECTORS);
            assetIndustryMap = assetMap.get(INDUSTRIES);
        }
    }

    /**
     * Returns the live list, so callers that add or remove entries directly would shift indexes
     * out of step with columnNamesIndexMap.
     */
    public List<AssetAnalyticColumn< ? >> getColumns()
    {
        return columns;
    }
    
    private String getAssetSymbol(Table.Row<Asset> row)
    {
        String symbol;
        
        // With the Teltavo ID option the asset key's symbol is always used. Otherwise the Symbol
        // column is used, falling back to the key's symbol when that column is unregistered, null
        // or empty.
        if (useTeltavoIdAsSymbol)
        {
            symbol = row.getKey().getSymbol();
        }
        else
        {
            symbol = getColumnValueString(SYMBOL, row);
            if (symbol == null || symbol.isEmpty())
            {
                symbol = row.getKey().getSymbol();
            }
        }
        
        return symbol;
    }

    /**
     * Builds one record from one table row; each getter returns null when its column is not
     * registered. For example, with only Symbol at index 0 and Price at index 1, price comes from
     * row.getValue(1) while alpha, beta and the rest stay null.
     */
    public RAAssetDetailsData buildAssetDetailsData(RAReportData reportData, Table.Row<Asset> row)
    {
        RAAssetDetailsData data = new RAAssetDetailsData();
        // The Teltavo id always comes from the asset key, while the displayed symbol may come from
        // the Symbol column.
        data.setTeltavoId(row.getKey().getSymbol());
        data.setSymbol(getAssetSymbol(row));
        data.setDescription(getColumnValueString(DESCRIPTION, row));
        data.setAlpha(getColumnValue(ALPHA, row));
        data.setBeta(getColumnValue(HISTORICAL_BETA, row));
        data.setPrice(getColumnValue(PRICE, row));
        data.setMctr(getColumnValue(MCTR, row));
        data.setImpliedAlpha(getColumnValue(IMPLIED_ALPHA, row));
        // Counts are stored as Double in the table and converted by getColumnValueInteger, which
        // truncates any fraction.
        data.setNetNameCount(getColumnValueInteger(NET_NAME_COUNT, row));
        data.setCountry(getColumnValueString(COUNTRY, row));
        data.setCurrency(getColumnValueString(CURRENCY, row));
        data.setTotalRiskPct(getColumnValue(TOTAL_RISK_PCT, row));
        data.setSpecificRiskPct(getColumnValue(SPECIFIC_RISK_PCT, row));
        data.setMcfr(getColumnValue(MCFR, row));
        data.setPctOfFactorRisk(getColumnValue(PCT_FACTOR_RISK, row));
        data.setMcsr(getColumnValue(MCSR, row));
        data.setPctOfSpecificRisk(getColumnValue(PCT_SPECIFIC_RISK, row));
        data.setPredictedBeta(getColumnValue(PREDICTED_BETA, row));
        data.setShares(getColumnValue(SHARES, row));
        data.setNetValueCurr(getColumnValue(NET_VALUE, row));
        data.setNetWeight(getColumnValue(NET_WEIGHT, row));
        data.setPctOfRisk(getColumnValue(PCT_OF_RISK, row));
        data.setLongShares(getColumnValue(LONG_SHARES, row));
        data.setShortShares(getColumnValue(SHORT_SHARES, row));
        data.setLongValueCurr(getColumnValue(LONG_VALUE, row));
        data.setShortValueCurr(getColumnValue(SHORT_VALUE, row));
        data.setLongWeight(getColumnValue(LONG_WEIGHT, row));
        data.setShortWeight(getColumnValue(SHORT_WEIGHT, row));
        data.setLongNameCount(getColumnValueInteger(LONG_NAME_COUNT, row));
        data.setShortNameCount(getColumnValueInteger(SHORT_NAME_COUNT, row));
        data.setActiveValueCurr(getColumnValue(ACTIVE_VALUE, row));
        data.setActiveWeight(getColumnValue(ACTIVE_WEIGHT, row));
        data.setBenchmarkValueCurr(getColumnValue(BENCHMARK_VALUE, row));
        data.setBenchmarkWeight(getColumnValue(BENCHMARK_WEIGHT, row));
        data.setMcar(getColumnValue(MCAR, row));
        data.setPctOfActiveRisk(getColumnValue(PCT_ACTIVE_RISK, row));
        data.setMcafr(getColumnValue(MCAFR, row));
        data.setMcasr(getColumnValue(MCASR, row));
        data.setPctOfActiveFactorRisk(getColumnValue(PCT_ACTIVE_FACTOR_RISK, row));
        data.setPctOfActiveSpecificRisk(getColumnValue(PCT_ACTIVE_SPECIFIC_RISK, row));
        data.setAdjustedShares(getColumnValue(ADJUSTED_SHARES, row));
        data.setNetExposureCurr(getColumnValue(NET_EXPOSURE_CURR, row));
        data.setNetExposurePct(getColumnValue(NET_EXPOSURE_PCT, row));
        data.setAdjustedPctOfRisk(getColumnValue(ADJUSTED_PCT_RISK, row));
        data.setAdjustedLongShares(getColumnValue(ADJUSTED_LONG_SHARES, row));
        data.setAdjustedShortShares(getColumnValue(ADJUSTED_SHORT_SHARES, row));
        data.setLongExposureCurr(getColumnValue(LONG_EXPOSURE_CURR, row));
        data.setLongExposurePct(getColumnValue(LONG_EXPOSURE_PCT, row));
        data.setShortExposureCurr(getColumnValue(SHORT_EXPOSURE_CURR, row));
        data.setShortExposurePct(getColumnValue(SHORT_EXPOSURE_PCT, row));
        data.setActiveExposureCurr(getColumnValue(ACTIVE_EXPOSURE_CURR, row));
        data.setActiveExposurePct(getColumnValue(ACTIVE_EXPOSURE_PCT, row));
        data.setBenchmarkExposureCurr(getColumnValue(BENCHMARK_EXPOSURE_CURR, row));
        data.setBenchmarkExposurePct(getColumnValue(BENCHMARK_EXPOSURE_PCT, row));
        data.setAdjustedPctOfActiveRisk(getColumnValue(ADJUSTED_PCT_ACTIVE_RISK, row));
        data.setIsBenchmark(isBenchmark);
        data.setIsComposite(isComposite);
        // Factor and classification data come from the risk model and the construction-time maps
        // rather than from table columns.
        buildAssetDetailsFactorData(reportData, data, row);
        buildAssetDetailsClassificationData(data, row);

        return data;
    }

    /**
     * For statistical models use all factors from the report's factor time series, otherwise use the style factors of the risk model.
     */
    protected void buildAssetDetailsFactorData(RAReportData reportData, RAAssetDetailsData data, Table.Row<Asset> row)
    {

        // The tag lookup is repeated for every row, as each call asks the controller afresh.
        boolean isStatisticalModel = context.getController().getTagsForFactorRiskModelName(riskModelID).contains(Tag.STATISTICAL_MODEL);

        Map<String, String> styleFactorNamesAndTypes;
        // Statistical models: take factors from the factor time series
        if (isStatisticalModel)
        {
            styleFactorNamesAndTypes = Maps.newHashMap();

            // The time series is keyed by date, then by factor name; every factor seen on any date
            // is collected.
            Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorDataMap = reportData.getRaFactorTimeSeries().getFactorDataMap();

            for (LocalDate date : factorDataMap.keySet())
            {
                for (String factorName : factorDataMap.get(date).keySet())
                {
                    // A factor present on several dates keeps the type from whichever date the
                    // iteration visits last.
                    styleFactorNamesAndTypes.put(factorName, factorDataMap.get(date).get(factorName).getFactorType().getName());
                }
            }
        }
        // Other models: get Style Factors
        else
        {
            styleFactorNamesAndTypes = getStyleFactors();
        }

        // Now handle exposures for both cases
        FactorRiskModel factorRiskModel = context.getController().getFactorRiskModel(riskModelID, context.getDate());

        Map<String, Pair<RAFactors, Double>> factorValueMap = Maps.newHashMap();

        for (String styleFactorName : styleFactorNamesAndTypes.keySet())
        {
            // strip risk model prefix from the factor names.
            String cleanStyleFactorName = cleanupRiskModelPrefix(riskModelID, styleFactorName);
            RAFactors raFactor = new RAFactors();
            // The type name is normalised by the classification scheme helper before
            // RAFactorType.fromName maps it to the enum.
            String raFactorTypeName = ClassificationSchemeUtils.cleanUpClassificationSchemeName(styleFactorNamesAndTypes.get(styleFactorName));
            raFactor.setFactorType(RAFactorType.fromName(raFactorTypeName));
            raFactor.setName(cleanStyleFactorName);

            Asset asset = row.getKey();
            Double exposure = factorRiskModel.getFactorExposure(styleFactorName, asset);
            // Entries are keyed by the cleaned name, so two raw names that clean to the same
            // string leave only the later one.
            factorValueMap.put(cleanStyleFactorName, new Pair<RAFactors, Double>(raFactor, exposure));
        }

        data.setFactorValueMap(factorValueMap);
    }

    /**
     * Take the risk model id and a factor/exposure all-in-one string and clean that up to be the name part with the prefix removed.
     */
    protected String cleanupRiskModelPrefix(String riskModelId, String fullString)
    {
        // The prefix includes the dot, so with "M1" the string "M1Size" is returned unchanged and
        // "M1.Size" yields "Size".
        String prefix = riskModelId + ".";

        return fullString.startsWith(prefix) ? fullString.substring(prefix.length()) : fullString;
    }

    /**
     * Resolves the risk model's default classification scheme, allowing for the configured
     * roll-forward days from the context date. It keeps only the "Factor Types" nodes named in the
     * model's style list and maps every leaf under them to its type name. A leaf name under two
     * style types keeps the type visited last.
     */
    protected Map<String, String> getStyleFactors()
    {
        Map<String, String> styleFactors = Maps.newHashMap();

        String defaultClassificationSchemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(context.getController(), riskModelID);

        ClassificationScheme riskModelClassSchema = ClassificationSchemeUtils.getValidClassificationScheme(context.getController(), params.getNumberOfDataRollForwardDays(), context.getDate(), defaultClassificationSchemeName);

        Set<ClassificationNode> factorTypes = ClassificationUtils.getAllNodesAtLevel("Factor Types", riskModelClassSchema);

        List<String> styleNamesNodes = ClassificationSchemeUtils.getStyleNamesForRiskModel(context.getController(), riskModelID);
        for (ClassificationNode factorType : factorTypes)
        {
            if (styleNamesNodes.contains(factorType.getName()))
            {
                Set<ClassificationNode> styleFactorNodes = ClassificationUtils.getAllLeafNodes(factorType);
                for (ClassificationNode styleFactor : styleFactorNodes)
                {
                    styleFactors.put(styleFactor.getName(), factorType.getName());
                }
            }
        }

        return styleFactors;
    }

    /**
     * Use asset node maps created at construction to get sector/industry.
     */
    protected void buildAssetDetailsClassificationData(RAAssetDetailsData data, Table.Row<Asset> row)
    {
        // Either map may be null; an asset absent from a present map gets a null sector or
        // industry.
        if (assetSectorMap != null)
        {
            data.setSector(assetSectorMap.get(row.getKey()));
        }

        if (assetIndustryMap != null)
        {
            data.setIndustry(assetIndustryMap.get(row.getKey()));
        }
    }

    /**
     * The index is taken as size minus one right after the add, so it equals the new column's
     * position in columns.
     */
    protected <V> void addColumn(String name, AssetAnalytic<V> analytic)
    {
        columns.add(new AssetAnalyticColumn<V>(name, analytic));
        columnNamesIndexMap.put(name, columns.size() - 1);
    }

    /**
     * Same as the two-argument form but also attaches an aggregator to the column.
     */
    protected <V> void addColumn(String name, AssetAnalytic<V> analytic, Aggregator<V> aggregator)
    {
        columns.add(new AssetAnalyticColumn<V>(name, analytic, aggregator));
        columnNamesIndexMap.put(name, columns.size() - 1);
    }

    /**
     * The registered column must hold Double values; any other type makes the cast throw
     * ClassCastException. An unregistered name returns null without touching the row.
     */
    protected Double getColumnValue(String columnName, Table.Row<Asset> row)
    {
        Double value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null)
        {
            value = (Double)row.getValue(columnIndex);
        }
        return value;
    }

    /**
     * Same lookup as getColumnValue, but for columns holding String values.
     */
    protected String getColumnValueString(String columnName, Table.Row<Asset> row)
    {
        String value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        if (columnIndex != null)
        {
            value = (String)row.getValue(columnIndex);
        }
        return value;
    }

    /**
     * intValue truncates toward zero, so 3.9 becomes 3 and -2.7 becomes -2; a missing column or
     * null value returns null.
     */
    protected Integer getColumnValueInteger(String columnName, Table.Row<Asset> row)
    {
        Double rawValue = getColumnValue(columnName, row);
        if (rawValue != null)
        {
            return rawValue.intValue();
        }
        return null;
    }

    /**
     * Gives callers the same controller the handler uses for risk model and classification
     * lookups.
     */
    public IDataController getDataController()
    {
        return context.getController();
    }
}
