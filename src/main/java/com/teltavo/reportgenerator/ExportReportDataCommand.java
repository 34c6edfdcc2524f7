/*
 * Builds report data for one set of report settings and records the resulting report id in the
 * shared context for the later rendering step. It infers the start and end dates, deletes earlier
 * matching reports when a forced export is requested, then reuses an existing report id or runs
 * the exporters for the task type and saves their combined model. Events go through the context's
 * event manager, which is pointed at this command's factory and handler at the start of each run.
 * The run counts as successful only when no error-priority event is found.
 */
package com.teltavo.reportgenerator;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.report.AbstractReportData;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.TaskType;
import com.teltavo.reportgenerator.exporter.ExplorerPrecomputedData;
import com.teltavo.reportgenerator.exporter.ReportExporter;
import com.teltavo.reportgenerator.parameters.GenerateReportCommandParameters;
import com.teltavo.reportgenerator.parameters.PeriodType;
import com.teltavo.reportgenerator.parameters.ReportRenderingItem;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.log4j.Logger;

class ExportReportDataCommand extends AbstractCommand<Void> implements IEventObserver<Void>
{
    private static final Logger LOG = Logger.getLogger(ExportReportDataCommand.class);

    private final static String MESSAGE_GENERATING_REPORT_DATA = "Generating report data";

    private final IDataController dataController;

    private final IDataControllerReport reportDataController;

    /**
     * Either the type passed to the constructor or, when that is null, one guessed from the report
     * list; never null once construction succeeds.
     */
    private final ITaskType taskType;

    /**
     * Set from the context at the start of executeAbstract; process and the private helpers rely
     * on it having been set first.
     */
    private IEventManager eventManager;

    public ExportReportDataCommand(String taskName, IDataController dataController, IDataControllerReport reportDataController,
            GenerateReportCommandParameters params, ITaskType taskType)
    {
        super("ExportReportDataCommand", taskName, params);

        Preconditions.checkNotNull(dataController, "DataController cannot be null");
        Preconditions.checkNotNull(reportDataController, "Report DataController cannot be null");
        Preconditions.checkNotNull(params, "Command parameters cannot be null");

        this.dataController = dataController;
        this.reportDataController = reportDataController;
        // A non-null taskType argument wins; otherwise the report types decide, and a list with no
        // recognised type makes checkNotNull throw a NullPointerException.
        this.taskType = Preconditions.checkNotNull(taskType != null ? taskType : guessAnalysisTaskType(params.getReportSettingsParameters()),
                "taskType cannot be null");
    }

    @Override
    public GenerateReportCommandParameters getParameters()
    {
        return (GenerateReportCommandParameters)super.getParameters();
    }

    @Override
    public void receiveEvent(Event<Void> e)
    {
        // Events received as an observer are re-broadcast through this command's own handler, so
        // they reach this command's observers.
        broadcastEvent(e);
    }

    @Override
    protected boolean executeAbstract(ICommandContext<Void> context)
    {
        GenerateReportCommandContext cxt = (GenerateReportCommandContext)context;

        // The manager is shared through the context, so setting the factory and handler here
        // routes its broadcasts through this command until another command sets them again.
        eventManager = cxt.getEventManager();

        eventManager.setEventFactory(eventFactory);

        eventManager.setEventHandler(eventHandler);

        LOG.info("Running " + getName());

        // Any exception from process is logged, sent as an error event and rethrown unchecked, so
        // the completion event below is never sent in that case.
        try {
            process(cxt);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            eventManager.broadcastErrorEvent(e.getMessage());
            throw new RuntimeException(e);
        }

        // True only when getEventsByPriority finds no error-priority events; exporter failures are
        // broadcast as warnings, not errors.
        boolean successful = getEventsByPriority(EventPriority.ERROR).isEmpty();
        String message = successful ? "Report Data exported successfully" : "Report Data exported with errors";
        eventManager.broadcastEvent(eventFactory.getCompletedInfoEvent(null,message));
        LOG.info(message);
        // Sent after the completed event so listeners also receive the final done and total
        // counts.
        eventManager.broadcastProgressEvent(message);
        return successful;
    }

