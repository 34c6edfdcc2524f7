package com.teltavo.reportgenerator;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CompositeAsset;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.reportgenerator.exporter.FactorPAAssetContributionsReportExporter;
import com.teltavo.reportgenerator.exporter.FactorPACumulativeContributionExporter;
import com.teltavo.reportgenerator.exporter.FactorPACumulativeSummaryExporter;
import com.teltavo.reportgenerator.exporter.FactorPASubperiodOverviewReportExporter;
import com.teltavo.reportgenerator.exporter.RAPitAssetExporter;
import com.teltavo.reportgenerator.exporter.RASummaryReportExporter;
import com.teltavo.reportgenerator.exporter.RATimeSeriesPortfolioDetailsExporter;
import com.teltavo.reportgenerator.exporter.RATimeSeriesRiskDetailsExporter;
import com.teltavo.reportgenerator.exporter.ReportExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPAAssetContributionsReportExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPAAssetPropertyExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPAGroupContribExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPANestedAttributionExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPAPortfolioSummaryExporter;
import com.teltavo.reportgenerator.exporter.ReturnsPASubperiodOverviewExporter;
import com.teltavo.reportgenerator.exporter.RiskDecompositionReportExporter;
import com.teltavo.reportgenerator.exporter.SubperiodFactorGroupsReportExporter;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * This is class will be the factory of the report type specific exporters.
 *
 */
public final class ReportExporterFactory {

    /**
     * Only static factory methods are used, so the class is never instantiated.
     */
    private ReportExporterFactory() {}

    /**
     * Returns at least six RA exporters, in the order they are added. Two more are added only when
     * the portfolio holds a composite asset on its last date, so the composite check runs before
     * any exporter is built.
     */
    public static List<ReportExporter<RAReportData>> getRaExporters(ReportParameters params, IDataController dataController, IEventManager eventManger) {
        List<ReportExporter<RAReportData>> exporters = Lists.newArrayList();
        boolean hasCompositeAsset = hasCompositeAssets(params, dataController);

        exporters.add(new RASummaryReportExporter(dataController, eventManger));
        exporters.add(new RiskDecompositionReportExporter(dataController, eventManger));
        exporters.add(new RATimeSeriesPortfolioDetailsExporter(dataController, eventManger));
        exporters.add(new RATimeSeriesRiskDetailsExporter(dataController, eventManger));
        
        // These two calls and the two in the composite block together cover all four combinations
        // of the two boolean flags. The two combinations with the second flag true are added only
        // when composite assets exist.
        exporters.add(new RAPitAssetExporter(dataController, eventManger, false, false));
        exporters.add(new RAPitAssetExporter(dataController, eventManger, true, false));

        // we only add these if there are composite assets
        if (hasCompositeAsset) {
            exporters.add(new RAPitAssetExporter(dataController, eventManger, false, true));
            exporters.add(new RAPitAssetExporter(dataController, eventManger, true, true));
        }

        return exporters;
    }
    
    /**
     * Populate the exporter list for the factor PA report.
     *
     * @param dataController the object used to get the data from the server.
     * @param eventManager the object used to manage events from this class
     * @return a list of factor PA exporters
     */
    public static List<ReportExporter<PAReportData>> getFactorPaExporters(IDataController dataController, IEventManager eventManager) {
        List<ReportExporter<PAReportData>> exporters = Lists.newArrayList();

        exporters.add(new SubperiodFactorGroupsReportExporter(dataController, eventManager));
        exporters.add(new FactorPACumulativeSummaryExporter(dataController, eventManager));
        exporters.add(new FactorPACumulativeContributionExporter(dataController, eventManager));
        exporters.add(new FactorPAAssetContributionsReportExporter(dataController, eventManager));
        exporters.add(new FactorPASubperiodOverviewReportExporter(dataController, eventManager));
        
        return exporters;
    }

    /**
     * Populate the exporter list for the Returns PA report.
     *
     * @param dataController the object used to get the data from the server.
     * @param eventManager the object used to manage events from this class
     * @return a list of returns PA exporters
     */
    public static List<ReportExporter<PAReportData>> getReturnsPaExporters(IDataController dataController, IEventManager eventManager) {
        List<ReportExporter<PAReportData>> exporters = Lists.newArrayList();

        exporters.add(new ReturnsPAPortfolioSummaryExporter(dataController, eventManager));
        exporters.add(new ReturnsPASubperiodOverviewExporter(dataController, eventManager));
        exporters.add(new ReturnsPAGroupContribExporter(dataController, eventManager));
        
        // Kept in a local because the asset contributions exporter below takes its Teltavo ID
        // symbol map. That map comes from this same instance, which is also added to the list
        // ahead of it.
        ReturnsPAAssetPropertyExporter returnsPAAssetPropertyExporter = new ReturnsPAAssetPropertyExporter(dataController, eventManager);
        exporters.add(returnsPAAssetPropertyExporter);
        exporters.add(new ReturnsPANestedAttributionExporter(dataController, eventManager));
        exporters.add(new ReturnsPAAssetContributionsReportExporter(dataController, eventManager, returnsPAAssetPropertyExporter.getTeltavoIdSymbolMap()));
        
        return exporters;
    }

    /**
     * False when no last date is found for the portfolio or benchmark, or when no asset is a
     * CompositeAsset. An empty portfolio also gives false. The scan stops at the first composite
     * asset found.
     */
    protected static boolean hasCompositeAssets(ReportParameters params, IDataController dataController) {
        LocalDate portfolioEndDate = ClassificationSchemeUtils.getLastDateOfPortfolioOrBenchmark(dataController, params.getPortfolioName(), params.getEndDate());
        if (portfolioEndDate != null) {
            // The portfolio is not null-checked. Once a date is found, the data controller is
            // expected to return a portfolio for that name and date.
            AbstractPortfolio portfolio = dataController.getPortfolio(params.getPortfolioName(), portfolioEndDate);
            for (Asset asset : portfolio.getAssets()) {
                if (asset instanceof CompositeAsset) return true;
            }
        }
        return false;
    }
    
}
