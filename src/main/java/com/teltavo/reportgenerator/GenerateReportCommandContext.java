/*
 * Carries state between the export and render commands of one run: exported report ids, rendered
 * files and collected errors, plus one event manager created here and used by both commands. Each
 * command sets the manager's factory and handler when it starts, but the progress counts persist
 * from one step to the next.
 */
package com.teltavo.reportgenerator;

import com.teltavo.command.CommandContext;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

public class GenerateReportCommandContext extends CommandContext<Void>
{
    private final List<Integer> exportedReportDataIds = Lists.newArrayList();

    private final List<RenderedReport> renderedReports = Lists.newArrayList();

    private final List<ReportGenerationException> reportGenerationExceptionss = Lists.newArrayList();

    private final IEventManager eventManager;

    public GenerateReportCommandContext()
    {
        eventManager = new EventManager();
    }

    public void addExportedReportId(Integer reportId)
    {
        exportedReportDataIds.add(reportId);
    }

    public List<Integer> getExportedReportIds()
    {
        // Read-only view; ids are added only through addExportedReportId.
        return Collections.unmodifiableList(exportedReportDataIds);
    }

    public void addRenderedReport(RenderedReport report)
    {
        renderedReports.add(report);
    }

    public List<RenderedReport> getRenderedReport()
    {
        return renderedReports;
    }

    public void addReportGenerationException(ReportGenerationException e)
    {
        reportGenerationExceptionss.add(e);
    }

    /**
     * Returns the exceptions passed to addReportGenerationException, which the render step calls
     * for folder, report and per-item failures.
     */
    public List<ReportGenerationException> getRenderingErrors()
    {
        return Collections.unmodifiableList(reportGenerationExceptionss);
    }

    public ProgressInformation getProgressInformation()
    {
        return eventManager.getProgressInformation();
    }

    public IEventManager getEventManager()
    {
        return eventManager;
    }

}
