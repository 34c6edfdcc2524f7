package com.teltavo.datapump.exporter.flatfile.command;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.exporter.flatfile.util.ExportableRiskAttributes;
import com.teltavo.datapump.exporter.flatfile.util.FactorRiskModelExporter;
import com.teltavo.db.commons.model.DataSourceProperties;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.UnitType;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.utils.FileHelper;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.joda.time.Days;
import org.joda.time.LocalDate;

/**
 * Command for exporting a Factor Risk Model to files
 */
public class FactorRiskModelExportCommand  extends AbstractCommand<Void> {

	/**
	 * Context key for a precomputed progress total. When present, it replaces the total derived
	 * from this command's own start and end dates.
	 */
	public static final String COMPUTED_TOTAL_PROGRESS_TICKS = "ComputedTotalProgressTicks";
	
    // The names of the factor attributes being exported that were not previously exported via the MODEL export
    public static final String RETURN = "Return";
    public static final String CUMULATIVE_RETURN = "Cumulative Returns";
    private static final String [] EXPORTABLE_FACTOR_ATTRIBUTES = {
            RETURN, CUMULATIVE_RETURN};

    private static final Logger LOG = Logger.getLogger(FactorRiskModelExportCommand.class);
	// Access point to the database
	private final DataSourceProperties dataSrcProperties;
	
	// Flag indicating if Validation was called
	private boolean validationAttempted;
	// Whether the lifecycle methods should continue
	private boolean lifecycleContinue;

	private int computedTotalProgressTicks = 0;
	

    /**
     * Constructor, specifying the name of the command, the name of the task, 
	 * and the command params, the dataSrcProperties, and an optional observer for events  
     */
    public FactorRiskModelExportCommand(String name, String taskName, FlatFileExportParameters params, DataSourceProperties dsp, IEventObserver<Void> observer) {

		super(name, taskName, params);
		// api will use this to connect to db to get data
    	dataSrcProperties = dsp;
		
		if (observer != null) { 
			this.addObserver(observer);
		}
	}


    @Override
    protected void validateAbstract(ICommandContext<Void> context) {
		// Remember that validate was called
		validationAttempted = true;
        FlatFileExportParameters ffeParams = (FlatFileExportParameters) getParameters();
		
		// Handle the no parameter case
		if (ffeParams == null) {
			lifecycleContinue = false;
			LOG.error("No parameters supplied...cannot validate.");
			// A missing parameter object is broadcast as a warning, not as an error. The run still
			// stops because the lifecycle flag is false.
			broadcastEvent(eventFactory.getValidationWarningEvent(null, "Parameters are required."));
			return;
		}
		
		// Validate parameters
		if(!validateParameters()){
			lifecycleContinue = false;
			return;
		}
		
		LOG.debug("FRMExport Parameters are valid");
		broadcastEvent(eventFactory.getValidationInfoEvent(null, "Validation succeeded."));	
		lifecycleContinue = true;
	}
	

	/**
	 * Executes export on the {@link ICommandContext} Supplied
	 * @param context
	 * @return true if execution was successful
	 */
	@Override
	protected boolean executeAbstract(ICommandContext<Void> context) {
		// A command executed without a prior validate call validates itself here, so the lifecycle
		// flag is always set before it is read.
		if(!validationAttempted) {
			validateAbstract(context);
		}
		boolean result;
		
		// The flag is false when parameters were missing or any validation error was reported, and
		// the command then fails without touching the database.
		if(lifecycleContinue) {
			// Ticks must be fixed before the loop starts, because the starting day number and
			// every progress event are measured against this total.
			computedTotalProgressTicks = getComputedTotalProgressTicks(context);
			broadcastEvent(eventFactory.getStartedInfoEvent(null, "Command running."));
			result = doExecuteExport(context);
		} else {
			result = false;
		}
		
		if(result) {
			context.setStatus(ICommandContext.Status.SUCCESS);
		} else {
			context.setStatus(ICommandContext.Status.FAILURE);
		}
		return result;
	}

