/*
 * Fills PAReportData for a subperiod overview by running two helper exporters in turn on the same
 * report data and precomputed data: first a summary-table exporter, then a factor-PA-table
 * exporter. Each helper goes through init, createAnalyticTable and createReportData in that order.
 * This class's own table and report-data hooks do nothing.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.table.timeseries.TimeSeriesFactorPATable;
import com.teltavo.ati.table.timeseries.TimeSeriesSummaryTable;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAReportData;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;

public class FactorPASubperiodOverviewReportExporter extends AbstractReportExporter<PAReportData, TimeSeriesFactorPATable> {
    
    public FactorPASubperiodOverviewReportExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
    }
    
    @Override
    protected void init(ReportSettingsParameters params) {
    }
    
    @Override
    public void doExport(PAReportData reportData, ReportSettingsParameters params, ExplorerPrecomputedData precomputedData) {
        // Both helpers write into the same reportData, with the summary step finishing before the
        // factor step starts.
        FactorPASubperiodOverviewReportTSSummaryTableExporter summaryExporter = new FactorPASubperiodOverviewReportTSSummaryTableExporter(dataController,
                eventManager);
        summaryExporter.init(params);
        TimeSeriesSummaryTable summaryTable = summaryExporter.createAnalyticTable(params);
        summaryExporter.createReportData(reportData, summaryTable, precomputedData);
        
        FactorPASubperiodOverviewReportTSFactorPATableExporter factorExporter = new FactorPASubperiodOverviewReportTSFactorPATableExporter(dataController,
                eventManager);
        factorExporter.init(params);
        TimeSeriesFactorPATable factorTable = factorExporter.createAnalyticTable(params);
        factorExporter.createReportData(reportData, factorTable, precomputedData);
    }

    /**
     * Returns no table, because doExport builds both tables through the helper exporters.
     */
    @Override
    protected TimeSeriesFactorPATable createAnalyticTable(ReportSettingsParameters params) {
        return null;
    }

    @Override
    protected void createReportData(PAReportData reportData, TimeSeriesFactorPATable analyticTable, ExplorerPrecomputedData precomputedData) {
        
    }
}