    protected void process(GenerateReportCommandContext cxt) throws ReportGenerationException
    {
        ReportSettingsParameters params = getParameters().getReportSettingsParameters();

        LOG.debug("ReportsSettingsParameters: " + params.toStringMultimap().toString());

        // Each requested report adds one unit to the total; RenderReportCommand marks one unit
        // done per rendered file.
        eventManager.getProgressInformation().addTotalUnitOfWork(params.getReports().size());

        /*
         * Read dates from DB and re-initialize start and end dates
         */
        try {
            // May replace the dates in params with values read through the data controller; an
            // IllegalArgumentException ends processing with an error event and no report id added
            // to the context.
            params.inferAndInitStartAndEndDate(dataController);
        } catch (IllegalArgumentException e) {
            String errorMessage = "Error inferring start and end date. " + e.getMessage();
            LOG.error(errorMessage, e);
            eventManager.broadcastErrorEvent(errorMessage);
            return;
        }

        // Checked after the date lookup so a cancelled run neither deletes nor exports anything.
        if (isCancelled()) {
            return;
        }

        if (getParameters().isForceExportReportData()) {
            removeOldReportParameters(params);
        }

        // Get the report Id.
        Integer reportId = reportDataController.getReportId(params);

        // Exporting runs when no stored report matches these settings or when a forced export is
        // requested; otherwise the existing id is reused as is.
        if (reportId == null || getParameters().isForceExportReportData()) {

            exportResultsIntoReportDataBase(params);

            // Now get the report Id again
            reportId = reportDataController.getReportId(params);
        }

        // A null id after cancellation does not throw.
        if (reportId == null && !isCancelled()) {
            throw new ReportGenerationException("The report data could not be generated");
        }
        // RenderReportCommand reads these ids from the context to decide which reports to render.
        cxt.addExportedReportId(reportId);
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {

        if (context == null) {
            String message = "Context cannot be null";
            LOG.error("Context cannot be null");
            throw new IllegalArgumentException("Context cannot be null");
        }
    }

    /**
     * Walks every report and keeps the task type of the last one whose type is listed; unlisted
     * types leave the current value. For example, reports [FACTOR_ATTRIBUTION_REPORT, PIT_REPORTS]
     * give RISK_ANALYSIS. Returns null when the list is empty or holds no listed type.
     */
    private ITaskType guessAnalysisTaskType(ReportSettingsParameters params)
    {
        ITaskType taskType = null;
        for (ReportRenderingItem report : params.getReports()) {
            switch (report.getType()) {
                case FACTOR_ATTRIBUTION_REPORT:
                case STYLE_FACTOR_SUBPERIOD_TRENDS:
                case FACTOR_DECOMPOSITION_TRENDS_REPORT:
                case FACTOR_ATTRIBUTION_SUMMARY:
                    taskType = TaskType.PERFORMANCE_ATTRIBUTION_FACTOR;
                    break;
                case RETURNS_ATTRIBUTION_REPORT:
                case RETURNS_ATTRIBUTION_SUMMARY:
                case RETURNS_CONTRIBUTION_TRENDS:
                    taskType = TaskType.PERFORMANCE_ATTRIBUTION_RETURNS;
                    break;
                case PIT_REPORTS:
                case TS_REPORTS:
                case EXECUTIVE_RISK_SUMMARY:
                    taskType = TaskType.RISK_ANALYSIS;
                    break;
                default:
                    break;
            }
        }
        return taskType;
    }

    /**
     * Picks the exporter set and the save call by task type; a type other than these three exports
     * and saves nothing.
     */
    private void exportResultsIntoReportDataBase(ReportSettingsParameters params)
    {
        if (taskType.equals(TaskType.RISK_ANALYSIS)) {
            List<ReportExporter<RAReportData>> exporters = ReportExporterFactory.getRaExporters(params, dataController, eventManager);

            RAReportData raReportData = runExporters(params, exporters, new RAReportData());

            // A run cancelled during the exporters still returns a model, but it is not saved.
            if (raReportData != null && !isCancelled()) {
                reportDataController.saveRAReport(raReportData);
            }
        } else if (taskType.equals(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR)) {
            List<ReportExporter<PAReportData>> exporters = ReportExporterFactory.getFactorPaExporters(dataController,
                    eventManager);

            PAReportData paReportData = runExporters(params, exporters, new PAReportData());

            if (paReportData != null && !isCancelled()) {
                reportDataController.savePAReport(paReportData);
            }
        } else if (taskType.equals(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS)) {
            List<ReportExporter<PAReportData>> exporters = ReportExporterFactory.getReturnsPaExporters(dataController,
                    eventManager);

            PAReportData paReportData = runExporters(params, exporters, new PAReportData());

            if (paReportData != null && !isCancelled()) {
                reportDataController.savePAReport(paReportData);
            }
        }
    }

    private <T extends AbstractReportData> T runExporters(ReportSettingsParameters params, List<ReportExporter<T>> exporters, T modelObject)
    {
        // Each exporter adds one unit to the total and marks one unit done after it runs, whether
        // or not it threw.
        eventManager.getProgressInformation().addTotalUnitOfWork(exporters.size());

        // One instance is shared by all exporters of this run, passed to each in list order.
        ExplorerPrecomputedData precomputedData = new ExplorerPrecomputedData();

        String message = String.format("%s. Start Date: %s End Date: %s", MESSAGE_GENERATING_REPORT_DATA, params.getStartDate(),
                params.getEndDate());

        eventManager.broadcastInfoEvent(message);

        // Cancellation is checked before each exporter; a cancelled loop still attaches the
        // parameters and returns the partly filled model.
        for (int i = 0; i < exporters.size() && !isCancelled(); i++) {
            ReportExporter<T> exporter = exporters.get(i);

            // For example, the second of five exporters reports "Generating report data 2 of 5".
            String progressMessage = MESSAGE_GENERATING_REPORT_DATA + " " + (i + 1) + " of " + exporters.size();

            eventManager.broadcastProgressEvent(progressMessage);

            // A failing exporter only produces a warning and the loop continues, so the saved
            // model may lack that exporter's data.
            try {
                exporter.doExport(modelObject, params, precomputedData);
            } catch (Exception e) {

                String msg = e.getMessage();

                // Exceptions without a message fall back to naming the exporter class.
                if (msg == null) {
                    msg = "Exception thrown in the " + exporter.getClass().getSimpleName() + " class.";
                }

                eventManager.broadcastWarningEvent(msg);

                LOG.error(e.getMessage(), e);
            }

            eventManager.getProgressInformation().increaseUnitOfWorkDone();
        }

        // The settings are attached to the model before it is returned for saving.
        modelObject.setParameters(params);

        return modelObject;
    }

    /**
     * Fetches stored report parameters that the controller matches against the current settings
     * excluding dates, picks the ones to delete by the period rules below, deletes them and logs
     * the count.
     */
    private void removeOldReportParameters(ReportSettingsParameters currentTaskParams)
    {
        LOG.debug("Searching for old report parameters to delete");

        boolean isCatchUp = currentTaskParams.isCatchUp();
        List<ReportParameters> oldParameterList = reportDataController.getReportParametersExcludingDates(currentTaskParams);

        List<ReportParameters> oldParametersToDelete = Lists.newArrayList();

        for (ReportParameters oldReportParam : oldParameterList) {
            // Catch-up runs remove only entries with the same start date; the end date may differ.
            if (isCatchUp && oldReportParam.getStartDate().equals(currentTaskParams.getStartDate())) {
                //Delete catch up report
                oldParametersToDelete.add(oldReportParam);
            } else if (!isCatchUp) {
                // Other runs remove every match unless the period type is CUSTOM_PERIOD, in which
                // case both the start and end dates must equal the current ones.
                boolean isCustomTimePeriod = PeriodType.CUSTOM_PERIOD.name().equals(currentTaskParams.getPeriodType());
                if (!isCustomTimePeriod) {
                    //Delete on demand report
                    oldParametersToDelete.add(oldReportParam);
                } else {
                    /*
                     * If it's a custom time period we delete just reports with exactly the same start and end dates
                     */
                    boolean startAndEndDateAreEquals =
                            oldReportParam.getEndDate().equals(currentTaskParams.getEndDate()) &&
                                    oldReportParam.getStartDate().equals(currentTaskParams.getStartDate());

                    if (startAndEndDateAreEquals) {
                        oldParametersToDelete.add(oldReportParam);
                    }
                }

            }
        }

        for (ReportParameters oldReportParam : oldParametersToDelete) {
            reportDataController.deleteReport(oldReportParam);
        }

        LOG.debug(String.format("%s report parameters were removed", oldParametersToDelete.size()));
    }

}
