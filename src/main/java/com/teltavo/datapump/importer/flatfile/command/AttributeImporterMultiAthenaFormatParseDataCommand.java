/*
 * Turns a delimited flat file into attributes and their per-asset values for the import context.
 * The header block sits above a blank line and is keyed by each row's first field: an unnamed row
 * of tag types, plus NAME, UNIT and optional DESC and DATE rows. The data rows hold an asset
 * identifier followed by one value per attribute column. preProcess builds the parsed file, and
 * process validates the header, builds one attribute per column, then fills values per resolved
 * asset. Any failure is reported through logError and stops the lifecycle by clearing
 * lifecycleContinue.
 */
package com.teltavo.datapump.importer.flatfile.command;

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
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Parses a multi-attribute import file into Attributes and AttributeValues.
 * This format is a customized Athena format.
 * <br/><br/>
 * <b>Input:</b><br/>
 * <ul>
 *  <li>filename - path to file</li>
 * </ul>
 * <b>Output:</b><br/>
 * <ul>
 *   <li>"ATTRIBUTES_LIST" - List with the attributes</li>
 * </ul>
 * <br/>
 */
public class AttributeImporterMultiAthenaFormatParseDataCommand extends AbstractAttributeImporterParseDataCommand {
    private static final Logger LOG = Logger.getLogger(AttributeImporterMultiAthenaFormatParseDataCommand.class);
    
    private static final String NAME = "NAME";
    private static final String DESC = "DESC";
    private static final String DATE = "DATE";
    private static final String UNIT = "UNIT";
    private static final String DEFAULT_MISSING_VALUES = "DEFAULT MISSING VALUES";

    /**
     * Header row keys accepted, compared after upper-casing; the empty string stands for the
     * unnamed first header row that carries the tag types.
     */
    private static final List<String> ALLOWED_HEADER_NAMES = Lists.newArrayList(
    	NAME, DESC, DATE, UNIT, DEFAULT_MISSING_VALUES, "DEFAULT", "" );
    /**
     * Keywords recognised in the tag-type row (GROUP, MAP) and the UNIT row (PERCENT) that are
     * rewritten into standard tags and units while parsing headers.
     */
    private static final String PERCENT = "PERCENT";
    private static final String GROUP = "GROUP";
    private static final String MAP = "MAP";

    /**
     * Held here as well as passed to the superclass, so this class can read format-specific
     * settings such as delimiter, tag separator and date format.
     */
    private final AttributeImporterBaseParameters params;
    /**
     * Built once from the filename date format and reused to parse every value in the DATE header
     * row.
     */
    private final DateTimeFormatter dtFormatter;

    public AttributeImporterMultiAthenaFormatParseDataCommand( String taskName, IDataController dc, 
            IAssetResolver assetResolver, CurrencyResolver currencyResolver,
            AttributeImporterBaseParameters params, ImportType importType ) {
    	// The command name gets a System.nanoTime suffix so it varies between instances created
    	// for the same task.
    	super( "AttributeImporterAthenaFormatParseData-"+System.nanoTime(), taskName, dc, params, importType, 
    			assetResolver, currencyResolver );
        this.params = params;
        dtFormatter = DateTimeFormat.forPattern( this.params.getFilenameDateFormat() );
    }

    @Override
    public String getPurposeMessage() {
        return "Athena format multi attribute import parser for file:" + this.params.getFilePath() + ".";
    }	    
    
    @Override
    protected void preProcess( ImporterCommandContext context ) {
    	// Superclass set-up runs first, so a parsed file it supplies is kept and the file path is
    	// only used as a fallback.
    	super.preProcess(context);
    	
    	// default is to try and ParsedFile can be instantiated from FilePath param
    	if ( this.getPf() == null ) {
    	    // Parsing from the FilePath parameter is the only remaining source; a null result
    	    // means processing cannot go on.
    	    initializeFile();
    	    // no other choice except to error in this case
    	    if ( this.getPf() == null ) {
    	        String message = "Unable to create ParsedFile from file:"+this.params.getFilePath()+", for import task:"+
    	            this.getTaskName()+" (commandName:"+getName()+").";
    	        logError( message );
    	    	this.lifecycleContinue = false;
    	    }
    	}
    }
    
