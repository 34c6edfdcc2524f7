package com.teltavo.rmm.chain;

import com.teltavo.chain.CommandChain;
import com.teltavo.command.ICommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.exporter.flatfile.command.FactorRiskModelExportCommand;
import com.teltavo.datapump.exporter.flatfile.command.FlatFileExportParameters;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.event.EventRetentionStrategy;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.rmm.command.BaseRMMCommandParameters;
import com.teltavo.rmm.command.RMMGenerateReportCommand;
import com.teltavo.rmm.command.RMMRunCommand;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * This CommandChain represents the work done by the RMM; it performs the following steps:
 * 
 * 1. Run the RMM
 * 2. Generate the risk model report
 * 3. Export the risk model (only when a flat file path is set)
 */
public class RMMRunner extends CommandChain<Void> {	
	
	public static final String ADDITIONAL_PROGRESS_TICKS = "AdditionalProgressTicks";
	public static final String COMPUTED_TOTAL_PROGRESS_TICKS = "ComputedTotalProgressTicks";
	
	/** Local instance of log4j. */
    private static final Logger LOG = Logger.getLogger(RMMRunner.class);
    
    
    /** Parameters supplied to the RMMRun command **/
    protected final BaseRMMCommandParameters rmmParams;
    
    /** Export command **/
    private FactorRiskModelExportCommand frmExportCommand;
    
    private final IEventObserver<Void> oneObserver;
    
    private final DataSourceProperties dataSrcProperties;
	
	/**
	 * Builds the three-step chain. params and dsp must be non-null, or Guava throws
	 * NullPointerException. The observer may be null. A null observer is passed to each command
	 * and simply not added to the chain.
	 */
	public RMMRunner(TaskInstance taskInst, BaseRMMCommandParameters params, DataSourceProperties dsp, IEventObserver<Void> observer, EventRetentionStrategy eventRetentionStrategy) {
		// The nanoTime suffix gives each chain instance its own name, even when several are built
		// for the same task.
		super("RMMRunner-" + System.nanoTime(), taskInst.getName(), eventRetentionStrategy);
		Preconditions.checkNotNull(params);
		Preconditions.checkNotNull(dsp);
		// The fields must be assigned before addCommands runs, because the command factory methods
		// read them.
		oneObserver=observer;
		rmmParams = params;
		dataSrcProperties= dsp;
		// The factory methods below are overridable and run from this constructor. An override
		// therefore runs before any subclass fields are initialised.
		addCommands(getEventRetentionStrategy(), taskInst);
		if(observer!=null){
			addObserver(observer); 
		}
	}
	
	
	/**
	 * Helper method that adds Commands to the CommandChain
	 * 
	 * @param eventRetentionStrategy--the {@link EventRetentionStrategy} of this chain
	 */
	private final void addCommands(EventRetentionStrategy eventRetentionStrategy, TaskInstance taskInst){
		LOG.debug("Adding Commands to RMMRunner");
				
		RMMRunCommand runCommand = getRunCommand(taskInst, rmmParams, dataSrcProperties, oneObserver);
		addCommand(runCommand);
		
		LOG.debug("Added RMMRunCommand to RMMRunner");
		
						
		RMMGenerateReportCommand generateReportCommand = getGenerateReportCommand(getTaskName(), rmmParams, dataSrcProperties,oneObserver);    
        addCommand(generateReportCommand);
        
        LOG.debug("Added RMMGenerateReportCommand to RMMRunner");
        
        // The export step is added only for a non-blank flat file path (not null, empty or
        // whitespace). Otherwise frmExportCommand stays null, and later code treats that as "no
        // export".
        if (!StringUtils.isBlank(rmmParams.getFlatfilePath())) {
        	frmExportCommand = getExportCommand(getTaskName(), rmmParams, dataSrcProperties,oneObserver);	        
        	addCommand(frmExportCommand);
	                
	        LOG.debug("Added FactorRiskModelExportCommand to RMMRunner");
        }else{
        	LOG.debug("Skipped adding FlatFileExportCommand to RMMRunner since export flag is false");
        }
	        
	}
	
