/*
 * Reads corporate action XML files, one per model family for the parameter date, merges their
 * parsed entries into one map and saves that map in a single bulk call, reporting each file's
 * outcome as a summary item and as broadcast events. process sorts the model list and, for the
 * first model of each family, either parses its file through processModel or records it as
 * MISSING. persist then writes the collected map and marks files SUCCESS, or CORRUPT on a
 * DataException, and postPersist empties the map. corporateActionsMap is the state shared by these
 * three steps, so persist depends on process having filled it, and clearing it afterwards keeps a
 * later run from saving old entries again.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.TeltavoDataFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.importer.summary.file.IFileSummaryItem;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.parser.CorporateActionParser;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.corporateaction.CorporateAction;
import com.teltavo.utils.Pair;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Handles parsing corporate action files and uploading the data to the database
 */
abstract class AbstractCorporateActionCommand extends AbstractTeltavoDataImporterCommand
{
	private static final Logger LOG = Logger.getLogger( AbstractCorporateActionCommand.class );
	private static final String CORPORATE_ACTION_DATA_ITEM_NAME = "Corporate Actions";
	
	private final List<String> models;
	private final TeltavoDataType axDataType;
	/**
	 * Keyed by asset and date, each value being the set of actions parsed for that pair; filled by
	 * processModel, read by persist, emptied by postPersist.
	 */
	private final Map<Pair<Asset, LocalDate>, Set<CorporateAction>> corporateActionsMap;
	private final AbstractTeltavoDataImporterParameters params;
	
	protected AbstractCorporateActionCommand( String name, String taskName, IDataController dataController, AbstractTeltavoDataImporterParameters params, List<String> models, TeltavoDataType axDataType )
	{
		super( name, taskName, dataController, params );
		this.params = params;
		this.models = models;
		this.axDataType = axDataType;
		// Pre-sized for about 1000 keys; it still grows past that like any HashMap.
		this.corporateActionsMap = Maps.newHashMapWithExpectedSize( 1000 );
	}

	@Override
	protected boolean preProcess( ImporterCommandContext context )
	{
		// No preparation is needed here, since the file checks happen in validateAbstract and
		// process.
		return true;
	}

	@Override
	protected void validateAbstract( ICommandContext<Void> context )
	{
		super.validateAbstract( context );
		
		// A family enters this set only when a missing file is reported for it, so each family
		// yields at most one warning, while families whose files exist are never added.
		Set<String> families = Sets.newHashSet();
		for ( String model : models )
		{
			String family = getFamily( model );
			if ( !families.contains( family ) && !axDataType.fileExists( params.getDataPath(), model, params.getDate() ) )
			{
				families.add( family );
				String message = "Corporate actions file for: " + family + " and date: " + params.getDate() + " not found. File path:" +  axDataType.getFilePath( params.getDataPath(), model, params.getDate() ) + ".";
				LOG.warn( message );
				// A missing file is only a warning at this stage; the method throws nothing and
				// moves on to the next model.
				broadcastEvent( eventFactory.getValidationWarningEvent( null, message ) );
			}
		}
	}

	@Override
	protected boolean process( ImporterCommandContext context )
	{
		// Sorts the caller's models list in place, and this order decides which model stands for
		// each family here, in persist and in markFilesAsSuccess.
		Collections.sort( models, getFileTimestampComparator( axDataType ) );
		
		Set<String> families = Sets.newHashSet();
		for ( String model : models )
		{
			// Checked before each model, so a cancel part way through returns false with the
			// entries already parsed still held in the map.
			if ( isCancelled() )
			{
				LOG.warn( "Processing cancelled" );
				broadcastEvent( eventFactory.getCancelWarningEvent( null, "Processing cancelled" ) );
				
				return false;
			}
			
			String family = getFamily( model );
			// Only the first model of each family in sorted order is used; with models m1 then m2
			// in one family, m2's file is never opened or reported.
			if ( !families.contains( family ) )
			{
				families.add( family );
				if ( axDataType.fileExists( params.getDataPath(), model, params.getDate() ) )
				{
					processModel( model );
				}
				else 
				{
					String message = "File not found: " +  axDataType.getFilePath( params.getDataPath(), model, params.getDate() ) + ".";
					LOG.warn( message );
					broadcastEvent( eventFactory.getGeneralWarningEvent( null, message ) );
					
					// The MISSING item lets markFilesAsSuccess skip this path later.
					result.addFileSummaryItem( TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem( params.getDate(), 
																										CORPORATE_ACTION_DATA_ITEM_NAME, 
																										axDataType.getFilePath( params.getDataPath(), model, params.getDate() ), 
																										FileImportStatus.MISSING ) );
				}
			}				
		}
		
		// Returns true even when every file was missing or unreadable; those outcomes are carried
		// only by events and summary items.
		return true;
	}

