package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.FlatFileImportResult;
import com.teltavo.datapump.importer.result.ResultUtil;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.importer.summary.file.FlatFileFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.PortfolioFileSummaryItem;
import com.teltavo.datapump.importer.summary.task.FlatFileTaskSummaryItem;
import com.teltavo.datapump.importer.summary.task.ITaskSummaryItem;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

/**
 * Command used by the flat file importer to create and update a summary of the import process performed in the
 * importer.
 *
 */
public class AttributeImporterUpdateTaskSummaryCommand extends AbstractFlatFileImporterCommand {
    private static final Logger LOG = Logger.getLogger(AttributeImporterUpdateTaskSummaryCommand.class);

    /** The data controller */
    private final IDataController dc;
    private final int numberOfFilesRequested;
    private final IImportResultsWriter importResultsWriter;

    /**
     * Constructor.
     * 
     * @param taskName The name of the import task.
     * @param dc The data controller.
     * @param importParams The parameters used by the importer task.
     */
    public AttributeImporterUpdateTaskSummaryCommand(final String taskName, final IDataController dc,
            final FlatFileImporterParameters importParams, final int numberOfFilesRequested, final IImportResultsWriter importResultsWriter) {
        // The nanoTime suffix gives each instance its own command name, so several instances of
        // this command stay distinguishable in messages.
        super("AttributeImporterUpdateTaskSummary-" + System.nanoTime(), taskName, importParams);
        this.dc = dc;
        this.numberOfFilesRequested = numberOfFilesRequested;
        this.importResultsWriter = importResultsWriter;
        // The check runs after assignment, so a null data controller makes the constructor throw
        // NullPointerException.
        Preconditions.checkNotNull(this.dc, "Data Controller is required");
    }

    @Override
    public String getPurposeMessage() {
        return "Attribute import update task summary.";
    }

    @Override
    protected void preProcess(final ImporterCommandContext context) {
        // Cancellation also marks the command as failed. A missing result only stops the lifecycle
        // and leaves commandResult unchanged.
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
        final FlatFileImportResult result = getResult(context);
        // If the result has no task summary item, one is created and attached here. Line 94 then
        // replaces it with the item built from this run's counts.
        FlatFileTaskSummaryItem taskSummItem = getTaskSummaryItem(result);        
        List<IFileSummaryItem> fileSummaryItems = result.getFileSummaryItems();
        List<String> filesLoadedList = new ArrayList<String>();        
        if (!isEmpty(fileSummaryItems)) {
        	for (IFileSummaryItem fileSummaryItem: fileSummaryItems) {
        		String fileName = fileSummaryItem.getFileName();
        		// A file name is counted once, and only when at least one of its summary items
        		// loaded assets. For example, items a.csv (3 loaded), a.csv (0 loaded) and b.csv
        		// (0 loaded) give a list of one name. Every item must be a FlatFileFileSummaryItem
        		// for the cast in hasAssetsLoaded.
        		if (!filesLoadedList.contains(fileName) && hasAssetsLoaded(fileSummaryItem)) {
        			filesLoadedList.add(fileName);
        		}
        	}
        }        
        // The imported count is the number of distinct file names collected above, not the number
        // of summary items.
        FlatFileTaskSummaryItem flatFileTaskSummaryItem = createFlatFileTaskSummaryItem(taskSummItem, filesLoadedList);
        result.setTaskSummaryItem(flatFileTaskSummaryItem);
    }

	@Override
    protected void postProcess(final ImporterCommandContext context) {
		// Order matters. The task summary written second is the one process set on the result. The
		// CSV report is written last, after both summaries reach the results writer.
		saveFileSummaryDetails(context);
        saveTaskSummaryDetails(context);
		writeCsvResults(context);
    }
	
	private void writeCsvResults(ImporterCommandContext context) {
        DateTime dt = getReportDate(context);
        sendStartMessage(dt);
        String reportPath = params.getReportPath();
        // StringUtils.isEmpty treats both null and "" as no report path. In that case only a
        // warning is sent.
        if (StringUtils.isEmpty(reportPath)) {
            sendNoReportMessage();
        } else {
            try {
                ResultUtil.writeSummaryReport(getTaskName(), dt.toLocalDateTime(), getResult(context), reportPath, true);
            } catch (IOException e) {
                sendErrorMessage(e);
            }
        }
	}
	
