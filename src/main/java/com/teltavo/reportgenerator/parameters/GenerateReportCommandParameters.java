/*
 * Bundles the HTTP, database and report-settings parameter groups for one report-generation
 * command, plus a force-export flag. The three groups are fixed at construction. The flag starts
 * false and changes only through its setter. getParameterMap hands the whole object to
 * ObjectToMapConvertor.
 */
package com.teltavo.reportgenerator.parameters;

import com.teltavo.command.ICommandParameters;
import com.teltavo.sqlserverreportconnector.HttpConnectionParameters;
import com.teltavo.utils.ObjectToMapConvertor;

import java.util.Map;

public class GenerateReportCommandParameters implements ICommandParameters {

	private final HttpConnectionParameters connectionParams;
	private final DbConnectionParameters dbConnectionParameters;
	private final ReportSettingsParameters reportSettingsParameters;
	private boolean forceExportReportData;

	public GenerateReportCommandParameters(
		HttpConnectionParameters connectionParams,
		DbConnectionParameters dbConnectionParameters,
		ReportSettingsParameters reportSettingsParameters
	) {
		this.connectionParams = connectionParams;
		this.dbConnectionParameters = dbConnectionParameters;
		this.reportSettingsParameters = reportSettingsParameters;
	}

	public HttpConnectionParameters getHttpConnectionParams() {
		return connectionParams;
	}

	public DbConnectionParameters getDbConnectionParameters() {
		return dbConnectionParameters;
	}

	public ReportSettingsParameters getReportSettingsParameters() {
		return reportSettingsParameters;
	}

	public boolean isForceExportReportData() {
		return forceExportReportData;
	}

	public void setForceExportReportData(boolean forceExportReportData) {
		this.forceExportReportData = forceExportReportData;
	}

	/**
	 * The map holds whatever ObjectToMapConvertor.toMap derives from this object; no entries are
	 * added here.
	 */
	@Override
	public Map<String, Object> getParameterMap() {
		return ObjectToMapConvertor.toMap(this);
	}

}