    /**
     * Configures the parser for this layout and stores the parsed file through setPf, where every
     * later getPf call reads it.
     */
    protected void initializeFile() {
        ParsedFileParameters pfParams = new ParsedFileParameters();
        pfParams.setSep( this.params.getColumnDelimiter() );
        // A blank line ends the header block, and each header row is then looked up by its first
        // field (NAME, UNIT, DESC, DATE or empty).
        pfParams.setHeaderSeparatedByBlankLine( true );
        pfParams.setUseFirstFieldInHeaderAsRecordType( true );
        setPf( FlatFileParseDataUtil.initParsedFile( this.params.getFilePath(), pfParams, eventHandler, eventFactory ) );
    }

    @Override
    protected void process( ImporterCommandContext context ) {
        super.process( context );
        
        // now begin the actual parsing process
        List<Attribute<?>> attributes = parseHeadersIntoAttributes();
        // parseHeadersIntoAttributes returns an empty list when header validation fails, and
        // areValidParsedAttributes accepts an empty list, so that case reaches the isEmpty branch
        // below.
        String message = null;
        if ( !areValidParsedAttributes( attributes ) ) {
        	message = "Unable to validate attributes created from header in file:"+this.params.getFilePath()+
        	". Make sure you are using the correct file type format, for import task:"+
        		this.getTaskName()+" (commandName:"+ this.getName()+").";
        	logError( message );
        	this.lifecycleContinue = false;
        	return;
        }
        try {
        	if ( attributes.isEmpty() ) {
	        	message = "Unable to create attributes from file:"+this.params.getFilePath()+
	        		". Make sure you are using the correct file type format, for import task:"+
	        		this.getTaskName()+" (commandName:"+ this.getName()+").";
	        	logError( message );
	        	this.lifecycleContinue = false;
        	} else if ( populateAttributeData( attributes ) ) {
	        	// Only when checkEmptyAttributes reports data is the list published under
	        	// ATTRIBUTES_LIST for later commands; otherwise the context is left without it.
	        	boolean isEmpty = checkEmptyAttributes( context, attributes );
	        	if ( !isEmpty ) {
	        		context.put( "ATTRIBUTES_LIST", attributes );
	        	}
        	} else {
	        	message = "Unable to populate attribute data when parsing file "+this.getPf().getFilename()+
	        		". Make sure you are using the correct file type format, for import task:"+
	        		this.getTaskName()+" (commandName:"+ this.getName()+"). ";
	        	logError( message );
	        	this.lifecycleContinue = false;
        	}
        } catch ( ParserException e ) {
        	// Only ParserException is handled here; the IllegalStateException raised when no date
        	// can be found leaves this method uncaught.
        	LOG.error( e );
        	this.eventHandler.broadcastEvent(
        	        eventFactory.getGeneralErrorEvent( null, "Error parsing file "+this.params.getFilePath()+" "+e.getMessage()+"." ) );
        	this.lifecycleContinue = false;
        }
    }