    /**
     * Creates the command that runs the RMM. Subclasses may override it.
     * @param taskInst the task instance being run
     * @param prmmParams
     */
    protected RMMRunCommand getRunCommand(TaskInstance taskInst,  BaseRMMCommandParameters prmmParams, final DataSourceProperties pdsp,IEventObserver<Void> pobs){
    	return new RMMRunCommand("RMMRunCommand", taskInst, prmmParams, pdsp, pobs);
    }
    
    /**
     * Creates the command that generates the risk model report. Subclasses may override it.
     * @param taskName the name of the task
     * @param prmmParams
     */
    protected RMMGenerateReportCommand getGenerateReportCommand(String taskName, BaseRMMCommandParameters prmmParams, final DataSourceProperties pdsp, IEventObserver<Void> pobs){
    	return  new RMMGenerateReportCommand("RMMGenerateReportCommand", taskName, prmmParams,pdsp, pobs);
    }
  

    /**
     * Creates the command that exports the risk model to flat files. Subclasses may override it.
     * @param taskName the name of the task
     * @param prmmParams
     */
    protected FactorRiskModelExportCommand getExportCommand(String taskName, BaseRMMCommandParameters prmmParams, final DataSourceProperties pdsp, IEventObserver<Void> pobs){
    	// The export parameters are built from the multimap form of the RMM parameters. Their
    	// start and end dates are overwritten later, during validation.
    	FlatFileExportParameters ffep = FlatFileExportParameters.getInstance(prmmParams.toStringMultimap());
    	return new FactorRiskModelExportCommand("FactorRiskModelExportCommand", taskName, ffep, pdsp, pobs);
    }
    
    @Override
    protected void validateAbstract(ICommandContext<Void> iContext) {
    	// Export dates are resolved and written into the export parameters before the chain's own
    	// validation runs. Date problems are reported as broadcast validation events, not through
    	// the ignored return value.
    	setCorrectExportParameters(iContext);
    	super.validateAbstract(iContext);
    }
    
    @Override
    protected boolean executeAbstract(ICommandContext<Void> context){
    	
    	// Validation is run here as well, so the error check below always sees events from this
    	// run's date resolution.
    	validateAbstract(context);
    	
    	
    	//Check the Validation errors
    	//If there are some validation errors stop executing!
    	List<Event<Void>> validationErrors=context.getEventsByTypeAndPriority(EventType.VALIDATION, EventPriority.ERROR);
    	// Only VALIDATION events with ERROR priority stop the chain. The info event for a catch-up
    	// model that was never generated does not.
    	if (validationErrors.isEmpty()){
    		return super.executeAbstract(context);
    	}else{
    		return false;
    	}
    	    	    	
    }
    
    
    @Override
    public boolean isCancelled() {    
     // The chain counts as cancelled only if it is itself cancelled and every sub-command also
     // reports cancelled. With no sub-commands, the chain's own flag decides.
     if(!super.isCancelled()) return false;
     
     boolean cancelledCmdsRes=true;
     List<? extends ICommand<Void>> subCmds=super.getCommands();
     for(ICommand<Void> subCmd:subCmds){
    	  cancelledCmdsRes&=subCmd.isCancelled();
     }
     return cancelledCmdsRes;
    }
    
    
    /** Returns the Export Command parameters */
    public FlatFileExportParameters getExportParameters(){
    	// Null when no flat file path was set, because no export command exists then.
    	return frmExportCommand !=null ? (FlatFileExportParameters) frmExportCommand.getParameters() : null;
    }
   	        
    /**
     * Increases the number of additional progress bar ticks stored in the context.
     * 
     * @param daysToIncrease The number of days to increase additional progress ticks by.
     */
    private void increaseAdditionalProgressTicks(ICommandContext<Void> ctx, int daysToIncrease) {
    	// The counter starts at 0 when absent. Each call adds to the stored value rather than
    	// replacing it.
    	Integer currentAdditionalProgressBarTicks = (Integer) ctx.get(ADDITIONAL_PROGRESS_TICKS);
    	if(currentAdditionalProgressBarTicks == null)
    		currentAdditionalProgressBarTicks = new Integer(0);
    	
    	ctx.put(ADDITIONAL_PROGRESS_TICKS, new Integer(currentAdditionalProgressBarTicks + daysToIncrease));
    }
	