	@Override
	protected boolean persist( ImporterCommandContext context )
	{
		try
		{
			// With nothing parsed there is no save and no SUCCESS item is added.
			if ( corporateActionsMap.isEmpty() )
			{
				return true;
			}
			
			String message = "Saving Corporate Actions";
			LOG.info( message );
			broadcastEvent( eventFactory.getGeneralInfoEvent( null, message ) );

			dataController.saveCorporateActionsBulk( corporateActionsMap, true );
			// Reached only when the bulk save returns without a DataException.
			markFilesAsSuccess();
		}
		catch ( DataException e )
		{
			String message = "Error saving corporate action data: " + e.getLocalizedMessage();
			LOG.error( message, e );
			broadcastEvent( eventFactory.getGeneralErrorEvent( null, message ) );
			
			// Because the map is saved as one unit, a failed save marks each family's first-model
			// path CORRUPT, including paths that process already recorded as MISSING.
			Set<String> families = Sets.newHashSet();
			for ( String model : models )
			{
				String family = getFamily( model );
				if ( !families.contains( family ) )
				{
					families.add( family );
					result.addFileSummaryItem( TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem( params.getDate(), 
																						CORPORATE_ACTION_DATA_ITEM_NAME, 
																						axDataType.getFilePath( params.getDataPath(), model, params.getDate() ),
																						FileImportStatus.CORRUPT ) );
				}
			}
		}
		
		// Returns true whether or not the save succeeded; a failure shows only in the events and
		// summary items.
		return true;
	}

	@Override
	protected boolean postPersist( ImporterCommandContext context )
	{
		corporateActionsMap.clear();
		
		return true;
	}
	
	/**
	 * Groups models so that only one file per group is read and reported; every loop in this class
	 * dedupes models by this result.
	 */
	protected abstract String getFamily( String model );

	private void processModel( String model )
	{
		String filePath = axDataType.getFilePath( params.getDataPath(), model, params.getDate() );
		// try-with-resources closes the stream whether parsing succeeds or throws.
		try ( InputStream input = new BufferedInputStream( new FileInputStream( filePath ) ) )
		{
			// putAll replaces rather than merges an existing key: if two files both give actions
			// for asset A on date d, the set from the file handled later in sorted order is kept.
			// If parsing throws, putAll never runs, so nothing from that file enters the map.
			corporateActionsMap.putAll( CorporateActionParser.parseCorporateActions( input ) );
			String message = String.format( "Processed corporate actions file [%s].", filePath );
			LOG.debug( message );
			broadcastEvent( eventFactory.getGeneralDebugEvent( null, message ) );
		}
		catch ( IOException e )
		{
			// An unopenable or unreadable file is recorded as MISSING and the loop in process
			// continues with the next family.
			String message = String.format( "Error opening corporate actions file [%s]. Proceeding without them.", filePath );
			LOG.warn( message, e );
			broadcastEvent( eventFactory.getGeneralWarningEvent( null, message ) );
			result.addFileSummaryItem( TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem( params.getDate(), 
											CORPORATE_ACTION_DATA_ITEM_NAME, 
											axDataType.getFilePath( params.getDataPath(), model, params.getDate() ),
											FileImportStatus.MISSING ) );
		}
		catch ( XMLStreamException e )
		{
			// A parse failure is recorded as CORRUPT, and entries already taken from other files
			// stay in the map for persist.
			String message = String.format( "Error parsing corporate actions file [%s]. Proceeding without them.", filePath );
			LOG.warn( message, e );
			broadcastEvent( eventFactory.getGeneralWarningEvent( null, message ) );
			result.addFileSummaryItem( TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem( params.getDate(), 
																						CORPORATE_ACTION_DATA_ITEM_NAME, 
																						axDataType.getFilePath( params.getDataPath(), model, params.getDate() ), 
																						FileImportStatus.CORRUPT ) );
		}
	}

	/**
	 * Adds SUCCESS for each family's file that has no MISSING or CORRUPT item, matched by path.
	 * The cast assumes every summary item is an TeltavoDataFileSummaryItem. Paths come from the
	 * first model per family in the current list order, the same choice process made.
	 */
	private void markFilesAsSuccess()
	{
		// Scans every summary item in result, not only corporate action ones, and matches purely
		// on the file path string.
		Set<String> unsuccessfulFiles = Sets.newHashSet();
		for ( IFileSummaryItem fileSummary : result.getFileSummaryItems() )
		{
			TeltavoDataFileSummaryItem teltavoSummary = (TeltavoDataFileSummaryItem) fileSummary;
			String status = teltavoSummary.getStatus();
			if ( status.equals( FileImportStatus.MISSING.getDisplayName() ) 
					|| status.equals( FileImportStatus.CORRUPT.getDisplayName() ) )
			{
				unsuccessfulFiles.add( teltavoSummary.getFileName() );
			}
		}
		
		Set<String> families = Sets.newHashSet();
		for ( String model : models )
		{
			// Built with the same getFilePath call as process, so the string equals the name
			// stored in earlier summary items.
			String filename = axDataType.getFilePath( params.getDataPath(), model, params.getDate() );
			String family = getFamily( model );
			if ( !families.contains( family ) )
			{
				families.add( family );
				// With families F1 and F2 where F1's path was recorded MISSING, only F2's path
				// gets a SUCCESS item.
				if ( !unsuccessfulFiles.contains( filename ) )
				{
					result.addFileSummaryItem( TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem( params.getDate(), 
																		CORPORATE_ACTION_DATA_ITEM_NAME, 
																		axDataType.getFilePath( params.getDataPath(), model, params.getDate() ),
																		FileImportStatus.SUCCESS ) );
				}
			}
		}
	}
}