    /**
     * Parses header rows to create the Attributes, and sets the UnitType, tag and name in the Attributes
     * according to the order found in the header columns as parsed by the ParsedFile.
     * @return The List of Attributes
     */
    private List<Attribute<?>> parseHeadersIntoAttributes() {
    	// Positions in this list line up with data columns: entry i belongs to data column i+1,
    	// because column 0 holds asset identifiers.
    	List<Attribute<?>> attributes = Lists.newArrayList();
    	// Validation must pass before indexing, because it guarantees NAME and UNIT exist and that
    	// every header row has the same length as the first row.
    	if ( !isValidFileData() ) {
    		return attributes;
    	}
        String[] firstRow = getPf().getColumnHeaders( "" );
        Set<String> headers = getPf().getColumnHeaderNames();
        String[] names = getColumnHeaders( headers, NAME );
        String[] units = getColumnHeaders( headers, UNIT );
        String[] descs = getColumnHeaders( headers, DESC );
        String[] dates = getColumnHeaders( headers, DATE );
        logInfo( "Processing file header rows (for "+names.length+" columns) into Attribute collection." );
    	// Each skipped column still adds a null so later columns keep their positions;
    	// populateAttributeData counts nulls when matching against the data column count.
    	for ( int i = 0; i < names.length; i++ ) {
    		String name = names[i];
    		String tagTypeString = firstRow[i];
    		// Columns whose tag type is DESC or empty carry no attribute.
    		if ( tagTypeString.equalsIgnoreCase( "DESC" ) || tagTypeString.equals( "" ) ) {
    			// skip description columns and columns without a tag
    			attributes.add( null );
    			continue;
    		}
			String unitString = units[i];
    		String desc = "";
    		// GROUP is an alias for the ATTRIBUTE tag.
    		if ( tagTypeString.equalsIgnoreCase( GROUP ) ) {
    			tagTypeString = Tag.ATTRIBUTE.getName();
    		}
    		// MAP marks an asset identifier column, and its unit is forced to TEXT whatever the
    		// UNIT row says.
    		if ( tagTypeString != null && tagTypeString.equalsIgnoreCase( MAP ) ) {
    			tagTypeString = Tag.ASSET_IDENTIFIER.getName();
    			unitString = UnitType.TEXT.getName();
    		}
    		// PERCENT is turned into a NUMBER unit plus a DISPLAY_AS_PERCENT tag, appended with
    		// the tag separator; for example tag GROUP with unit PERCENT becomes the ATTRIBUTE
    		// tag, the separator, then DISPLAY_AS_PERCENT, and the unit becomes NUMBER.
    		if ( unitString.equalsIgnoreCase( PERCENT ) ) {
    		    if ( tagTypeString != null && !tagTypeString.equals( "" ) ) {
    		        tagTypeString += this.params.getTagSeparator()+Tag.DISPLAY_AS_PERCENT.getName();
    		    } else {
    		        tagTypeString = Tag.DISPLAY_AS_PERCENT.getName();
    		    }
    			unitString = UnitType.NUMBER.getName();
    		}
    		if ( descs != null && descs[i] != null ) {
    			desc = descs[i];
    		}
            // The date is chosen in order of precedence: the column's DATE header cell, then a
            // date parsed from the file name, then the date parameter; if none yields a date the
            // import aborts.
            LocalDate date = null;
            if ( dates != null && dates[i] != null && !"".equals( dates[i] ) ) {
                date = dtFormatter.parseDateTime( dates[i] ).toLocalDate();
            }
            if ( date == null ) {
                date = ImporterUtil.parseDateFromFilename( getPf().getFilename() );
            }
            if ( date == null ) {
                date = this.params.getDate();
            }
            if ( date == null ) {          
                throw new IllegalStateException( "Error, cannot determine date from file name, or header, or parameter -- unable to continue." );
            }
            // With a default risk model configured, the chosen date may be moved by
            // checkForMarketDataDateShift for this attribute name.
            if ( this.params.getDefaultRiskModelName() != null ) {
                date = ImporterUtil.checkForMarketDataDateShift( date, dc, this.params.getDefaultRiskModelName(), name, eventHandler, eventFactory );
            }

    		logInfo( "Building attribute from header column ("+i+") name:"+name+
    		    " desc:"+desc+" unit:"+unitString+" tag:"+tagTypeString+"." );
    		// An unknown unit name yields null here; the column becomes a null placeholder with a
    		// warning rather than failing the import.
    		UnitType unitType = UnitType.fromName( unitString );
    		if ( unitType == null ) {
    		    logWarning( "Invalid unit type specified: \""+unitString+"\", column "+i+" will be skipped." );
    		    attributes.add( null );
    		    continue;
    		}
    		// The unit type decides the value class the attribute is created with.
    		Class<?> clazz = ImporterUtil.determineClazz( unitType );
    		@SuppressWarnings("unchecked")
			Attribute<?> attrib = Attribute.getInstance( name, desc, date, unitType, clazz );
    		// The tag string may hold several tags joined by the tag separator, as built in the
    		// PERCENT case above.
    		Set<Tag> tags = ImporterUtil.parseDelimtedTagString( tagTypeString, this.params.getTagSeparator() );
    		attrib.setTags( tags );
    		attributes.add( attrib );
    	}
    	// The count includes null placeholders, so it can be larger than the number of real
    	// attributes.
    	String message = "Created "+attributes.size()+" attributes from header rows.";
    	this.eventHandler.broadcastEvent( eventFactory.getGeneralInfoEvent( null, message ) );
    	LOG.debug( message+" (A null attribute may have been added for DESC column, if present.)" );
    	return attributes;
    }	

