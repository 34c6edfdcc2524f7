/*
 * Renders each report listed in the settings for every report id the export step left in the
 * context, and writes the files to the configured output folder. It points the shared event
 * manager at its own factory and handler, makes sure the folder exists, builds one HTTP report
 * connector, then walks the ids and, inside renderReport, the report items. A failing item is
 * recorded in the context and sent as an error event while the other items continue. A failure
 * outside that loop, such as a folder that cannot be created, is recorded and rethrown unchecked.
 */
package com.teltavo.reportgenerator;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.IEventObserver;
import com.teltavo.reportgenerator.parameters.DbConnectionParameters;
import com.teltavo.reportgenerator.parameters.GenerateReportCommandParameters;
import com.teltavo.reportgenerator.parameters.ReportRenderingItem;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.sqlserverreportconnector.FileReportRenderer;
import com.teltavo.sqlserverreportconnector.HttpConnectionParameters;
import com.teltavo.sqlserverreportconnector.ISqlServerReportConnector;
import com.teltavo.sqlserverreportconnector.Report;
import com.teltavo.sqlserverreportconnector.ReportCreationException;
import com.teltavo.sqlserverreportconnector.ReportFormat;
import com.teltavo.sqlserverreportconnector.SqlServerReportConnectorFactory;
import com.teltavo.utils.ObjectToMapConvertor;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;

class RenderReportCommand extends AbstractCommand<Void> implements IEventObserver<Void>
{
    private static final Logger LOG = Logger.getLogger(RenderReportCommand.class);

    private final static String MESSAGE_REPORT_FILE_SAVED = "Report file saved: %s";

    private final static String MESSAGE_RENDERING_REPORT = "Rendering %s.%s";

    private final HttpConnectionParameters httpConnectionParameters;

    private final DbConnectionParameters dbConnectionParameters;

    private final ReportSettingsParameters reportSettingsParameters;

    public RenderReportCommand(String taskName, GenerateReportCommandParameters params)
    {
        super("RenderReportCommand", taskName, params);

        this.httpConnectionParameters = params.getHttpConnectionParams();
        this.dbConnectionParameters = params.getDbConnectionParameters();
        this.reportSettingsParameters = params.getReportSettingsParameters();
    }

    @Override
    public GenerateReportCommandParameters getParameters()
    {
        return (GenerateReportCommandParameters)super.getParameters();
    }

    @Override
    public void receiveEvent(Event<Void> e)
    {
        // Events received as an observer are re-broadcast through this command's own handler.
        broadcastEvent(e);
    }

    @Override
    protected boolean executeAbstract(ICommandContext<Void> context)
    {
        GenerateReportCommandContext cxt = (GenerateReportCommandContext)context;
        IEventManager eventManager = cxt.getEventManager();
        eventManager.setEventFactory(eventFactory);
        eventManager.setEventHandler(eventHandler);

        // With no reports listed there is nothing to render, so the step succeeds without creating
        // the folder or the connector.
        if (reportSettingsParameters.getReports().isEmpty()) {
            return true;
        }

        LOG.info("Running " + getName());

        File reportDirFile = null;

        try {
            // Failing to create the folder stops the whole step: an error event is sent, the
            // exception is recorded and then rethrown unchecked.
            reportDirFile = prepareReportFolder();
        } catch (ReportGenerationException e) {
            eventManager.broadcastEvent(eventFactory.getGeneralErrorEvent(null, e.getMessage()));
            LOG.error(e.getMessage(), e);
            cxt.addReportGenerationException(e);
            throw new RuntimeException(e);
        }

        // One connector is created per run and reused for every id and item.
        ISqlServerReportConnector connector = createConnector();

        for (Integer reportId : cxt.getExportedReportIds()) {
            // Cancellation is checked between ids; renderReport also checks it between items.
            if (isCancelled()) {
                break;
            }

            // renderReport catches per-item failures itself, so this catch sees only what escapes
            // it and stops the step by rethrowing.
            try {
                renderReport(reportId, cxt, connector, reportDirFile);
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                eventManager.broadcastEvent(eventFactory.getGeneralErrorEvent(null, e.getMessage()));
                cxt.addReportGenerationException(new ReportGenerationException(e));
                throw new RuntimeException(e);
            }
        }

        // The completed event is sent only when the context holds no error-priority events; the
        // method returns true either way.
        if (context.getEventsByPriority(EventPriority.ERROR).isEmpty()) {

            eventManager.broadcastEvent(eventFactory.getCompletedInfoEvent(null, "Completed rendering reports"));
        }

        return true;
    }

