/*
 * Single entry point for exporting: fills report data of type T using the settings and precomputed
 * data.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.model.report.AbstractReportData;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;

public interface ReportExporter<T extends AbstractReportData>{

	void doExport(T reportData, ReportSettingsParameters params, ExplorerPrecomputedData precomputedData);
}