    /**
     * Populates AttributeValues into the Attributes, for each asset.
     * @param attributes The Attributes parsed from the header rows via {@link #parseHeadersIntoAttributes()}
     * @return Whether the populating started properly or not
     * @throws ParserException If there's an issue parsing an item into a Currency, BigDecimal, etc...
     */
    private boolean populateAttributeData( List<Attribute<?>> attributes ) throws ParserException{
    	// Accumulates the time spent on all columns processed so far, for the progress estimate.
    	long totalDuration = 0l;
    	// Data column 0 holds one asset identifier per data row; every value column below is read
    	// with the same row indexing.
    	String[] assetIds = this.getPf().getDataColumn( 0 );
    	int numHeaderColumns = this.getPf().getNumHeaderColumns();
    	logInfo( "Processing "+(numHeaderColumns-2)+" data columns (minus asset identifier and description) to populate attributes." );
    	if ( this.params.isSkipAssetResolution() ) {
    		logInfo( "Asset resolution skipped, leftmost column will be used as primary symbol (and detailed asset resolution records will not be present in reports)." );
    	}
	    if ( this.params.isSkipCurrencyResolution() ) {
	    	logWarning( "Currency resolution skipped." );
	    }
	    // One currency is chosen for the whole file: with currency resolution skipped it is built
	    // straight from the code, otherwise it is looked up. It stays null when no code is given,
	    // and currency-based columns are then skipped.
	    Currency defaultCurrencyValueCurrency = null;
		if ( this.params.getDefaultCurrencyCode() != null && !this.params.getDefaultCurrencyCode().isEmpty() ) {
			if ( this.params.isSkipCurrencyResolution() ) {
				defaultCurrencyValueCurrency = new Currency( this.params.getDefaultCurrencyCode(), null );
			} else {
				defaultCurrencyValueCurrency = this.currencyResolver.getCurrencyFor( this.params.getDefaultCurrencyCode() );
			}
		}
	    // Attributes are grouped by date so assets are resolved once per distinct date.
	    // LinkedListMultimap keeps insertion order, so columns of one date are processed left to
	    // right.
	    Multimap<LocalDate, IndexedAttribute> attributesPerDate = LinkedListMultimap.create();
	    int numNonNullAttribs = 0;
	    // Starts at 1 and advances for null entries too, keeping each attribute paired with its
	    // true data column.
	    int columnIndex = 1;
	    for (Attribute<?> a : attributes) {
            if ( a != null) {
                numNonNullAttribs++;
                attributesPerDate.put(a.getDate(), new IndexedAttribute(a, columnIndex));
            }
            ++columnIndex;
        }
	    // The header width minus the identifier column must equal the list size including nulls;
	    // for example 5 header columns need 4 entries. This also keeps numHeaderColumns-1 at least
	    // 1 for the divisions below, since an empty list never reaches here.
	    if ( numHeaderColumns-1 != attributes.size() ) {
	    	// minus one for first column with assetIds
	    	String message = "Error, invalid state, number of data columns ("+( numHeaderColumns-1 )+
	    		") minus one (for asset identifier) "+"does not equal number of attributes ("+numNonNullAttribs+
	    		") parsed from headers, "+"unable to continue processing file:"+this.getPf().getFilename()+".";
	    	logError( message );
	    	return false;
	    }
	    for ( LocalDate date : attributesPerDate.keySet() ) {
	        Collection<IndexedAttribute> indexedAttributes = attributesPerDate.get( date );
		    // Resolution depends on the date, so it runs per date group; the resulting array is
		    // indexed by data row, matching colData.
		    AssetDetailItem[] resolvedAssets = resolve(assetIds, indexedAttributes, date);
		    for ( IndexedAttribute indexedAttribute : indexedAttributes ) {
	    	    Attribute<?> attrib = indexedAttribute.getAttribute();
	    		// These static counters in FlatFileParseDataUtil are shared state and are reset
	    		// per column so the rejected-asset count below covers only this column.
	    		FlatFileParseDataUtil.numberOfDuplicateAssets = 0;		
	    		FlatFileParseDataUtil.numberOfAssetsWithEmptyValues = 0;	    		
	    		// check for a default Currency
	    		if ( unitTypeNeedsCurrency( attrib ) && defaultCurrencyValueCurrency == null ) {
		            // Currency-valued units cannot be stored without a currency, so such a column
		            // is skipped with a warning when no default currency is set.
		            String message = "Attribute import data column "+indexedAttribute.getColumnIndex()+" in file:"+
		            	this.getPf().getFilename()+" cannot be imported and will be skipped,"+						
						" (default CurrencyValue currency ID parameter is not set, "+
		            	"and unit type is price or currency).";
		            this.logWarning( message );
		            continue;
		        }
	    		long start = System.currentTimeMillis();
	    		String[] colData = this.getPf().getDataColumn( indexedAttribute.getColumnIndex() );  
	    		// Rows whose identifier was empty or did not resolve to an asset are skipped, so
	    		// their values are never stored.
	    		for ( int j = 0; j < colData.length; j++ ) { 
	    		    AssetDetailItem assetDetailItem = resolvedAssets[j];
	    		    // rows with an empty asset ID were not resolved
	    		    if ( assetDetailItem == null ) {
	    		        continue;
	    		    }
	    			Asset asset = assetDetailItem.getMatchedAsset();
	    			// if skipAssetResolution param is false, there is no default asset, so we can't assume we have a primary symbol
	    			if ( asset == null ) {
	    				continue;  // skip
	    			}
	    			String value = colData[j];
	    			LOG.debug( "Populating attribute "+attrib.getName()+" asset:"+asset.getSymbol()+" value:"+value );
	    			// The original line number is passed so messages about bad values can point at
	    			// the right row of the file.
	    			FlatFileParseDataUtil.populateTypedAttributeValue( attrib, asset, value, defaultCurrencyValueCurrency,
	    					true, this.params.isAggregateDuplicateAssets(),
	    					this.getPf().getFilename(), this.getPf().getDataRowOriginalLineNumber( j ), this.eventHandler, this.eventFactory );   
	    		}
	    		long duration = System.currentTimeMillis() - start;
	            totalDuration = totalDuration + duration;
	            String message = "Completed data column "+indexedAttribute.getColumnIndex()+" with name "+attrib.getName()+".";
	            
	            // The estimate divides the running total by the full number of data columns, not
	            // by the number finished so far.
	            LOG.debug( message+" - estimated duration per column: " + ( totalDuration / ( numHeaderColumns-1 ) ) + "." );
	            this.eventHandler.broadcastEvent( eventFactory.getProgressEvent(
	                		message, indexedAttribute.getColumnIndex(), numHeaderColumns-1, ( totalDuration / ( numHeaderColumns-1 ) ) ) );
	    		// NUMBER columns, including those converted from PERCENT, are passed to
	    		// divideBy100 with REQUIRED_DIVIDE_BY_100_TAGS.
	    		if ( UnitType.NUMBER.equals( attrib.getUnitType() ) ) {
	    			FlatFileParseDataUtil.divideBy100( attrib, this.eventHandler, eventFactory, this.params,
	    				FlatFileParseDataUtil.REQUIRED_DIVIDE_BY_100_TAGS, false );
	    		}
	    		// this could be reduced by finding all unmatched assets, and the numberOfDuplicateAssets which are stored
	            // in FlatFileParseDataUtil
	    		int assetsRejected = colData.length - attrib.size() - 
	    		    FlatFileParseDataUtil.numberOfDuplicateAssets - FlatFileParseDataUtil.numberOfAssetsWithEmptyValues;
	            // Rejected rows are those that produced no value and were not counted as
	            // duplicates or empties; for example 10 rows, 7 stored values, 1 duplicate and 1
	            // empty give 1 rejected.
	            this.result.addFileSummaryItem(FlatFileParseDataUtil.createSummaryItem( attrib, this.params.getFilePath(), assetsRejected ));
		    }
	    }
    	logInfo( "Completed processing data columns." );
    	return true;
    }
    
