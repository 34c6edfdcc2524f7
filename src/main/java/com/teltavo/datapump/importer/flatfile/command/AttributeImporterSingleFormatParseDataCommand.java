/*
 * Parses a flat file holding one attribute and places it, as a single-element list under
 * "ATTRIBUTES_LIST", into the context for the save step. validateAbstract requires a data name and
 * unit type and derives the date from the file name or the date parameter. preProcess stops when
 * no date was found and builds the parsed file with the configured delimiter. process creates the
 * attribute, fills it row by row, divides number-unit values by 100 when required, and publishes
 * it. Rows are Barra-style when the first row starts with "!" (asset ID, unused column, value),
 * otherwise asset ID, value and an optional currency ID; bad rows are warned about and skipped,
 * and a file summary records the rejected count.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ParsedFileParameters;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class AttributeImporterSingleFormatParseDataCommand extends AbstractAttributeImporterParseDataCommand
{
    /**
     * Logger.
     */
    private static final Logger LOG = Logger.getLogger(AttributeImporterSingleFormatParseDataCommand.class);
 	/**
 	 * Set in validateAbstract and checked in preProcess. createAttributeFromParams works out its
 	 * own local date rather than reading this field.
 	 */
 	private LocalDate date;
 	private final AttributeImporterSingleFormatParameters params;
 	/**
 	 * Only ever switched to true, and only from row 0, so once a file is seen as Barra-style every
 	 * later row of this instance is read that way.
 	 */
 	private boolean barraPorFileType;
	
	public AttributeImporterSingleFormatParseDataCommand(String taskName, IDataController dc, IAssetResolver assetResolver, 
			CurrencyResolver currencyResolver, AttributeImporterSingleFormatParameters params, ImportType importType)
	{
		super("AttributeImporterSingleFormatParseData-" + System.nanoTime(), taskName, dc, params, importType, assetResolver, currencyResolver);
		this.params = params;
	}
	
	@Override
	public String getPurposeMessage()
    {
        return "Single format attribute import parser for file:" + params.getFilePath() + ".";
    }
	
	@Override
	protected void validateAbstract(ICommandContext<Void> context)
	{
		super.validateAbstract(context);
		// The extra checks run only if the inherited validation passed.
		if (lifecycleContinue)
        {
			if ((params.getDataName() == null) || (params.getDataName().equals("")))
			{
				eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, "Name is not set and is a required parameter."));
				lifecycleContinue = false;
			}
			// A null or empty unit type name fails validation, since UnitType.fromName needs it
			// later.
			if ((params.getUnitType() == null) || (params.getUnitType().equals("")))
			{
				eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, "Unit type name is not set and is a required parameter."));
				lifecycleContinue = false;
			}
			
			// The file name wins over the date parameter. If parsing throws, only a warning is
			// broadcast and the lifecycle flag is left alone. The date then keeps its earlier
			// value, null on a first run, so preProcess stops the command.
			try
	        {
	        	date = ImporterUtil.parseDateFromFilename(params.getFilePath());
	        	if (date == null)
	        	{
	        		date = params.getDate();
	        	}
	        	
	        	if (date == null) { 
	        		eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, "Unable to determine date for import while processing file:" + params.getFilePath() + 
	        			" (must be either present on end of file name, or passed in as a parameter)."));
	        		lifecycleContinue = false;
	        	}
	        } catch (IllegalArgumentException e)
	        {
	        	LOG.error(e.getMessage());
	        	eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, e.getMessage()));
	        }
        }
	}
	
	@Override
    protected void preProcess(ImporterCommandContext context)
    {      
		super.preProcess(context);
		//if date could not be determined via the file name or via import parameter, dont continue
    	if (date == null)
    	{
    		lifecycleContinue = false;
    	}
    	
        // The parsed file is built only when none is set yet, so an already loaded file is reused.
        // It is built even when the date check above has already stopped the lifecycle.
        if (getPf() == null)
        {
        	//initialize parsed file
            ParsedFileParameters pfParams = new ParsedFileParameters();
            // Only the column delimiter is configured; other parsed-file settings keep their
            // ParsedFileParameters defaults.
            pfParams.setSep(params.getColumnDelimiter());
        	setPf(FlatFileParseDataUtil.initParsedFile(params.getFilePath(), pfParams, eventHandler, eventFactory));
            
            if (getPf() == null)
            {
                String message =  "Unable to create ParsedFile from file:" + params.getFilePath() + ", for import task:" + 
                        getTaskName() + " (commandName:" + getName() + ").";
                LOG.error(message);
                eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                lifecycleContinue = false;
            }            
        }
    }
	
	@Override
	protected void process(ImporterCommandContext context)
	{
		super.process(context);
			
		String message = null;
		// A null here means no date could be found or the market-data date shift returned null.
		// The message below reports it as a missing default risk model.
		Attribute<?> attrib = createAttributeFromParams();
		if (attrib != null)
		{
			populateAttributeData(attrib);
			
			//divide by 100 if specified
			if (UnitType.NUMBER.equals(attrib.getUnitType()))
			{
				// Only NUMBER-unit attributes go through the divide-by-100 step; currency-valued
				// and other units are left as parsed.
				FlatFileParseDataUtil.divideBy100(attrib, eventHandler, eventFactory, params, FlatFileParseDataUtil.REQUIRED_DIVIDE_BY_100_TAGS, true);
			}
			
			List<Attribute<?>> attributes = Lists.newArrayList();
			attributes.add(attrib);
			checkEmptyAttributes(context, attributes);
			// Read under this key by the save command, which then clears it.
			context.put("ATTRIBUTES_LIST", attributes);
		} else { 
			message = "Unable to import " + params.getDataName() + ". No default risk model " + 
					params.getDefaultRiskModelName() + " exists in the database within the last 8 days prior to " + date + ".";
			LOG.error(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
			lifecycleContinue = false;
		}
	}
	
	/**
	 * Always returns true. Problems are reported per row through events, and the summary item is
	 * added to the inherited result.
	 */
	private boolean populateAttributeData(Attribute<?> attrib)
    {
        int numDataRows = getPf().getNumDataRows(); 
        // Starts at the raw row count and is reduced only for skipped Barra header rows. Every
        // other skipped row therefore counts as rejected in the figure computed after the loop.
        int totalNumberOfAssetRows = numDataRows;
        
        //notify that asset resolution is skipped
        if (params.isSkipAssetResolution())
        {
        	String message = "Asset resolution skipped, leftmost column will be used as primary symbol " +
        			"(and detailed asset resolution records will not be present in reports).";
        	LOG.info(message);
        	eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        }
        
        //if we are skipping currency resolution, use the rightmost optional column as currency ID (if it is present)
        if (params.isSkipCurrencyResolution())
        {	
        	String message = "Currency resolution skipped, rightmost optional (third) column will be used as currency ID if present.";
        	LOG.warn(message);
        	eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
        }
        
        //reset counters, since they are static
        FlatFileParseDataUtil.numberOfDuplicateAssets = 0;
        FlatFileParseDataUtil.numberOfAssetsWithEmptyValues = 0;
        
        //establish the default CurrencyValue currency if the parameter is set
        Currency defaultCurrencyValueCurrency = null;
        // When currency resolution is skipped, the default code is wrapped in a new Currency
        // without a lookup; otherwise the resolver supplies it.
        if ((params.getDefaultCurrencyCode() != null) && (!params.getDefaultCurrencyCode().isEmpty()))
        {
        	if (params.isSkipCurrencyResolution())
        	{
        		defaultCurrencyValueCurrency = new Currency(params.getDefaultCurrencyCode(), null);
        	} else 
        	{
        		defaultCurrencyValueCurrency = currencyResolver.getCurrencyFor(params.getDefaultCurrencyCode());
        	}
        }
        
        for (int i = 0; i < numDataRows; i++)
        {
            String[] rowData = getPf().getDataRow(i);
            String assetId = null;
            String value = null;
            String currencyId = null;
            
            // Null or empty rows are skipped silently but stay in the total, so they end up in the
            // rejected count.
            if (rowData != null && rowData.length > 0)
            {
            	//if we are parsing for barra style files, we will go through the if block and determine the barra por file format
        		//once we have determined it, this if block wont execute for all (if (i==0) is a quick test)
        		if (i == 0 && rowData[0].startsWith("!"))
        		{
        			//if the first line starts with !, it is likely a BarraPOR file
        			barraPorFileType = true;
        		}
        		       		
        		if (barraPorFileType)
        		{
        			//row is a barra por style header row (starts with !)
					if (rowData[0].startsWith("!"))
					{
						String message = "Skipping Barra POR style header row " + getPf().getDataRowOriginalLineNumber(i) + " (based on presence of ! in first position).";
						LOG.debug(message);
						totalNumberOfAssetRows--;
						continue;
					}
					
					//barra files are always formatted as 3 columns: Barra ID, not used, value
					if (rowData.length != 3) {
						String message = "Attribute import data row " + getPf().getDataRowOriginalLineNumber(i) + " in file:" + getPf().getFilename() + 
								" for Barra format is invalid, length is not 3, this row will be skipped.";
		                LOG.warn(message);
		                eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
		                continue;
					}
					
					// The middle Barra column is ignored and no currency ID is read.
					// Currency-valued units therefore depend on the default currency parameter.
					assetId = rowData[0];
					value = rowData[2];
        		} else
        		{
        			//Normal import file
        			//col 0 symbol
        			//col 1 value
        			//col 2 (optional) currency id
        			if (rowData.length == 2)
	                {   
	                    assetId = rowData[0];
	                    value = rowData[1];
	                } else if (rowData.length == 3)
	                {
	                	assetId = rowData[0];
	                    value = rowData[1];
	                    currencyId = rowData[2];
	                } else {
	                	String message = "Attribute import data row " + getPf().getDataRowOriginalLineNumber(i) + " in file:" + getPf().getFilename() + 
    							" is invalid, length is not 2 or 3 (asset ID, value, [currency ID]), this row will be skipped.";
	                    LOG.warn(message);
	                    eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	                    continue;
	                }
        		}
	            
	            if (!StringUtils.isEmpty(assetId)) 
	            {
	            	Currency currency = null;
			        // A currency is established only for currency-value unit types; other units
			        // pass a null currency into population.
			        if (UnitType.CURRENCY_VALUE_UNITS.contains(attrib.getUnitType()))
			        {
			        	currency = establishCurrency(currencyId, defaultCurrencyValueCurrency, attrib.getUnitType(), getPf().getDataRowOriginalLineNumber(i));
			        	if(currency == null) 
			        	{
			        		String message = "Attribute import data row " + getPf().getDataRowOriginalLineNumber(i) + " in file:" + getPf().getFilename() + 
			        				" does not have a currency ID," +
			        				" and default CurrencyValue currency ID parameter is not set." +
			        				" This row will be skipped (it cannot be processed using a currency/price unit type).";
			        		    LOG.warn(message);
			        			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
			        			// The row is skipped without resolving its asset, so it counts as
			        			// rejected.
			        			continue;
			        	}
			        }
	            	
	            	int rowOriginalLineNumber = getPf().getDataRowOriginalLineNumber(i);
			        // Only accepted matches populate a value. Unaccepted matches fall through
			        // silently and count as rejected.
			        AssetDetailItem assetDetailItem = resolveAsset(assetId, attrib, rowOriginalLineNumber);
			        
			        Asset asset = assetDetailItem.getMatchedAsset();
			        if (AssetDetailItem.MatchStatus.isAccepted(assetDetailItem.getMatchStatus()))
		            {
	                    LOG.debug("Populating attribute " + attrib.getName() + " asset:" + asset.getSymbol() + " value:" + value);
	                    // The aggregate flag is passed through from the parameters.
	                    FlatFileParseDataUtil.populateTypedAttributeValue(attrib, asset, value, currency, false, 
	                    		params.isAggregateDuplicateAssets(), getPf().getFilename(), getPf().getDataRowOriginalLineNumber(i), eventHandler, eventFactory);
		            } 
		            
	            } else
	            {
	            	String message = "Attribute import data row " + getPf().getDataRowOriginalLineNumber(i) + " in file:" + getPf().getFilename() + 
							" appears invalid, asset ID is empty, this row will be skipped.";
	                LOG.warn(message);
	                eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	            }
	          
            }
        } //datarow loop 
        
	    
        // Example: 10 data rows, one of them a Barra header, give a total of 9. If the attribute
        // ends with 6 values, 1 duplicate and 1 empty value, then 9 - 6 - 1 - 1 = 1 row is
        // rejected.
        int assetsRejected = totalNumberOfAssetRows - attrib.size() - FlatFileParseDataUtil.numberOfDuplicateAssets - FlatFileParseDataUtil.numberOfAssetsWithEmptyValues; 
        result.addFileSummaryItem(FlatFileParseDataUtil.createSummaryItem(attrib, params.getFilePath(), assetsRejected));
            
        return true;
    }
	
	/**
	 * A blank ID falls back to the default currency. With resolution skipped, the ID is wrapped in
	 * a new Currency as is; otherwise the resolver is asked, and a failed lookup falls back to the
	 * default with a warning. The result is null only when nothing was found and no default is
	 * set, in which case the caller skips the row.
	 */
	private Currency establishCurrency(String currencyId, Currency defaultCurrencyValueCurrency, UnitType unitType, int lineNumber)
	{
		Currency currency = null;
		if ((currencyId == null) || (currencyId.isEmpty()))
    	{
    		currency = defaultCurrencyValueCurrency;
    	} else
    	{
    		if (params.isSkipCurrencyResolution())
    		{
    			currency = new Currency(currencyId, null);
    		} else 
    		{
    			currency = currencyResolver.getCurrencyFor(currencyId);
    			// With no default, an unresolved ID produces no warning here; the caller reports
    			// the row instead.
    			if((currency == null) && (defaultCurrencyValueCurrency != null))
    			{
    				//broadcast that this currency id is invalid, but that we used the default
    				String message = "Attribute import data row " + lineNumber + " in file:" + getPf().getFilename() + 
            				" currency ID value present but cannot be resolved (" + currencyId + ")."
            						+ " Default CurrencyValue currency ID (" + defaultCurrencyValueCurrency.getID() + ") will be used as a default instead.";
    				LOG.warn(message);
        			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
    			} 
    		}	 
    	}
		
		//fall back to the default currency if none could be established
    	if ((currency == null) && ((defaultCurrencyValueCurrency != null)))
    	{
    		currency = defaultCurrencyValueCurrency;
    	}
		
		return currency;
	}

	/**
	 * The date is worked out by the same rule as in validateAbstract. When a default risk model is
	 * named, the date is then shifted through checkForMarketDataDateShift, and a null shift result
	 * makes this method return null.
	 */
	private Attribute<?> createAttributeFromParams()
	{
		UnitType unitType = UnitType.fromName(params.getUnitType());
		// The value class for the attribute is derived from the unit type.
		Class<?> clazz = ImporterUtil.determineClazz(unitType);
		LocalDate date = ImporterUtil.parseDateFromFilename(params.getFilePath());
		if (date == null)
		{
			date = params.getDate();
		}
		
		if (date == null) 
		{ 
			String message = "Error, cannot determine date from file name or parameter while processing file " + params.getFilePath() + ".";
			LOG.error(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
			return null;
		}
		
		//shift the date to one with market data for the default risk model, if any
		if (params.getDefaultRiskModelName() != null)
		{
			date = ImporterUtil.checkForMarketDataDateShift(date, dc, params.getDefaultRiskModelName(), params.getDataName(), eventHandler, eventFactory);
		}
		
		if (date != null)
		{
			// The attribute is created with the unprefixed data name; the save command adds the
			// user or "market." prefix later.
			Attribute<?> attrib = Attribute.getInstance(params.getDataName(), params.getDataDescription(), date, unitType, clazz);
			
			if (params.getTagNames() != null)
	        {
	            // Tags are parsed from the tag string with the configured separator, and only when
	            // tag names are set.
	            Set<Tag> tags = ImporterUtil.parseDelimtedTagString(params.getTagNames(), params.getTagSeparator());
	            attrib.setTags(tags);
	        }
			
	        return attrib;
		} else
		{
			return null;
		}
		
	}

}
