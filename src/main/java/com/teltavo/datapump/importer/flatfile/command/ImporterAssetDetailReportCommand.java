package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.ResultUtil;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Command that manages the export of asset detail reports.
 *
 */
public class ImporterAssetDetailReportCommand extends AbstractFlatFileImporterCommand {
    private static final Logger LOG = Logger.getLogger(ImporterAssetDetailReportCommand.class);

    /**
     * This field holds the same parameters object that is passed to the superclass constructor.
     */
    protected final FlatFileImporterParameters params;
    protected final IImportResultsWriter importResultsWriter;

    /**
     * Constructor.
     * 
     * @param taskName The importer task name.
     * @param params The parameters of our command.
     */
    public ImporterAssetDetailReportCommand(final String taskName, final IDataController dc, final FlatFileImporterParameters params, final IImportResultsWriter importResultsWriter) {
        // The nanoTime suffix gives each instance its own command name.
        super("AttributeImporterReport-" + System.nanoTime(), taskName, params);
        this.params = params;
        this.importResultsWriter = importResultsWriter;
    }

    @Override
    public String getPurposeMessage() {
        return "Attribute import generate report.";
    }

    @Override
    protected void preProcess(final ImporterCommandContext context) {
        if (isCancelled()) {
            sendCancelMessage();
            lifecycleContinue = false;
            commandResult = false;
        } else if (noResultInContext(context)) {
            sendNoResultInContextMessage();
            lifecycleContinue = false;
        }
    }

    @Override
    protected void process(final ImporterCommandContext context) {
    	// The CSV report is given the result before its asset detail list is wiped below.
    	writeCsvResults(context);
       	FlatFileImportResult importResult = getResult(context);
    	// The asset details are converted to records before the wipe on the next line. The set
    	// built here is all that remains of them afterwards.
    	Set<PeriodEntityData> result = getPeriodEntityDataFromAssetDetails(importResult.getAssetDetailItems());
    	importResult.wipeOutAssetDetailItemList();
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		// The command blocks until the writer reports done before handing it the asset detail set.
		// The wait time is logged at debug level.
		this.importResultsWriter.waitUntilDone();
        stopWatch.stop();
        LOG.debug("waitUntilDone time:" + stopWatch.getTime());
    	this.importResultsWriter.writeAssetDetail(result);		
    }

	/**
	 * All the work happens in process, so nothing remains for this step.
	 */
	@Override
    protected void postProcess(final ImporterCommandContext context) {
    }
	
	private void writeCsvResults(ImporterCommandContext context) {
        DateTime dt = getReportDate(context);
        sendStartMessage(dt);
        String reportPath = params.getReportPath();
        if (StringUtils.isEmpty(reportPath)) {
            sendNoReportMessage();
        } else {
            try {
                ResultUtil.writeAssetDetailReport(getTaskName(), dt.toLocalDateTime(), getResult(context), reportPath, true);
            } catch (IOException e) {
                sendErrorMessage(e);
            }
        }
	}
	
	private Set<PeriodEntityData> getPeriodEntityDataFromAssetDetails(List<AssetDetailItem> assetDetailItems) {
		Set<PeriodEntityData> result = Sets.newHashSet();
		// The conversion holds this command's monitor, so it cannot overlap other code
		// synchronized on the same instance.
		synchronized(this) {
			for (AssetDetailItem assetDetailItem: assetDetailItems) {
				Map<String, Object> assetData = Maps.newHashMap();
				assetData.put("dataItemName", assetDetailItem.getDataItemName());
				assetData.put("dataItemDate", assetDetailItem.getDataItemDate() != null ? assetDetailItem.getDataItemDate().toString() : "");
				assetData.put("inputSourceFile", assetDetailItem.getInputSourceFile());
				assetData.put("lineNumber", Integer.toString(assetDetailItem.getLineNumber()));
				assetData.put("inputIdentifier", assetDetailItem.getInputIdentifier());
				assetData.put("optionalInputIdentifier", assetDetailItem.getOptionalInputIdentifier());
				// Match status must not be null, or toString throws NullPointerException. Missing
				// dates become "".
				assetData.put("matchStatus", assetDetailItem.getMatchStatus().toString());
				assetData.put("matchType", assetDetailItem.getMatchType());
				assetData.put("matchedDate", assetDetailItem.getMatchedDate() != null ? assetDetailItem.getMatchedDate().toString() : "");
				// The key joins data item name and input line number. For example, "Prices" and
				// line 12 give "Prices12", paired with the data item date.
				PeriodEntityDataKey pEntityKey = new PeriodEntityDataKey(assetDetailItem.getDataItemName() + Integer.toString(assetDetailItem.getLineNumber()), assetDetailItem.getDataItemDate());
				PeriodEntityData elem = new PeriodEntityData(pEntityKey, assetData);
				result.add(elem);
			}
		}
		return result;
	}
	
    
    
    
    /**
     * Get the report date from context, if it's not in context, create it.
     * 
     * @param context The importer command context.
     * @return The report date.
     */
    protected DateTime getReportDate(final ImporterCommandContext context) {
        // The first caller stores the date in the context. Later calls with the same context reuse
        // it, so all reports of one run share a timestamp.
        if (context.getReportDate() == null) {
            context.setReportDate(new DateTime());
        }
        return context.getReportDate();
    }

    /**
     * Send a warning that there is no report path defined and that reports will not be generated.
     */
    protected void sendNoReportMessage() {
        final String message = "No report directory defined, not writing importer reports.";
        LOG.warn("No report directory defined, not writing importer reports.");
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, "No report directory defined, not writing importer reports."));
    }

    /**
     * Log and broadcast an error message indicating that an error occurred writing the results.
     * 
     * @param e The io exception.
     */
    protected void sendErrorMessage(final IOException e) {
        final String message = "An Error occurred while writing importer reports to '" + params.getReportPath() + "'. Error: " + e.getMessage() + ".";
        LOG.error(message);
        broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
    }

    /**
     * Log and broadcast a message indicating the start of the reports appender
     * 
     * @param dt The datetime.
     */
    protected void sendStartMessage(final DateTime dt) {
        final String message = "Writing importer reports with timestamp:" + dt.toLocalDateTime() + " to report directory: " + params.getReportPath()
                + " for taskName:" + getTaskName() + " (commandName:" + getName() + ").";
        LOG.info(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    }

    /**
     * Send a warning message indicating that there is no import result in context.
     */
    protected void sendNoResultInContextMessage() {
        final String message = "No ImportResult found in Context, not writing importer reports.";
        LOG.warn("No ImportResult found in Context, not writing importer reports.");
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, "No ImportResult found in Context, not writing importer reports."));
    }

    /**
     * Send a warning message that the command was stopped.
     */
    protected void sendCancelMessage() {
        broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
    }
    
    /**
     * Get the import result from context.
     * 
     * @param context The importer command context.
     * @return The import result.
     */
    protected FlatFileImportResult getResult(final ImporterCommandContext context) {
        return (FlatFileImportResult)context.getImportResult();
    }

    /**
     * Determine if there exists an import result in context.
     * 
     * @param context The importer command context.
     * @return True if there doesn't exist an import result in context, false otherwise.
     */
    protected boolean noResultInContext(final ImporterCommandContext context) {
        return (context.getImportResult() == null);
    }

}