    /**
     * Returns whether a UnitType needs a Currency or not.
     */
    protected boolean unitTypeNeedsCurrency( Attribute<?> attrib ) {
        // True when the unit type is in UnitType.CURRENCY_VALUE_UNITS, such as price or currency
        // units.
        return UnitType.CURRENCY_VALUE_UNITS.contains( attrib.getUnitType() );
    }

    /**
     * Returns an array parallel to assetIds: a resolved item per non-empty identifier and null for
     * empty ones. The first attribute name of the group is passed to resolveAsset, or an empty
     * string if the group has no attributes.
     */
    private AssetDetailItem[] resolve( String[] assetIds, Collection<IndexedAttribute> indexedAttributes, LocalDate date) {
        AssetDetailItem[] resolved = new AssetDetailItem[assetIds.length];
        for ( int i = 0; i < assetIds.length; i++ ) {
            String assetId = assetIds[i];
            int rowOriginalLineNumber = getPf().getDataRowOriginalLineNumber(i);
            if(!StringUtils.isEmpty(assetId)) {
                resolved[i] = resolveAsset(assetId,
                        indexedAttributes.isEmpty() ? "" : indexedAttributes.iterator().next().attribute.getName(),
                        date,
                        rowOriginalLineNumber);
            } else {
                String message = "Attribute import data column "+i+" at row "+this.getPf().getDataRowOriginalLineNumber(i)+
                    " in file:"+this.getPf().getFilename()+
                        " appears invalid, asset ID is empty, this asset/value will be skipped.";
                this.logWarning( message );
            }
        }
        return resolved;
    }
    
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    //////  FROM HERE DOWN IS ALL VALIDATION RELATED, CHECKING HEADERS AND VALUES TO MAKE SURE IMPORT WILL PROCEED//////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    
    /**
     * This method does a series of master header validation, to make sure that all
     * the header data looks good and none of the rules have been violated.  
     */
    private boolean isValidFileData() {
        // The checks short-circuit in this order on purpose: validateHeaderSymmetry reads NAME and
        // UNIT rows without null checks, so it must run only after areRequiredHeadersPresent
        // succeeds.
        String[] firstRow = getPf().getColumnHeaders( "" );
    	return isValidFirstRow( firstRow ) && areAllHeadersAllowed() && areRequiredHeadersPresent() && validateHeaderSymmetry( firstRow.length );
    }
    
