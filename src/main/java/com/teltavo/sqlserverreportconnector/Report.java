/*
 * Value holder that pairs a rendered report's bytes with its name, its format and the parameters
 * it was requested with.
 */
package com.teltavo.sqlserverreportconnector;

import com.google.common.collect.Maps;

import java.util.Map;

public class Report {
    
	private final String reportName;
    private final Map<String, String> parameters;
    private final byte[] rawContent;
    private final ReportFormat format;
    
    public Report(String reportName, Map<String, String> parameters, ReportFormat format, byte[] rawContent) {
        this.reportName = reportName;
        // Copies the parameters into a LinkedHashMap, which keeps their insertion order, so later
        // changes to the caller's map are not seen here.
        this.parameters = Maps.newLinkedHashMap(parameters);
        this.rawContent = rawContent;
        this.format = format;
    }
    
    public String getReportName() {
		return reportName;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	public byte[] getRawContent() {
		return rawContent;
	}
	
	public ReportFormat getFormat() {
		return format;
	}

}