    /**
     * Invoked during validation to ensure that an export starts and ends on the correct days.
     * @param ctx the command context
     * @return true if the export parameters are correctly validated, false otherwise. 
     */
    private boolean setCorrectExportParameters(ICommandContext<Void> ctx){
    	// Exceptions from date lookup are logged and turned into false here. They never propagate
    	// out of validation.
    	boolean passedExportValidation = true;
    	
		try{
			// Without an export command there is nothing to check, so the result stays true.
			if (frmExportCommand != null) {
				LocalDate[] exportStartAndEndDates = getExportStartAndEndDates();
				if (isValidExportDates(exportStartAndEndDates)) {
					adjustExportParameters(exportStartAndEndDates);
					computeAndStoreAdditionalExportProgressBarTicks(ctx, exportStartAndEndDates);
				} else {
					passedExportValidation=false;
				}			
			}
		} catch (DataException e) {
			LOG.error("Exception occurred setting full history dates for risk model " + rmmParams.getCustomRiskModelName(), e);
			broadcastEvent(eventFactory.getValidationErrorEvent(null, "Exception occurred setting full history dates for risk model " + rmmParams.getCustomRiskModelName()));
			passedExportValidation = false;
		} catch (ValidationException e) {
			LOG.error("Exception occurred setting full history dates for risk model " + rmmParams.getCustomRiskModelName(), e);
			broadcastEvent(eventFactory.getValidationErrorEvent(null, "Exception occurred setting full history dates for risk model " + rmmParams.getCustomRiskModelName()));
			passedExportValidation = false;
		} 
    			
		
		return passedExportValidation;
    }

	/**
	 * Checks the passed export dates for validity. If problems were found, they are logged as errors.
	 * 
	 * @param exportStartAndEndDates The dates to validate.
	 * @return True if no problems were found; false otherwise.
	 */
	private boolean isValidExportDates(LocalDate[] exportStartAndEndDates) {
		boolean validDates = true;
		// A null array means the history style was missing or unrecognised. Start is checked
		// before end, so exactly one error event is sent even when both dates are null.
		if (exportStartAndEndDates != null) {
			if (exportStartAndEndDates[0] == null) {
				String msg = "Unable to determine start date for export of risk model \"" + rmmParams.getCustomRiskModelName() + "\" based on base risk model and this risk model.";
				LOG.error(msg);				
				broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
				validDates = false;
			} else if (exportStartAndEndDates[1] == null) {
				String msg = "Unable to determine end date for export of risk model \"" + rmmParams.getCustomRiskModelName() + "\" based on base risk model and this risk model.";
				LOG.error(msg);	
				broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
				validDates = false;
			}
		} else {
			String msg = "Unable to determine start and date for export of risk model \"" + rmmParams.getCustomRiskModelName() + "\" based on base risk model and this risk model.";
			LOG.error(msg);	
			broadcastEvent(eventFactory.getValidationErrorEvent(null, msg));
			validDates = false;
		}
		return validDates;
	}

	/**
	 * Computes how many additional progress-bar ticks should be added due to the export step of the RMM process.
	 * The number is then set into the command context.
	 * 
	 * @param ctx The RMM process's context.
	 * @param exportStartAndEndDates The start and end dates of the data being exported.
	 */
	private void computeAndStoreAdditionalExportProgressBarTicks(ICommandContext<Void> ctx, LocalDate[] exportStartAndEndDates) {
		// Not checking validity of array data since that should've already been checked...
		if (exportStartAndEndDates != null) {
			// Math.abs makes the count independent of argument order. Example: 17 days gives 2
			// full weeks and 3 trailing days, so 2*5 + 3 = 13 ticks.
			int totalExportDays = Math.abs(Days.daysBetween(exportStartAndEndDates[1], exportStartAndEndDates[0]).getDays());
			int exportWeeks = totalExportDays / 7;
			// Trailing days are all counted, with no weekday filter. For example, 3 trailing days
			// always add 3.
			int trailingDaysInTheLastWeek = totalExportDays - (exportWeeks * 7);
			// Only five (Mon-Fri) days are counted for each full week of the export.
			int actualExportDays = (exportWeeks * 5) + trailingDaysInTheLastWeek;
			increaseAdditionalProgressTicks(ctx, actualExportDays);
		}
	}