	private void saveFileSummaryDetails(ImporterCommandContext context) {
		FlatFileImportResult importResult = getResult(context);
		Set<PeriodEntityData> result = getPeriodEntityDataFromFileSummaryDetails(importResult.getFileSummaryItems());
		getImportResultWriter().writeFileSummaryDetail(result);		
	}
	
	private void saveTaskSummaryDetails(ImporterCommandContext context) {
		FlatFileImportResult importResult = getResult(context);
		PeriodSummaryData result = getPeriodSummaryDataFromTaskSummaryDetails(importResult.getTaskSummaryItem());
		getImportResultWriter().writeTaskSummary(result);				
	}
	
	private PeriodSummaryData getPeriodSummaryDataFromTaskSummaryDetails(ITaskSummaryItem taskSummaryItem) {
		Map<String, Object> taskSummaryData = Maps.newHashMap();
		taskSummaryData.put("taskName", taskSummaryItem.getTaskName());
		// A missing run time is stored as a null value, unlike the file summaries, which store ""
		// for a missing date.
		taskSummaryData.put("dateTimeRun", taskSummaryItem.getDateTimeRun() != null ? taskSummaryItem.getDateTimeRun().toString() : null);
		// The item must be a FlatFileTaskSummaryItem, otherwise the cast throws
		// ClassCastException. Both counts are stored as strings.
		taskSummaryData.put("numberOfFilesRequested", Integer.toString(((FlatFileTaskSummaryItem) taskSummaryItem).getNumberOfFilesRequested()));
		taskSummaryData.put("numberOfFilesImported", Integer.toString(((FlatFileTaskSummaryItem) taskSummaryItem).getNumberOfFilesImported()));
		// The summary record is keyed by the run time alone.
		PeriodSummaryDataKey psDatakey = new PeriodSummaryDataKey(taskSummaryItem.getDateTimeRun());
		return new PeriodSummaryData(psDatakey, taskSummaryData);
	}
	
	private Set<PeriodEntityData> getPeriodEntityDataFromFileSummaryDetails(List<IFileSummaryItem> fileSummaryItems) {
		Set<PeriodEntityData> result = Sets.newHashSet();
		for (IFileSummaryItem fileSummaryItem: fileSummaryItems) {
			Map<String, Object> fileSummaryData = Maps.newHashMap();
			fileSummaryData.put("dataItemName", fileSummaryItem.getDataItemName());			
			// A missing data item date becomes "" rather than null.
			fileSummaryData.put("dataItemDate", fileSummaryItem.getDataItemDate() != null ? fileSummaryItem.getDataItemDate().toString() : "");
			// Every item must be a FlatFileFileSummaryItem, otherwise the cast throws
			// ClassCastException.
			fileSummaryData.put("fileName", ((FlatFileFileSummaryItem)fileSummaryItem).getFileName());
			fileSummaryData.put("numAssetsLoaded", Integer.toString(((FlatFileFileSummaryItem)fileSummaryItem).getNumAssetsLoaded()));
			fileSummaryData.put("numAssetsRejected", Integer.toString(((FlatFileFileSummaryItem)fileSummaryItem).getNumAssetsRejected()));
			// Only portfolio items carry the three market value entries. Other items have no such
			// keys in their map.
			if (fileSummaryItem instanceof PortfolioFileSummaryItem) {
				fileSummaryData.put("netMarketValue", ((PortfolioFileSummaryItem)fileSummaryItem).getNetMarketValue());
				fileSummaryData.put("longValue", ((PortfolioFileSummaryItem)fileSummaryItem).getLongValue());
				fileSummaryData.put("shortValue", ((PortfolioFileSummaryItem)fileSummaryItem).getShortValue());			
			}
			// The key joins file name and data item name with no separator. For example, "a.csv"
			// and "Prices" give "a.csvPrices", paired with the data item date.
			PeriodEntityDataKey pEntityKey = new PeriodEntityDataKey(((FlatFileFileSummaryItem)fileSummaryItem).getFileName() + fileSummaryItem.getDataItemName(), fileSummaryItem.getDataItemDate());
			PeriodEntityData elem = new PeriodEntityData(pEntityKey, fileSummaryData);
			result.add(elem);
		}
		return result;
	}
    
	public IImportResultsWriter getImportResultWriter() {
		return this.importResultsWriter;
	}