    /**
     * Fails when the unnamed first header row is missing or has no cells.
     */
    private boolean isValidFirstRow( String[] firstRow ) {
    	// must be at least one column with something, (The 0th column)
    	if ( firstRow == null || firstRow.length < 1 ) {
    		String message = "Invalid data was detected in the multi attribute file ("+this.params.getFilePath()+
    			")."+"File must start with empty column, and must have at least 1 additional column. "+
    			"Make sure you are using the correct file type format, for import task:"+this.getTaskName()+" (commandName:"+this.getName()+").";
    		logError( message );
    		return false;
    	} else {
    		return true;
    	}
    }
    
    /**
     * Rejects the file at the first header key that is neither in ALLOWED_HEADER_NAMES nor a
     * comment.
     */
    private boolean areAllHeadersAllowed() {
    	Set<String> headerNames = this.getPf().getColumnHeaderNames();
    	for ( String name: headerNames ) {
    		if ( !isAnAllowedHeaderName( name ) ) {
    			String message = "Invalid data was detected in the multi attribute file ("+this.params.getFilePath()+
    				")."+" An unknown and unsupported header name ("+name+") was found."+
    				" (Only NAME, UNIT, DATE, and DESC are allowed). Make sure you are using the correct file "+
    				"type format, for import task:"+this.getTaskName()+" (commandName:"+this.getName()+").";
    			logError( message );
    			return false;
    		}
    	}
    	return true;
    }

    /**
     * Because the empty string is in the allowed list, contains succeeds first for it, so
     * isComment is never handed an empty name.
     */
    protected boolean isAnAllowedHeaderName( String name ) {
        return ALLOWED_HEADER_NAMES.contains( name.toUpperCase() ) || isComment( name.toUpperCase() );
    }
    
    protected boolean isComment( String name ) {
        // A header row whose key starts with '#' is treated as a comment.
        return name.charAt( 0 ) == '#';
    }

    /**
     * NAME and UNIT are matched case-insensitively; DESC and DATE are optional.
     */
    private boolean areRequiredHeadersPresent() {
    	Set<String> headerNames = this.getPf().getColumnHeaderNames();
    	boolean namesPresent = false;
    	boolean unitsPresent = false;
    	for ( String name : headerNames ) {
    		if ( name.equalsIgnoreCase( NAME ) ) {
	    		namesPresent = true;
	    	} else if ( name.equalsIgnoreCase( UNIT ) ) {
	    		unitsPresent = true;
	    	}
    	}
    	if ( namesPresent && unitsPresent ) {
    		return true;
    	} else {
    		String message = "Invalid data was detected in the multi attribute file ("+this.params.getFilePath()+
    			")."+" Header must contain NAMES and UNIT rows (at a minimum). Make sure you are "+
    			"using the correct file type format, for import task:"+this.getTaskName()+" (commandName:"+this.getName()+").";
    		logError( message );
    		return false;
    	}
    }
    
