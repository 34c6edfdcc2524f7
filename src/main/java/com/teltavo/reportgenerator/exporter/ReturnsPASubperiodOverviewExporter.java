package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.timeseries.TimeSeriesReturnsPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;

import org.joda.time.LocalDate;

/**
 * Combines two exporters' output into one report: a returns table and an optional summary table.
 * Its own table and column methods are not used for data.
 */
public class ReturnsPASubperiodOverviewExporter
        extends AbstractReturnsPAExporter<ReturnBasedPAAnalytic, TSReturnsPAColumn, TimeSeriesReturnsPATable, TSRiskFactorTablePeriodReducer, Double> {

    public ReturnsPASubperiodOverviewExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
    }

    /**
     * Left empty on purpose, so the superclass setup is skipped.
     */
    @Override
    protected void init(ReportSettingsParameters params) {
        // NOTE: nothing to set up here; doExport initialises the separate
        // Returns and Summary table exporters itself
    }

    /**
     * Runs the returns exporter first, then the summary exporter, both writing into the same
     * reportData. Each one is new and is initialised with the same params before its table is
     * built.
     */
    @Override
    public void doExport(PAReportData reportData, ReportSettingsParameters params, ExplorerPrecomputedData precomputedData) {
        ReturnsPASubperiodOverviewReportTSReturnsTableExporter returnsExporter = new ReturnsPASubperiodOverviewReportTSReturnsTableExporter(dataController, eventManager);
        returnsExporter.init(params);
        // No null check here; whatever table comes back is passed straight to createReportData.
        TimeSeriesReturnsPATable returnsTable = returnsExporter.createAnalyticTable(params);
        returnsExporter.createReportData(reportData, returnsTable, precomputedData);

        ReturnsPASubperiodOverviewReportTSSummaryTableExporter summaryExporter = new ReturnsPASubperiodOverviewReportTSSummaryTableExporter(dataController, eventManager);
        summaryExporter.init(params);
        // The summary table may be null, in which case no summary data is added
        TimeSeriesSummaryTable summaryTable = summaryExporter.createAnalyticTable(params);
        if (summaryTable != null) {
            summaryExporter.createReportData(reportData, summaryTable, precomputedData);
        }
    }

    @Override
    protected TimeSeriesReturnsPATable createAnalyticTable(ReportSettingsParameters params) {
        // NOTE: this method is NEVER invoked for the ReturnsPASubperiodOverviewExporter. This is because we
        // override the doExport(PAReportData, ReportSettingsParameters, ExplorerPrecomputedData) method, and
        // instead let the separate Returns and Summary table exporters handle creating their respective tables.
        // As such, we just return null here.
        return null;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesReturnsPATable analyticTable, ExplorerPrecomputedData precomputedData) {
        // NOTE: this method is NEVER invoked for the ReturnsPASubperiodOverviewExporter. This is because we
        // override the doExport(PAReportData, ReportSettingsParameters, ExplorerPrecomputedData) method, and
        // instead let the separate Returns and Summary table exporters handle creating their respective tables.
        // As such, we don't need to do anything here.
    }

    /**
     * Passes every part through unchanged.
     */
    @Override
    protected TSReturnsPAColumn buildNewColumn(String name, ReturnBasedPAAnalytic analytic, TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer,
            TSLinker<LocalDate, String, Double> linker) {
        return new TSReturnsPAColumn(name, analytic, accumulator, reducer, linker);
    }
}