    /**
     * Send a warning message that the command was stopped.
     */
    private void sendCancelMessage() {
        broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
    }

    /**
     * Determine if there exists an import result in context.
     * 
     * @param context The importer command context.
     * @return True if there doesn't exist an import result in context, false otherwise.
     */
    private boolean noResultInContext(final ImporterCommandContext context) {
        return (context.getImportResult() == null);
    }

    /**
     * Send a warning message indicating that there is no import result in context.
     */
    private void sendNoResultInContextMessage() {
        final String message = "No ImportResult found in Context, task summary will not be created or updated.";
        LOG.warn(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
    } 

    /**
     * Does the fileSummaryItem have loaded assets?
     * 
     * @param fileSummaryItem The file summary item to base determination from.
     * @return True if the file summary item has assets that were loaded, false otherwise. 
     */
    private boolean hasAssetsLoaded(final IFileSummaryItem fileSummaryItem) {
    	// A zero or negative count of loaded assets counts as nothing loaded.
    	return ((FlatFileFileSummaryItem)fileSummaryItem).getNumAssetsLoaded() > 0;
    }

	/**
     * Is the list empty?
     * 
     * @param fileSummaryItems The list to test.
     * @return True if it is empty, false otherwise.
     */
    private boolean isEmpty(final List<?> fileSummaryItems) {
		return fileSummaryItems == null || fileSummaryItems.isEmpty();
	}
	
    /**
     * Determine if the result in context contains a taskSummaryItem, if not, create one.
     * 
     * @param result The flat file import result.
     * @return The flat file task summary item.
     */
    private FlatFileTaskSummaryItem getTaskSummaryItem(final FlatFileImportResult result) {
    	FlatFileTaskSummaryItem taskSummItem = (FlatFileTaskSummaryItem)result.getTaskSummaryItem();
        if (taskSummItem == null) {
        	taskSummItem = new FlatFileTaskSummaryItem();
            result.setTaskSummaryItem(taskSummItem);
        }
        return taskSummItem;
    }


	/**
     * Get the import result from context.
     * 
     * @param context The importer command context.
     * @return The import result.
     */
    private FlatFileImportResult getResult(final ImporterCommandContext context) {
        return (FlatFileImportResult)context.getImportResult();
    }
    
    /**
     * Create a new flat file task summary item based on the existing one, the task name and the file list passed in.
     * 
     * @param taskSummItem The existing task summary item.
     * @param filesLoadedList List of file names updated by the task.
     * @return The new flat file task summary item.
     */
    private FlatFileTaskSummaryItem createFlatFileTaskSummaryItem(final FlatFileTaskSummaryItem taskSummItem, final List<String> filesLoadedList) {
    	return FlatFileParseDataUtil.createFlatFileTaskSummaryItem(taskSummItem, getTaskName(), numberOfFilesRequested, filesLoadedList.size());
    }

    /**
     * Get the report date from context, if it's not in context, create it.
     * 
     * @param context The importer command context.
     * @return The report date.
     */
    private DateTime getReportDate(final ImporterCommandContext context) {
        // The first caller stores the date in the context. Later calls with the same context reuse
        // it, so reports from one run share a timestamp.
        if (context.getReportDate() == null) {
            context.setReportDate(new DateTime());
        }
        return context.getReportDate();
    }

    /**
     * Send a warning that there is no report path defined and that reports will not be generated.
     */
    private void sendNoReportMessage() {
        final String message = "No report directory defined, not writing importer reports.";
        LOG.warn(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
    }

    /**
     * Log and broadcast an error message indicating that an error occurred writing the results.
     * 
     * @param e The io exception.
     */
    private void sendErrorMessage(final IOException e) {
        final String message = "An Error occurred while writing importer reports to '" + params.getReportPath() + "'. Error: " + e.getMessage() + ".";
        LOG.error(message);
        broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
    }

    /**
     * Log and broadcast a message indicating the start of the reports appender
     * 
     * @param dt The datetime.
     */
    private void sendStartMessage(final DateTime dt) {
        final String message = "Writing importer reports with timestamp:" + dt.toLocalDateTime() + " to report directory: " + params.getReportPath()
                + " for taskName:" + getTaskName() + " (commandName:" + getName() + ").";
        LOG.info(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    }
}