	/**
	 * Using the passed dates, sets the start and end dates for the underlying export command to use.
	 * 
	 * @param exportStartAndEndDates The start and end dates for the data being exported.
	 * @throws ValidationException If the dates could not be set.
	 */
	private void adjustExportParameters(LocalDate[] exportStartAndEndDates) throws ValidationException {
		if (exportStartAndEndDates != null) {
			// The cast holds because getExportCommand always builds the command with
			// FlatFileExportParameters.
			FlatFileExportParameters ffep = (FlatFileExportParameters) frmExportCommand.getParameters();
			ffep.setStartDate(exportStartAndEndDates[0]);
			ffep.setEndDate(exportStartAndEndDates[1]);
			// Nulls are logged as "unset" instead of failing. On the validation path,
			// isValidExportDates has already rejected null dates before this runs.
			String startStr = exportStartAndEndDates[0] == null ? "unset" : exportStartAndEndDates[0].toString();
			String endStr = exportStartAndEndDates[1] == null ? "unset" : exportStartAndEndDates[1].toString();
			LOG.debug("Configured dates for export of " + rmmParams.getCustomRiskModelName() + " (" + rmmParams.getHistoryStyle()
						+ ") as " + startStr + " through " + endStr);
		}
	}
	
	/**
	 * Determines the start and end export dates based on the rmm parameters.
	 * 
	 * @return The date range to export. Index 0 is the start, index 1 is the end.
	 * @throws ValidationException If a data controller is needed but could not be obtained.
	 */
	private LocalDate[] getExportStartAndEndDates() throws ValidationException {
		LocalDate[] startAndEndExportDates = null;
		String historyStyle = rmmParams.getHistoryStyle();
		// History styles match case-insensitively. Any other value leaves the result null, which
		// isValidExportDates reports as an error.
		if (historyStyle == null) {
			LOG.warn("No history style found in parameters, so cannot determine export date range.");
		} else if (historyStyle.equalsIgnoreCase("fullHistory")) {
			startAndEndExportDates = getFullHistoryExportStartAndEndDates();
		} else if (historyStyle.equalsIgnoreCase("catchUp")){
			startAndEndExportDates = getCatchupExportStartAndEndDates();
		} else if (historyStyle.equalsIgnoreCase("dateRange")) {
			startAndEndExportDates = getDateRangeExportStartAndEndDates();
		} else {
			LOG.warn("Unrecognized history style (" + historyStyle + ") found in parameters, so cannot determine "
						+ "export date range.");
		}
		return startAndEndExportDates;
	}

	/**
	 * Returns the entire valid date range based on the base risk model. This array is never null! However, the values
	 * stored in it may be set to null if the dates could not be found.
	 * 
	 * @return The dates to export against.  Index 0 is the start date, and index 1 is the end date.
	 * @throws ValidationException If a data controller is needed but could not be obtained.
	 */
	private LocalDate[] getFullHistoryExportStartAndEndDates() throws ValidationException {
		LOG.debug("Getting full history dates for export of " + rmmParams.getCustomRiskModelName() + " based on " + rmmParams.getBaseRiskModelName());
		return getFirstAndLastDatesForFactorRiskModel(rmmParams.getBaseRiskModelName());
	}

	/**
	 * Dates set by user parameters.
	 * 
	 * @return The start and end dates as set in the parameters.  Index 0 is the start date, and index 1 is the end date.
	 * @throws ValidationException If a data controller is needed but could not be obtained.
	 */
	private LocalDate[] getDateRangeExportStartAndEndDates() throws ValidationException {
		LOG.debug("Getting date range dates for export of " + rmmParams.getCustomRiskModelName() + " based on " + rmmParams.getBaseRiskModelName());
		// The user's dates are used as given. Either one may be null, and isValidExportDates
		// checks for that.
		LocalDate[] rangeFirstAndLast = new LocalDate[2];
		rangeFirstAndLast[0] = rmmParams.getStartDate();
		rangeFirstAndLast[1] = rmmParams.getEndDate();
		return rangeFirstAndLast;
	}

