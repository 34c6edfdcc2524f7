/*
 * Imports one attribute across several dates from a delimited flat file, where column 0 holds
 * asset IDs and each later header cell holds a date. The lifecycle runs in order: validateAbstract
 * checks the required parameters, preProcess opens the parsed file, and process builds one
 * attribute per parseable header date. process then fills each attribute from its own column and
 * stores the non-empty list in the context under ATTRIBUTES_LIST. The header-parsing step and the
 * fill loop share the attributeColumns list, which maps each attribute to its source column.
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
import com.teltavo.utils.ParserException;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This command provides parsing of a file in the following format:      <ul>
 *  <li> Asset ID column (text)   <li>  Attribute column 1 * (numerical) <li>  Attribute column 2 * (numerical)  <ul>         
 * 
 **/
public class AttributeImporterMultiDateFormatParseDataCommand extends AbstractAttributeImporterParseDataCommand {

	private static final Logger LOG = Logger.getLogger(AttributeImporterMultiDateFormatParseDataCommand.class);
	/**
	 * Header cells are parsed against this pattern; a cell that does not match is skipped with a
	 * warning instead of failing the import.
	 */
	private static final String DT_FORMAT_PATTERN = "MM/dd/YYYY";	
	private static final DateTimeFormatter DT_FORMATTER = DateTimeFormat.forPattern(DT_FORMAT_PATTERN);
	/**
	 * Holds the same object passed to the superclass, kept here so this class can use its typed
	 * getters.
	 */
	private final AttributeImporterSingleFormatParameters params;
	/**
	 * Runs parallel to the list returned by createAttributesFromParamsAndHeaderRow: entry k is the
	 * file column for attribute k. It is cleared and rebuilt on every call, so it is only valid
	 * after that method runs.
	 */
	private final List<Integer> attributeColumns = Lists.newArrayList();
	

	public AttributeImporterMultiDateFormatParseDataCommand( String taskName, IDataController dc, IAssetResolver assetResolver,
															 CurrencyResolver currencyResolver,
			  										         AttributeImporterSingleFormatParameters params, ImportType importType) 
	{
		// Appending System.nanoTime() tells instances apart in command names and log messages.
		super("AttributeImporterMultiDateFormatParseDataCommand-"+System.nanoTime(), taskName, dc, params, importType, assetResolver, currencyResolver);
		this.params = params;		
	}

	@Override
	public String getPurposeMessage() {
		return "Single attribute multiple dates import parser for file:"+params.getFilePath()+".";
	}