    private boolean validateHeaderSymmetry( int firstRowLength ) {
    	Set<String> headers = this.getPf().getColumnHeaderNames();
    	String[] names = getColumnHeaders( headers, NAME );
    	String[] units = getColumnHeaders( headers, UNIT );
    	String[] descs = getColumnHeaders( headers, DESC );
    	String[] dates = getColumnHeaders( headers, DATE );
    	// NAME and UNIT must match the first row's length; DESC and DATE must match only when
    	// present.
    	boolean isSymmetric = ( names.length == firstRowLength );
    	isSymmetric &= ( units.length == firstRowLength );
    	isSymmetric &= ( descs == null || descs.length == firstRowLength );
    	isSymmetric &= ( ( dates == null ) || ( dates.length == firstRowLength ) );
    	if ( !isSymmetric ) {
    		String message = "Invalid data was detected in the multi attribute file ("+this.params.getFilePath()+
    			")."+" Header rows are not symmetrical. Make sure you are "+
    			"using the correct file type format, for import task:"+this.getTaskName()+" (commandName:"+this.getName()+").";
    		logError( message );
    	}
    	return isSymmetric;
	}

	/**
	 * Case-insensitive lookup of a header row by key, stopping at the first match; returns null
	 * when no such row exists.
	 */
	private String[] getColumnHeaders( Set<String> allHeaders, String headerName ) {
    	String[] results = null;
    	Iterator<String> it = allHeaders.iterator();
    	boolean found = false;
    	while ( it.hasNext() && !found ) {
    		String elem = it.next();
    		if ( headerName.equalsIgnoreCase( elem ) ) {
    			results = getPf().getColumnHeaders( elem );
    			found = true;
    		}
    	}
    	return results;
    }	    
    
    /**
     * Method to check if the list of Attributes is valid.  This primarily
     * checks to make sure the Attribute names are valid.
     * @param attributes The List of Attributes to check
     */
    private boolean areValidParsedAttributes( List<Attribute<?>> attributes ) {
        // Null entries are column placeholders and are skipped; the first empty or illegal name
        // fails the whole list.
        if ( attributes == null ) {
        	return false;
        }
        for ( Attribute<?> attribute : attributes ) {
        	if ( attribute != null ) {
	            String attrName = attribute.getName();
	            String errorMessage = null;
	            if ( attrName == null || attrName.equals( "" ) ) {
	                errorMessage = "Error: empty value present in "+NAME+"(s) header row of file:"+this.getPf().getFilename()+
	                	". Cannot complete import without attribute names.";
	            } else if ( !ImporterUtil.isValidAttributeName( attrName ) ) {
	                errorMessage = "Error: attribute \""+attrName+"\" in "+NAME+"(s) header row of file:"+getPf().getFilename()+
	                	" contains an illegal character.  Cannot complete import without valid attribute names.";
	            }
	            if (errorMessage != null) {
	                logError( errorMessage );
	                return false;
	            }
        	}
        }
        return true;
    }
    		
    
    protected void logError( String message ) {    	
    	this.eventHandler.broadcastEvent( eventFactory.getGeneralErrorEvent( null, message ) );
        LOG.error( message );
    }
    
    protected void logWarning( String message ) {
    	LOG.warn( message );
        this.eventHandler.broadcastEvent( eventFactory.getGeneralWarningEvent( null, message ) );
    }
    
    protected void logInfo( String message ) {
    	LOG.info( message );
        this.eventHandler.broadcastEvent( eventFactory.getGeneralInfoEvent( null, message ) );
    }

    /**
     * Keeps an attribute paired with its data column index, since grouping by date in
     * populateAttributeData loses the attribute's position in the list.
     */
    private static final class IndexedAttribute {
        private final Attribute<?> attribute;
        private final int columnIndex;

        public IndexedAttribute(Attribute<?> attribute, int columnIndex) {
            this.attribute = attribute;
            this.columnIndex = columnIndex;
        }

        public Attribute<?> getAttribute() {
            return attribute;
        }
        
        public int getColumnIndex() {
            return columnIndex;
        }
    }
}