	/**
	 * Gets the precomputed number of progress ticks needed in the export 
	 * (on a per day-basis) from the context.  If not present, computes it
	 * from the export dates.
	 */
	private int getComputedTotalProgressTicks(ICommandContext<Void> context)
	{
		// A value stored under this key must be an Integer, or the cast fails.
		Integer computedTotalTicks = (Integer) context.get(COMPUTED_TOTAL_PROGRESS_TICKS);
		if (computedTotalTicks == null)
		{
			// Without a stored value the total is the span of the export dates, so progress starts
			// at zero. For example, exporting the 1st to the 8th gives 7 ticks.
			LocalDate start = ((FlatFileExportParameters) getParameters()).getStartDate();
			LocalDate end = ((FlatFileExportParameters) getParameters()).getEndDate();
			computedTotalTicks = Math.abs(Days.daysBetween(start, end).getDays());
		}
		return computedTotalTicks;
	}

	/**
	 * Actually perform the export
	 * @param context
	 * @return true if successful, false if not.
	 */
	private boolean doExecuteExport(ICommandContext<Void> context) {
		IDataController dc = null;
		boolean ok;

		// Only failures that escape the per-day export land here. An IOException while writing one
		// day is handled inside exportFRMDataForOne and does not fail the command.
		try{
			dc = getDataController();
			exportFRMDataForRequestedDates(dc);
			ok = !isCancelled();
        } catch (ValidationException ve) {
            LOG.error("Unable to connect to database");
            ok = false;
        } catch (DataException de) {
            LOG.error("Error getting data from database exporting data for risk model "
                    + ((FlatFileExportParameters)getParameters()).getCustomRiskModelName());
            ok = false;
        } catch (Exception e) {
            LOG.error("Unexpected error during data export for risk model "
                    + ((FlatFileExportParameters)getParameters()).getCustomRiskModelName(), e);
			ok = false;
		} 
		
	    if(ok) {
			context.setStatus(ICommandContext.Status.SUCCESS);
		} else {
			context.setStatus(ICommandContext.Status.FAILURE);
	    }

		return ok;
	}

	
    /**
     * Export Daily Risk Model data for all requested dates, in order
	 * for the active risk model.
	 * Pumps a progress event for the active model.
     */
	protected void exportFRMDataForRequestedDates(IDataController dc){

        FlatFileExportParameters ffeParams = (FlatFileExportParameters)getParameters();
		String riskModelName = ffeParams.getCustomRiskModelName();
		LOG.debug("Fetching FRM headers for " + ffeParams.getCustomRiskModelName() + " for dates " + ffeParams.getStartDate() + '-' + ffeParams.getEndDate());
        // Only dates that have a model header are visited, in the set's sorted order, so gaps in
        // the range produce no export.
        SortedSet<FactorRiskModel> riskModelHeaders = dc.getFactorRiskModelHeaders(riskModelName, ffeParams.getStartDate(), ffeParams.getEndDate());
		
		// For progress pumping
		int dayNumber = getStartingDayNumber();
		LocalDate lastDateProcessed = null;
        for(FactorRiskModel riskModelHeader : riskModelHeaders){
			// cancel check
			if(isCancelled()){
				LOG.debug("Data export for risk model " + riskModelName + " was canceled.");
				return;
			}

			// The progress event for a header carries the day number before that header's own days
			// are added. With headers on the 1st, 2nd and 5th, the events show 0, 1 and 2, and
			// dayNumber ends at 5.
			if (lastDateProcessed == null) {
				// On first iteration, calculate a last date that would make daysBetweenPriorAndThis come out to 1.
				lastDateProcessed = riskModelHeader.getDate().minusDays(1);
			}

			// Export this day of data.
			exportFRMDataForOne(dc, riskModelHeader, dayNumber);

			// Compute the number of days since the last processed date.
			int daysBetweenPriorAndThis = Math.abs(Days.daysBetween(lastDateProcessed, riskModelHeader.getDate()).getDays());
			
			// Update the dayNumber (for progress pumping) and lastDateProcessed (for our day math)
			dayNumber += daysBetweenPriorAndThis;
			lastDateProcessed = riskModelHeader.getDate();
		}

		// The last header can fall before the end date. In the example above, 7 - 5 = 2 ticks
		// remain, so one final event reports the full total.
		int leftover = computedTotalProgressTicks - dayNumber;
		if (leftover > 0) {
			broadcastEvent(eventFactory.getProgressEvent("Completing risk model exports", computedTotalProgressTicks, computedTotalProgressTicks, 0L));
		}		
	}
	

