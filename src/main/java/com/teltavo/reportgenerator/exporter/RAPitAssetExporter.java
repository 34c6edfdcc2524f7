/*
 * Builds a point-in-time asset table for risk-analysis reports and appends one asset-details
 * record per row to the report data. init fixes the risk model, the end date and the analytics
 * context, then asks the column factory for a handler. The handler supplies the table columns in
 * createAnalyticTable and converts each row in createReportData, so init must run before both. The
 * isBenchmark and isComposite flags are passed to the handler and the asset universe. When
 * isBenchmark is false, the benchmark is left out of the universe.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.table.AssetTable;
import com.teltavo.ati.table.AssetTableConfiguration;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.report.RAAssetDetails;
import com.teltavo.model.report.RAAssetDetailsData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * This class populates the point-in-time asset details of the risk analysis reports.
 */
public class RAPitAssetExporter extends AbstractReportExporter<RAReportData, AssetTable>
{
    private final boolean    isBenchmark;
    private final boolean    isComposite;

    /**
     * Refers to the same controller passed to the superclass constructor.
     */
    private final IDataController dc;
    
    private AnalyticsContext             context;
    private String                       riskModelID;
    private LocalDate                    endDate;
    private AssetDetailsAnalyticsHandler handler;

    public RAPitAssetExporter(IDataController dataController, IEventManager eventManager, boolean isBenchmark, boolean isComposite)
    {
        super(dataController, eventManager);
        this.dc = dataController;
        this.isBenchmark = isBenchmark;
        this.isComposite = isComposite;
    }

    @Override
    protected void init(ReportSettingsParameters params)
    {
        eventManager.logInitializing();

        riskModelID = params.getRiskModelName();
        endDate = params.getEndDate();

        // The context date comes from the portfolio name and the end date, not from the end date
        // alone.
        context = new AnalyticsContext(dataController, ClassificationSchemeUtils.getLastDateOfPortfolioOrBenchmark(dc, params.getPortfolioName(), endDate), 
            params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");

        AssetDetailsColumnFactory assetFactory = new AssetDetailsColumnFactory(dataController);
        // isSingleCountryModel reads riskModelID and endDate, so those two fields must be assigned
        // before this call, as they are above.
        handler = assetFactory.buildHandler(eventManager, context, params, isSingleCountryModel(params), isBenchmark, isComposite);
    }

    /**
     * Return TRUE if the risk model is specific to a single country
     */
    protected boolean isSingleCountryModel(ReportSettingsParameters params)
    {
        String defaultClassificationSchemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, riskModelID);
        // The scheme is picked from the model's default classification scheme name, the end date
        // and the roll-forward day count.
        ClassificationScheme riskModelClassSchema = ClassificationSchemeUtils.getValidClassificationScheme(dataController, params.getNumberOfDataRollForwardDays(), endDate, defaultClassificationSchemeName);

        // For a model named M, this looks for a node "M.Country" under the scheme root. The model
        // counts as single-country exactly when no such node is found.
        String nodeName = riskModelID + ".Country";
        ClassificationNode countryNode = ClassificationUtils.getClassificationNodeByName(nodeName, riskModelClassSchema.getRoot());

        return countryNode == null;
    }

    @Override
    protected AssetTable createAnalyticTable(ReportSettingsParameters params)
    {
        eventManager.logCreatingAnalyticTable();

        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
        // Passing null here builds the universe from the portfolio alone.
        if (!isBenchmark)
            benchmarkID = null;

        AssetAnalyticBuilder builder = new AssetAnalyticBuilder(dataController);

        AssetDoubleAnalytic assetUniverse = builder.defineAssetUniverse(portfolioID, benchmarkID, isComposite);
        AssetTableConfiguration config = new AssetTableConfiguration(assetUniverse, handler.getColumns());
        AssetTable table = TableFactory.createAssetTable(config, context);

        eventManager.logTableErrors("Error creating RA PIT Asset table", table.getExceptions());

        return table;
    }

    @Override
    protected void createReportData(RAReportData reportData, AssetTable analyticTable, ExplorerPrecomputedData precomputedData)
    {

        eventManager.logCreatingReportData();

        List<RAAssetDetailsData> assetDetails = Lists.newArrayList();
        Set<Asset> rowKeys = analyticTable.getRowKeys();
        // Records are produced in the set's iteration order; nothing here sorts the assets.
        for (Asset asset : rowKeys)
        {
            Table.Row<Asset> row = analyticTable.getRow(asset);
            assetDetails.add(handler.buildAssetDetailsData(reportData, row));
        }

        // Existing asset details are kept, and these records are appended. Running this exporter
        // again on the same report data adds to the list rather than replacing it.
        RAAssetDetails raAssetDetails = reportData.getRaAssetDetails();
        if (raAssetDetails == null)
        {
            raAssetDetails = new RAAssetDetails();
            reportData.setRaAssetDetails(raAssetDetails);
        }

        if (raAssetDetails.getData() == null)
        {
            // With no list present, the list built above is stored directly.
            raAssetDetails.setData(assetDetails);
        }
        else
        {
            raAssetDetails.getData().addAll(assetDetails);
        }

    }
}
