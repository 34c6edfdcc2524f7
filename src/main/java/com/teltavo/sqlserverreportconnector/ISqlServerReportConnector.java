/*
 * Contract for producing a Report from a named server report in a given format, with or without
 * report parameters.
 */
package com.teltavo.sqlserverreportconnector;

import java.util.Map;

/**
 * Interface for SQLServer Report Server connector.
 *
 */
public interface ISqlServerReportConnector {
	
	Report createReport(String reportName, ReportFormat reportFormat) throws ReportCreationException;
	Report createReport(String reportName, ReportFormat reportFormat, Map<String, String> reportParameters) throws ReportCreationException;

}
