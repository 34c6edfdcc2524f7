/*
 * Pairs a written report file with the report object it was rendered from, as stored in the
 * context after each successful item.
 */
package com.teltavo.reportgenerator;

import com.teltavo.sqlserverreportconnector.Report;

import java.io.File;

public class RenderedReport
{
    private final File reportFile;

    private final Report report;

    public RenderedReport(File reportFile, Report report)
    {
        this.reportFile = reportFile;
        this.report = report;
    }

    public File getReportFile()
    {
        return reportFile;
    }

    public Report getReport()
    {
        return report;
    }

}