	private int getStartingDayNumber()
	{
	    FlatFileExportParameters ffep = (FlatFileExportParameters) getParameters();
		LocalDate start = ffep.getStartDate();
		LocalDate end = ffep.getEndDate();
		int exportDays = Math.abs(Days.daysBetween(start, end).getDays());
		return computedTotalProgressTicks - exportDays;
	}

	
	protected void exportFRMDataForOne(IDataController dc, FactorRiskModel riskModelHeader, int dayNumber)
	{
		FactorRiskModelExporter exporter = createFactorRiskModelExporter(dc, riskModelHeader);
		// The classification scheme is looked up by the model name plus ".Common Factors", dated
		// to this header.
		String classificationSchemeName = ((FlatFileExportParameters) getParameters()).getCustomRiskModelName() + ".Common Factors";
		ClassificationScheme cs = dc.getClassificationScheme(classificationSchemeName, riskModelHeader.getDate());
        String msg = "Exporting risk model data for " + riskModelHeader.getName() + " for " + riskModelHeader.getDate();
		LOG.info(msg);
		broadcastEvent(eventFactory.getGeneralInfoEvent(null, msg));
		broadcastEvent(eventFactory.getProgressEvent(msg , dayNumber, computedTotalProgressTicks, 0L));
        try {
            exporter.export(cs);
        } catch (IOException e) {
            String err = "Error occurred exporting risk model data for " + riskModelHeader.getName() + " for " + riskModelHeader.getDate();
            broadcastEvent(eventFactory.getChainGeneralErrorEvent(err));
            LOG.error(err, e);
        }
	}


	protected FactorRiskModelExporter createFactorRiskModelExporter(IDataController dc, FactorRiskModel riskModelHeader)
	{
		FactorRiskModel frm = loadFactorRiskModel(dc, riskModelHeader);
		// Attributes are loaded for the date of the fully loaded model, not the header passed in.
		Collection<FactorAttribute> factorAttributes = loadFactorAttributes(dc, frm.getDate());
		Collection<Attribute<?>> assetRiskAttributes = loadAssetRiskAttributes(dc, frm.getDate());
		return new FactorRiskModelExporter(frm, ((FlatFileExportParameters) getParameters()).getFlatfilePath(), factorAttributes, 
										assetRiskAttributes, ExportableRiskAttributes.RISK_ATTRIBUTE_FORMATS);	
	}


	protected FactorRiskModel loadFactorRiskModel(IDataController dc, FactorRiskModel riskModelHeader)
	{
		return dc.getFactorRiskModel(riskModelHeader);
	}
	
	protected Collection<FactorAttribute> loadFactorAttributes(IDataController dc, LocalDate date) {
		Collection<FactorAttribute> factorAttributes = Lists.newLinkedList();
		String riskModelName = ((FlatFileExportParameters)getParameters()).getCustomRiskModelName();
        LOG.debug("Loading factor attributes for " + riskModelName + " for " + date);
		
		// A factor attribute that is absent for the date is skipped, so the result may hold fewer
		// entries than the list, or be empty.
		for(String attributeName : EXPORTABLE_FACTOR_ATTRIBUTES) {
            String modelSpecificAttrName = riskModelName + "." + attributeName;
            FactorAttribute attr = dc.getFactorAttribute(modelSpecificAttrName, date);
			if (attr != null) {
				factorAttributes.add(attr);
                LOG.debug("Factor attribute " + attr.getName() + "found for " + riskModelName + " for " + date);
			}
		}
		
		return factorAttributes;
	}
	
	
	protected Collection<Attribute<?>> loadAssetRiskAttributes(IDataController dc, LocalDate date)
	{
		// A LinkedList keeps entries in the order of EXPORTABLE_RISK_ATTRIBUTES.
		Collection<Attribute<?>> riskAttributes = Lists.newLinkedList();
		String riskModelName = ((FlatFileExportParameters)getParameters()).getCustomRiskModelName();
        LOG.debug("Loading asset risk attributes for " + riskModelName + " for " + date);

        for(String attributeName : ExportableRiskAttributes.EXPORTABLE_RISK_ATTRIBUTES) {
            String modelSpecificAttrName = riskModelName + "." + attributeName;
            Attribute<?> attr = dc.getAttribute(modelSpecificAttrName, date);
			if (attr != null) {
				// IndustrySource is copied before renaming, so the attribute returned by the data
				// controller keeps its own name.
				if ("IndustrySource".equals(attributeName))
				{
					// Export a copy of IndustrySource under the model-prefixed name "Industry Source".
					attr = attr.makeCopy();
					attr.setName(riskModelName + "." + "Industry Source");
				}
                LOG.debug("Asset risk attribute " + attributeName + " found for " + riskModelName + " for " + date);
				riskAttributes.add(attr);
			} else {
                LOG.debug("Asset risk attribute " + attributeName + " NOT found for " + riskModelName + " for " + date);
				// Every missing attribute gets a placeholder, so the result always has one entry
				// per exportable name. Placeholders carry the bare name, without the model prefix.
				riskAttributes.add(createPlaceholderAttribute(attributeName, date));
			}
		}
		
		return riskAttributes;
	}