	/**
	 * Determines the catch-up export range: from the day after this model's last date up to the base model's last date.
	 * If this model has never been generated, the export starts at the base model's first date.
	 * 
	 * @return The start and end dates containing the extracted information.  Index 0 is the start date, and index 1 is the end date.
	 * @throws ValidationException If a data controller is needed but could not be obtained.
	 */
	private LocalDate[] getCatchupExportStartAndEndDates() throws ValidationException {
		LOG.debug("Configuring catchup dates for export of " + rmmParams.getCustomRiskModelName() + " based on " + rmmParams.getBaseRiskModelName());
		
		// Get the base model dates, as well as the model's dates (the entries can be null)...
		LocalDate[] baseFirstAndLast = getFirstAndLastDatesForFactorRiskModel(rmmParams.getBaseRiskModelName());
		// Both lookups return two-element arrays. The entries are null when a model has no dates.
		LocalDate[] modelFirstAndLast = getFirstAndLastDatesForFactorRiskModel(rmmParams.getCustomRiskModelName());
		
		// Using the base model and model dates, determine the export dates.
		return getExportDatesBasedOnModelDates(baseFirstAndLast, modelFirstAndLast);
	}

	/**
	 * @param baseFirstAndLast The first and last dates for the base model.
	 * @param modelFirstAndLast The first and last dates for the model being computed.
	 * @return The starting and ending export dates (never null) based on the passed start and end dates.
	 */
	protected LocalDate[] getExportDatesBasedOnModelDates(LocalDate[] baseFirstAndLast, LocalDate[] modelFirstAndLast) {
		LocalDate[] exportDates = new LocalDate[2];
		// A model with no first date has never been generated, so the export falls back to the
		// base model's full history start.
		if (modelHasNeverBeenGenerated(modelFirstAndLast)) {
			String msg = new StringBuilder().append("Risk model \"").append(rmmParams.getCustomRiskModelName()).append("\" is marked as \"Catchup\", but it has never been generated. Generating as a ")
					.append("\"Full History\" model.").toString();
			LOG.info(msg);
			broadcastEvent(eventFactory.getValidationInfoEvent(null, msg));
			exportDates[0] = baseFirstAndLast[0];
		} else {
			// The export starts the day after the model's last date, so dates already generated
			// are not exported again. The last date is non-null here because first and last are
			// always set together.
			exportDates[0] = modelFirstAndLast[1].plusDays(1);
		}
		// The end is always the base model's last date, and it is null if the base model has no
		// dates.
		exportDates[1] = baseFirstAndLast[1];
		return exportDates;
	}

	/**
	 * @param modelFirstAndLast The first and last dates for the model to check.
	 * @return Returns true if there is no first date for this model, thereby indicating it has never been generated. False otherwise.
	 */
	private boolean modelHasNeverBeenGenerated(LocalDate[] modelFirstAndLast) {
		return modelFirstAndLast[0] == null;
	}
	
	/**
	 * @param rmName The risk model name or ID whose dates are to be found.
	 * @return The first and last dates of the factor risk model (never null).
	 * @throws ValidationException If a data controller could not be obtained.
	 */
	private LocalDate[] getFirstAndLastDatesForFactorRiskModel(String rmName) throws ValidationException {
		// Both entries stay null when the controller returns null or an empty set.
		LocalDate[] firstAndLast = new LocalDate[2];
		IDataController dc = null;
		
		dc=getDataController();
		SortedSet<LocalDate> dates = dc.getFactorRiskModelDates(rmName, null, null);
		
		if (dates != null && !dates.isEmpty()) {
			// The set is sorted, so first() and last() are the earliest and latest dates.
			firstAndLast[0] = dates.first();
			firstAndLast[1] = dates.last();
		}
		return firstAndLast;
	}

	/**
	 * Obtains a dataController, using the credentials stored in the data source properties.
	 * @return A data controller.
	 * @throws ValidationException If the dataController could not be obtained.
	 */
	IDataController getDataController() throws ValidationException {
		// The user and password are read from the same data source properties that are passed to
		// the factory.
		return DataControllerFactory.getInstance(dataSrcProperties, dataSrcProperties.getUser(), dataSrcProperties.getPass());
	}
	
	/**
	 * The RMM Exception. 
	 */
	public static class RMMException extends Exception{
		
		/**
		 * Exceptions are Serializable, so a fixed version id is declared.
		 */
		private static final long serialVersionUID = 1L;

		public RMMException(String message, Throwable exception){
			super(message, exception);
		}
		
		public RMMException(String message){
			super(message);
		}
	}

}