	@Override
	protected void validateAbstract( ICommandContext<Void> context ) {
		super.validateAbstract(context);
		// Checks only run if the superclass validation passed. Both checks always run, so a caller
		// can receive two warnings in one pass.
		if (lifecycleContinue) {
			if (params.getUnitType()==null || params.getUnitType().equals("")) {
				eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, "Unit type name is not set and is a required parameter."));
				lifecycleContinue = false;
			}
			if (params.getDataName()==null || params.getDataName().equals("")) {
				eventHandler.broadcastEvent(eventFactory.getValidationWarningEvent(null, "Name is not set and is a required parameter."));
				lifecycleContinue = false;
			}
		}
	}
	
	@Override
	protected void preProcess(ImporterCommandContext context) {
		super.preProcess(context);		
		// The parsed file is built only when none is set yet, so a file set earlier is reused as
		// is. The configured column delimiter becomes its separator.
		if (getPf() == null) {
			ParsedFileParameters pfParams = new ParsedFileParameters();
			pfParams.setSep(params.getColumnDelimiter());
			setPf(FlatFileParseDataUtil.initParsedFile(params.getFilePath(), pfParams, eventHandler, eventFactory));
			if (getPf() == null) {
				String message = "Unable to create ParsedFile from file:"+params.getFilePath()+", for import task:"+getTaskName()+
										" (commandName:"+getName()+").";
				LOG.error(message);
				eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
				// Stopping the lifecycle here keeps process from running against a null parsed
				// file.
				lifecycleContinue = false;			
			}
		}
	}

	
	@Override
	protected void process(ImporterCommandContext context) {
		super.process(context);
		List<Attribute<?>> attributes = createAttributesFromParamsAndHeaderRow();
		// Column 0 holds asset IDs, so each attribute reads the header column its date was taken
		// from.
		int count = 0;
		for (Attribute<?> attrib : attributes) {
			// The count index works because attributes and attributeColumns are built in step,
			// each added only when its attribute is not null.
			populateAttributeData(attrib, attributeColumns.get(count));
			// Divide by 100 (i.e. convert from pct to fraction) attributes of unit type NUMBER, if required.
			if(UnitType.NUMBER.equals(attrib.getUnitType())){
				@SuppressWarnings("unchecked")
				Attribute<Number> numberAttribute = (Attribute<Number>) attrib;
        		FlatFileParseDataUtil.divideBy100(numberAttribute, eventHandler, eventFactory, params, 
							  FlatFileParseDataUtil.REQUIRED_DIVIDE_BY_100_TAGS, true);
			}
			count++;
		}
		boolean emptyAttributes = checkEmptyAttributes(context, attributes);
		// The list is published only when checkEmptyAttributes returns false, so later steps find
		// no ATTRIBUTES_LIST key otherwise.
		if (!emptyAttributes) {
			context.put("ATTRIBUTES_LIST", attributes);
		}
	}

	
	/**
	 * Fills one attribute from one data column, keyed by the asset IDs in column 0, and records a
	 * file summary item whatever happens. It returns true on every path.
	 */
	private boolean populateAttributeData(Attribute<?> attrib, int attribColumnPosition) {		
		if (params.isSkipAssetResolution()) {
			String message = "Asset resolution skipped, leftmost column will be used as primary symbol (and detailed asset resolution records will not be present in reports).";
			LOG.info(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));			
		}
		if (params.isSkipCurrencyResolution()) {
			String message = "Currency resolution skipped, defaultCurrencyCode will be used directly (and will create "+
								"Currency if new).";
			LOG.warn(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));			
		}
		// The default currency is resolved once per attribute, before the row loop. With
		// resolution skipped, a Currency is built straight from the code with a null second
		// argument. It stays null when no code is set.
		Currency defaultCurrencyValueCurrency = null; 
		if (params.getDefaultCurrencyCode() != null && !params.getDefaultCurrencyCode().isEmpty()) {
			if (params.isSkipCurrencyResolution()) {
				defaultCurrencyValueCurrency = new Currency(params.getDefaultCurrencyCode(), null);
			} else {
				defaultCurrencyValueCurrency = currencyResolver.getCurrencyFor(params.getDefaultCurrencyCode());
			}
		}
		
		LOG.debug("populating attribute: " + attrib.getName() + " " + attrib.getDate() + " for column: " + attribColumnPosition);
		int assetsRejected = 0;
		try {
			String[] assetIds = getPf().getDataColumn(0) ;
			String[] values = getPf().getDataColumn(attribColumnPosition);
			
			// These static counters are shared with FlatFileParseDataUtil and are updated as rows
			// are populated. They are reset here so the rejection count below reflects only this
			// column.
			FlatFileParseDataUtil.numberOfDuplicateAssets = 0;
			FlatFileParseDataUtil.numberOfAssetsWithEmptyValues = 0;
			// Index 0 of each column is the header row of dates, so data starts at 1.
			for(int i = 1; i < assetIds.length; i++){
				String assetId = assetIds[i];				
				String value = null;
				int rowOriginalLineNumber = getPf().getRowOriginalLineNumber(i);
				// A short value column leaves value null for trailing rows instead of overrunning
				// the array.
				if (i < values.length) {
					value = values[i];
				}
				LOG.debug("   assetId: " + assetId + " value:" + value);
				if (!StringUtils.isEmpty(assetId)) {					
					AssetDetailItem assetDetailItem = resolveAsset(assetId, attrib, rowOriginalLineNumber);				
					Asset asset = assetDetailItem.getMatchedAsset();
					// Rows whose asset fails to resolve, or has no symbol, are not populated. They
					// lower attrib.size() and so count as rejected below.
					if (asset != null && asset.getSymbol() != null) {
						LOG.debug("Populating attribute "+attrib.getName()+" asset:"+asset.getSymbol()+" value:"+value);
						FlatFileParseDataUtil.populateTypedAttributeValue(attrib, asset, value, defaultCurrencyValueCurrency, true, 
																		  params.isAggregateDuplicateAssets(), getPf().getFilename(), 
																		  getPf().getDataRowOriginalLineNumber(i), eventHandler, eventFactory);
					}
				} else {
					// Asset is empty
					AssetDetailItem assetDetailItem = new AssetDetailItem(attrib.getName(), attrib.getDate(), 
    			   		  getPf().getFilename(), getPf().getRowOriginalLineNumber(i).intValue(), assetId, 
    			   		  params.getAssetResolutionCountryCode(), AssetDetailItem.MatchStatus.Rejected, 
    			   		  "No Match Found", attrib.getDate(), null);
					result.addAssetDetailItem(assetDetailItem);
					String message = "Attribute import data row "+getPf().getDataRowOriginalLineNumber(i)+" in file:"+
											getPf().getFilename()+" appears invalid, asset ID is empty, this row will be skipped.";
					LOG.warn(message);
					eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
				}
			}
			// Rejections are data rows minus populated, duplicate and empty-value rows. For
			// example, a column of 10 entries (a header plus 9 rows) with 6 populated, 1 duplicate
			// and 1 empty value gives 9-6-1-1 = 1 rejected.
			assetsRejected = assetIds.length-1-attrib.size()-FlatFileParseDataUtil.numberOfDuplicateAssets-
																		FlatFileParseDataUtil.numberOfAssetsWithEmptyValues;						
		} catch (ParserException e) {
			// On a parse failure assetsRejected stays 0, yet a summary item is still added after
			// the catch.
			String message = "Attribute import data column "+attribColumnPosition+" in file:"+getPf().getFilename()+" appears invalid, parsing exception occurred, this column will be skipped.";
			LOG.warn(message);
			eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
		}
		result.addFileSummaryItem(FlatFileParseDataUtil.createSummaryItem(attrib, params.getFilePath(), assetsRejected));
		return true;
	}

	
	/**
	 * Creates a {@code List} of attributes based on an initial header row.  If an attribute cannot be
	 * created from a header cell, it will be ignored.
	 * 
	 * @return Returns a list of attributes that are created from the header row.
	 */
	private List<Attribute<?>> createAttributesFromParamsAndHeaderRow() {
		List<Attribute<?>> attributes     = Lists.newArrayList();
		// Data row 0 is the header; its first cell sits over the asset ID column and is dropped by
		// the subarray.
		String[] firstDataRow = getPf().getDataRow(0);
		String[] dateStrings   = (String[]) ArrayUtils.subarray(firstDataRow, 1, firstDataRow.length);
		List<LocalDate> dates = Lists.newArrayListWithCapacity(dateStrings.length);
		List<Integer> dateColumns = Lists.newArrayListWithCapacity(dateStrings.length);
		attributeColumns.clear();
		// column is incremented before parsing, so the first date cell maps to file column 1,
		// matching its position in the full row. For a header of ID, a valid date, an unparseable
		// cell and a valid date, dates gets two entries and dateColumns becomes [1, 3].
		int column = 0;
		for(String s : dateStrings){
			column++;
			try {
				DateTime dateTime = DT_FORMATTER.parseDateTime(s);
				dates.add(dateTime.toLocalDate());
				dateColumns.add(column);
			} catch (IllegalArgumentException e){
				String msg    = new StringBuilder()
									.append("Failed to parse date \"")
									.append(s)
									.append("\" (expected format is ")
									.append(DT_FORMAT_PATTERN)
									.append(").  This date will be skipped.")
									.toString();
				LOG.warn(msg);
				eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, msg));
			}
		}
		// Dates and dateColumns are parallel, so index i keeps each date paired with its column
		// while attributes that fail to build are dropped.
		for(int i = 0; i < dates.size(); i++){
			LocalDate date = dates.get(i);
	    	Attribute<?> attrib = createAttributeForDate(date);
	    	if(attrib != null) {
	    		attributes.add(attrib);
	    		attributeColumns.add(dateColumns.get(i));
	    	} else {
	    		String message = "Converting template attribute to correct date failed for date:"+date+", this date will be skipped.";
	    		LOG.warn(message);
	    		eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
	    	}
		}
		return attributes;
	}
	

	/**
	 * Builds an empty attribute for one date from the import parameters. The attribute class is
	 * derived from the unit type.
	 */
	private Attribute<?> createAttributeForDate(LocalDate date) {		
    	LocalDate attribDate = date;
    	UnitType unitType = UnitType.fromName(params.getUnitType());
		// TODO: Check that there are no 'better' ways to determine the attribute class from unit type
		Class<?> clazz = ImporterUtil.determineClazz(unitType);
		// The date is passed to the market-data date-shift check only when a default risk model is
		// named; otherwise the header date is used unchanged.
		if (params.getDefaultRiskModelName() != null) {
			attribDate = ImporterUtil.checkForMarketDataDateShift(date, dc, params.getDefaultRiskModelName(), params.getDataName(), eventHandler, eventFactory);
		}
	    Attribute<?> attrib = Attribute.getInstance(params.getDataName(),
	    										 params.getDataDescription(), 
	    										 attribDate,
	    										 unitType,
	    										 clazz);
	    // Tags are parsed from the delimited tag string only when tag names are set; otherwise the
	    // attribute's tags are left as created.
	    if (params.getTagNames() != null) {
	    	Set<Tag> tags = ImporterUtil.parseDelimtedTagString(params.getTagNames(), params.getTagSeparator());
	    	attrib.setTags(tags);
	    }
	    return attrib;
	 }	
}