    private Attribute<?> createPlaceholderAttribute(String attributeName, LocalDate date) {
        // The placeholder is an empty text attribute with a generated description.
        return Attribute.getStringInstance(attributeName, "Description " + attributeName, date, UnitType.TEXT);
    }

    protected IDataController getDataController() throws ValidationException {

		return DataControllerFactory.getInstance(dataSrcProperties, dataSrcProperties.getUser(),
				dataSrcProperties.getPass());
	}
	
		
	/**
	 * Validate the parameters for this command
	 */
	protected boolean validateParameters(){
		
		List<String> errs = validateAll();	
		return reportValidationError(errs);
	}

	protected List<String> validateAll()
	{
		List<String> errs = Lists.newArrayList();
		validateDatabaseParameters(errs);
		validateExportLocation(errs);
		validateExportDates(errs);
		return errs;
	}
	
	/**
	 * The else-if chain reports only the first missing connection setting.
	 */
	private boolean validateDatabaseParameters(List<String> errs)
	{
        if (dataSrcProperties.getUrl() == null) {
            errs.add("Database URL must be set.");
        } else if (dataSrcProperties.getDriver() == null) {
            errs.add("Database driver must be set.");
        } else if (dataSrcProperties.getUser() == null) {
            errs.add("Database user must be set.");
        } else if (dataSrcProperties.getPass() == null) {
            errs.add("Database password must be set.");
        }
		return true;
	}
	
	private boolean validateExportDates(List<String> errs) {
		// Both null checks run before the ordering check, so a missing date never reaches isAfter.
		// Equal start and end dates pass validation.
		LocalDate startDate = ((FlatFileExportParameters)getParameters()).getStartDate();
		LocalDate endDate = ((FlatFileExportParameters)getParameters()).getEndDate(); 
		if(startDate == null) {
			errs.add("Export start date must be specified.");
		}
		if(endDate == null) {
			errs.add("Export end date must be specified.");
		}
		if(startDate != null && endDate != null) {
			if(startDate.isAfter(endDate)) {
				errs.add("Start date cannot be after end date.");
			}
		}
		return true;
	}


	@Override
	public String getPurposeMessage() {
		return "FactorRiskModelExportCommand for risk model " + ((FlatFileExportParameters) getParameters()).getCustomRiskModelName();
	}
	
	public void validateExportLocation(List<String> errs) {
		String exportLocation = ((FlatFileExportParameters)getParameters()).getFlatfilePath();
		
		if (exportLocation == null) {
			errs.add("Export location must be set.");
		} else if (exportLocation.trim().length() == 0) {
			errs.add("Export location cannot be blank.");
		} else if (!FileHelper.validateOrCreateWritableDirectory(exportLocation)) {
			errs.add("Export location does not exist as a writable directory, or could not create.");
		}
	}

	/**
	 * Pumps validation error events and returns false if any error messages were pumped.
	 * @param errors list
	 * @return true if no error were pumped
	 */
	private boolean reportValidationError (List<String> errors) {
		// A null or empty list counts as success.
		if( CollectionUtils.isEmpty(errors) ) {
			return true;
		}
					
		for( String error : errors ) { 			
			reportValidationError(error);
		}
		
		return false;
	}
		
	
	/**
	 * Pumps a validation error event with the specified message and returns false
	 * @param errMsg
	 * @return return false, and after pumping a VALIDATION error event.
	 */
	private boolean reportValidationError (String errMsg) {
		// Each message is both logged and broadcast as a validation error event.
		LOG.error(errMsg);
		eventHandler.broadcastEvent(eventFactory.getValidationErrorEvent(null, errMsg));
		return false;		
	}

}