    /**
     * Renders every report item in the settings for one report id, in list order, starting from
     * one shared set of template values. For example, id 42 starts the map with reportId=42,
     * followed by the converted connection fields, the currency settings and the database
     * credentials.
     */
    private void renderReport(Integer reportId, GenerateReportCommandContext cxt, ISqlServerReportConnector connector, File reportDirFile)
            throws ReportGenerationException
    {

        // The map keeps insertion order. Each item renders with its own copy, so specific parameters
        // of one item do not reach the others.
        Map<String, String> templateParameters = Maps.newLinkedHashMap();

        templateParameters.put("reportId", Integer.toString(reportId));

        templateParameters.putAll(ObjectToMapConvertor.toStringMap(dbConnectionParameters));

        // The connector URL-encodes every value, so these two go as they are.
        templateParameters.put("currencySymbol", reportSettingsParameters.getCurrencySymbol());
        templateParameters.put("currencyFormat", reportSettingsParameters.getCurrencyFormat());

        // Put after the converted connection fields, so these two replace any keys of the same
        // name that came from them.
        templateParameters.put("dbUser", getParameters().getDbConnectionParameters().getDbUser());
        templateParameters.put("dbPassword", getParameters().getDbConnectionParameters().getDbPassword());

        for (ReportRenderingItem item : reportSettingsParameters.getReports()) {

            try {
                if (isCancelled()) {
                    break;
                }

                ReportType reportType = item.getType();

                Map<String, String> itemParameters = Maps.newLinkedHashMap(templateParameters);
                // Type-specific values are put last, so they override any template key of the same
                // name for this item.
                itemParameters.putAll(reportType.getSpecificParameters());

                // For example, a type named Summary whose format extension is pdf gives "Rendering
                // Summary.pdf".
                String message = String.format(MESSAGE_RENDERING_REPORT, reportType.getName(), item.getFormat().getExtension());

                LOG.info(message);
                cxt.getEventManager().broadcastProgressEvent(message);

                Report report = createReport(connector, reportType, item.getFormat(), itemParameters);

                // The file is named from the report type name inside the prepared folder; with the
                // timestamp option the current time is also set on the renderer.
                FileReportRenderer renderer = new FileReportRenderer(reportDirFile, reportType.getName());

                if (reportSettingsParameters.isIncludeTimestampInReportFilename()) {
                    renderer.setTimeStamp(new DateTime());
                }

                renderer.render(report);

                cxt.addRenderedReport(new RenderedReport(renderer.getLastExportedFile(), report));

                // One unit is marked done only after the file is written; a failed item leaves the
                // count unchanged.
                cxt.getProgressInformation().increaseUnitOfWorkDone();

                message = String.format(MESSAGE_REPORT_FILE_SAVED, renderer.getLastExportedFile());

                // The saved-file message goes out both as a progress event with the updated counts
                // and as an info event.
                cxt.getEventManager().broadcastProgressEvent(message);

                cxt.getEventManager().broadcastInfoEvent(message);

                LOG.info(message);

            } catch (Exception e) {
                // A failure in one item is recorded and broadcast as an error, and the loop moves
                // on to the next item instead of stopping.
                cxt.addReportGenerationException(new ReportGenerationException(e));
                cxt.getEventManager().broadcastEvent(eventFactory.getGeneralErrorEvent(null, e.getMessage()));
                LOG.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Overridable factory step; the default builds an HTTP connector from the connection
     * parameters stored at construction.
     */
    protected ISqlServerReportConnector createConnector()
    {
        return SqlServerReportConnectorFactory.createHttpConnector(httpConnectionParameters);
    }

    protected Report createReport(ISqlServerReportConnector connector, ReportType reportType, ReportFormat format, Map<String, String> reportParameters)
            throws ReportCreationException
    {
        // Asks the connector for the report by the type's id, in the given format, with that
        // item's parameters.
        return connector.createReport(reportType.getId(), format, reportParameters);
    }

    @Override
    protected void validateAbstract(ICommandContext<Void> context)
    {
        // A null context passes this check; any type other than GenerateReportCommandContext is
        // rejected, which matches the cast in executeAbstract.
        if (context != null && !(context instanceof GenerateReportCommandContext)) {
            throw new IllegalArgumentException("Context must be instance of ReportCommandContext");
        }
    }

    /**
     * Creates the configured output folder and any missing parent folders when absent; the second
     * exists check turns a failed mkdirs into a ReportGenerationException.
     */
    private File prepareReportFolder() throws ReportGenerationException
    {
        File outputFolder = new File(getParameters().getReportSettingsParameters().getReportOutputPath());

        if (!outputFolder.exists()) {
            LOG.debug("Creating report directory: " + outputFolder.getAbsolutePath());
            outputFolder.mkdirs();
        }

        if (!outputFolder.exists()) {
            throw new ReportGenerationException("Could not create the directory: " + outputFolder.getAbsoluteFile());
        }

        return outputFolder;
    }

}
