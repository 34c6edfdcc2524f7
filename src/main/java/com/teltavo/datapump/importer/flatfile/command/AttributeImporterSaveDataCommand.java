/*
 * Saves the attributes that an earlier parse step left in the command context. preProcess stops
 * the lifecycle when the task is cancelled or the context has no import result. process reads the
 * list stored under "ATTRIBUTES_LIST", prefixes each name with the user's username or with
 * "market.", groups the attributes by date and saves each date's set through the data controller.
 * postProcess then clears that context entry. In user mode, one name that matches an existing
 * market attribute stops the whole save; attributes with no assets, or whose name after the first
 * dot matches a portfolio, are recorded in the task summary but not saved.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.task.FlatFileTaskSummaryItem;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.utils.Pair;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Collections2;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class AttributeImporterSaveDataCommand extends AbstractFlatFileImporterCommand
{
	
	/**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(AttributeImporterSaveDataCommand.class);
	private final FlatFileImporterParameters params;
	private final IDataController dc;
	private final boolean saveAsUserAttributes;
	
	public AttributeImporterSaveDataCommand(String taskName, IDataController dc, FlatFileImporterParameters params, boolean saveAsUserAttributes)
	{
		// The nanoTime suffix makes the command names of separately created instances differ.
		super("AttributeImporterSaveData-" + System.nanoTime(), taskName, params);
		this.params = params;
		this.dc = dc;
		this.saveAsUserAttributes = saveAsUserAttributes;
		// Guava's checkNotNull throws a NullPointerException here, so a command with no data
		// controller is never built, even though the fields are already assigned.
		Preconditions.checkNotNull(this.dc, "Data Controller is required");
	}
	
	@Override
    public String getPurposeMessage()
    {
        return "Attribute import save for file:" + params.getFilePath() + ".";
    }
	
	@Override
	protected void preProcess(ImporterCommandContext context)
	{
		// Cancellation does not return early, so the import-result check below still runs. Only
		// cancellation marks the command result as failed.
		if (isCancelled())
        {
            broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
            lifecycleContinue = false;
            commandResult = false;
        }
		
		// Stopping here matters because getTaskSummaryItemFromContext dereferences the import
		// result without a null check.
		if (context.getImportResult() == null)
        {
            String message =  "No ImportResult found in Context, not writing importer reports.";
            logWarning(message);
            lifecycleContinue = false;
        }
	}
	
	@Override
	@SuppressWarnings("unchecked")
	protected void process(ImporterCommandContext context)
	{
		List<Attribute<?>> elements = (List<Attribute<?>>)context.get("ATTRIBUTES_LIST");
		// Copying into a HashSet treats a null list as empty and drops duplicates by equals. It
		// also lets a null entry be removed in one call.
		Set<Attribute<?>> attributeSet = elements == null ? Sets.<Attribute<?>>newHashSet() : Sets.<Attribute<?>>newHashSet(elements);
		attributeSet.remove(null);
		
		// With nothing to save, the lifecycle ends and the data controller is never called.
		if (attributeSet.isEmpty()) 
		{
			lifecycleContinue = false;
			return;
		}
		
		Function<Attribute<?>, Attribute<?>> renameFunct = null;
		if (saveAsUserAttributes)
		{
			// The collision check runs on the raw names, before any prefix is added. They are
			// compared with market names that have "market." stripped, so "beta" collides with a
			// stored "market.beta".
			if (!validateNoMarketNameCollisions(attributeSet))
			{
				String message = "Attribute names collide with market attribute names, cannot continue with taskName:" + 
						getTaskName() + " (commandName:" + getName() + ").."; 
				logError(message);
				lifecycleContinue = false;
				return;
			}
			
			// The username is read once and captured by the rename function below.
			final String username = dc.getContext().getUserCredentials().getUsername();
			renameFunct = new Function<Attribute<?>, Attribute<?>>()
			{
				@Override
				public Attribute<?> apply(Attribute<?> in)
				{
					// The attribute is renamed in place, so the objects still held in the
					// context's list carry the new name as well.
					in.setName(username + "." + in.getName());
					return in;
				}
			};
			
		} else
		{
			renameFunct = new Function<Attribute<?>, Attribute<?>>()
			{
				@Override
				public Attribute<?> apply(Attribute<?> in)
				{
					in.setName("market." + in.getName());
					return in;
				}
			};
		}
		
		// Collections2.transform returns a lazy view. Copying it into a new set iterates it once,
		// so each rename is applied exactly once.
		Set<Attribute<?>> renamedAttribs = Sets.newHashSet(Collections2.transform(attributeSet, renameFunct));
		
		Map<LocalDate, Set<Attribute<?>>> attribMap = separateAttributesByDate(renamedAttribs);
		FlatFileTaskSummaryItem taskSummItem = getTaskSummaryItemFromContext(context);
    	// Each date gets one saveAttributeSet call, even when every attribute for that date is
    	// filtered out and the set passed is empty.
    	for (Map.Entry<LocalDate, Set<Attribute<?>>> entry : attribMap.entrySet())
    	{ 
    		//skip attributes without assets, and dont save if there is a portfolio with the same name
    		Set<Attribute<?>> attsToSave = filterAttributesToSave(entry.getValue(), taskSummItem);
    		
			String message = "Saving " + attsToSave.size() + " attributes for date:" + entry.getKey() + ".";
			logInfo(message);
			dc.saveAttributeSet(attsToSave);
    	}
		
	}
	
	/**
	 * Every attribute is recorded as imported in the task summary, by date and prefixed name,
	 * before the asset-count and portfolio checks decide whether it is saved.
	 */
	private Set<Attribute<?>> filterAttributesToSave(Set<Attribute<?>> attributes, FlatFileTaskSummaryItem taskSummItem)
	{
		Set<Attribute<?>> attsToSave = Sets.newHashSet();
		for (Attribute<?> attribute : attributes)
		{
			taskSummItem.addDataElementsImported(new Pair<LocalDate, String>(attribute.getDate(), attribute.getName()));
			if (attribute.getAssetCount() > 0 )
			{
				// The name checked here already carries its prefix; portfolioExists strips
				// everything up to the first dot before asking the data controller.
				if (portfolioExists(attribute.getName()))
				{
					String message = "Attribute " + attribute.getName() + " for date:" + attribute.getDate() +
							" will not be saved because it has an invalid name (the name is the same as that of an existing portfolio, which uses this attribute for its holdings).";
					logWarning(message);
				}  else
				{
					attsToSave.add(attribute);
				}	
			}
		}
		return attsToSave;
	}
	
	/**
	 * Check if there is an existing portfolio in the database with the same name as this attribute
	 */
	private boolean portfolioExists(String attributeName)
	{
		String portfolioName = getPortfolioName(attributeName);
		return dc.portfolioExists(portfolioName);
	}
	
	/**
	 * A missing summary item is created and stored back on the import result, so later reads of
	 * the context find the same item.
	 */
	private FlatFileTaskSummaryItem getTaskSummaryItemFromContext(ImporterCommandContext context)
	{
		FlatFileTaskSummaryItem taskSummItem = (FlatFileTaskSummaryItem) context.getImportResult().getTaskSummaryItem();
        if (taskSummItem == null)
        {
            taskSummItem = new FlatFileTaskSummaryItem();
            context.getImportResult().setTaskSummaryItem(taskSummItem);
        }
        return taskSummItem;
	}
	
	@Override
	protected void postProcess(ImporterCommandContext context)
	{
		// The list is cleared so a later command reading this key gets null instead of the already
		// saved attributes.
		context.put("ATTRIBUTES_LIST", null);
	}
	
	/**
	 * Every colliding name is logged before returning, rather than stopping at the first one. The
	 * result is false if any name collides.
	 */
	private boolean validateNoMarketNameCollisions(Set<Attribute<?>> attributesToSave)
    {
       
        boolean result = true;
        String format = "Error, cannot save user attribute %s because it conflicts with an existing market attribute of the same name. "
                + "Please choose a different name and try again.";
    
        if (attributesToSave == null || attributesToSave.isEmpty())
        {
            return result;
        }

        // Names of existing market attributes, without the market. prefix
        Set<String> marketAttributeNames = getMarketAttributeNames();
        for (Attribute<?> attribute : attributesToSave)
        {
            if (marketAttributeNames.contains(attribute.getName()))
            {
                String message = String.format(format, attribute.getName());
                logError(message);
                result = false;               
            }
        }
           
        return result;
    }
	
	private Set<String> getMarketAttributeNames()
    {
        Set<String> allAttributeNames = dc.getAttributeNames();
        Set<String> marketAttributeNames = Sets.newHashSet();
        for (String name : allAttributeNames)
        {
            // Market attribute names start with the identifier market.
            if (name.startsWith("market."))
            {
                // For example, "market.beta" becomes "beta".
                marketAttributeNames.add(name.substring("market.".length(), name.length()));
            }
        }
        return marketAttributeNames;
    }
	
	private Map<LocalDate, Set<Attribute<?>>> separateAttributesByDate(Set<Attribute<?>> attributes)
    {
        Map<LocalDate, Set<Attribute<?>>> map = Maps.newHashMap();
        for (Attribute<?> attrib : attributes)
        {
            LocalDate date = attrib.getDate();
            Set<Attribute<?>> attribsForDate = map.get(date);
            if (attribsForDate == null)
            {
                attribsForDate = Sets.newHashSet();
                map.put(date, attribsForDate);
            }
            attribsForDate.add(attrib);
        }
        return map;
    }
	
	private String getPortfolioName(String attributeName)
	{
		if (attributeName.contains("."))
		{
			// Only the text after the first dot is kept, so "jdoe.growth" gives "growth" and
			// "a.b.c" gives "b.c".
			return attributeName.substring(attributeName.indexOf(".") + 1, attributeName.length());
		}
		
		return attributeName;
	}
	
    /**
     * Each of these helpers writes to the log4j logger at its level and also broadcasts a matching
     * general event to listeners.
     */
    private void logWarning(String message)
    {
        LOG.warn(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
    }
    
    private void logInfo(String message)
    {
        LOG.info(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
    }

    private void logError(String message)
    {
        LOG.error(message);
        eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
    }
}
