/*
 * Static helpers for importer commands: reading a file's timestamp, merging imported attributes
 * into the matching attributes an IDataController already holds, building file summary items, and
 * splitting attributes by encryption type. The three universe-based merge methods share one
 * pattern: look up the stored attribute for each imported one, keep the import unchanged when
 * there is none, otherwise copy the imported values into the stored attribute and drop keys that
 * lie inside the given universe but are absent from the import. The stored attributes returned by
 * the data controller are changed in place and gathered into a new set for a bulk save.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.summary.file.TeltavoDataFileSummaryItem;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.attribute.AttributeUtils;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public final class TeltavoDataImporterUtil
{
	
	/**
	 * Private so the class is used only through its static methods.
	 */
	private TeltavoDataImporterUtil()
	{
		// empty
	}
	
	public static long getFileTimestamp( File file )
	{
		// Returns 0 for null, directories, missing or unreadable files, the same value
		// File.lastModified gives on error, so callers cannot tell these cases from a real zero
		// timestamp.
		if ( file == null || !file.isFile() || !file.canRead() )
		{
			return 0;
		}
		return file.lastModified();
	}
	
	/**
	 * targetAtt MUST exist already and the types MUST be of the same unittype
	 */
	public static void addAttributeContents( Attribute<?> srcAtt, Attribute<?> targetAtt )
	{
		// Unit types are compared first so that each cast below is applied to two attributes of
		// one value type; a mismatch, or a unit type outside the double, currency value and string
		// sets, throws IllegalStateException.
		if ( !srcAtt.getUnitType().equals( targetAtt.getUnitType() ) )
		{
			throw new IllegalStateException( "Source attribute unittype doesn't match target attribute: " + srcAtt.getName() + ", " + srcAtt.getUnitType() + " != " + targetAtt.getUnitType() );
		}
		
		if ( UnitType.DOUBLE_UNITS.contains( srcAtt.getUnitType() ) )
		{
			Attribute<Double> srcAttDbl = Attribute.cast( srcAtt, Double.class );
			Attribute<Double> targetAttDbl = Attribute.cast( targetAtt, Double.class );
			// Values from srcAtt are written into targetAtt, so targetAtt itself changes while
			// srcAtt is only read.
			targetAttDbl.putAll( srcAttDbl );			
		}
		else  if ( UnitType.CURRENCY_VALUE_UNITS.contains( srcAtt.getUnitType() ) )
		{
			Attribute<CurrencyValue> srcAttCvl = Attribute.cast( srcAtt, CurrencyValue.class );
			Attribute<CurrencyValue> targetAttCvl = Attribute.cast( targetAtt, CurrencyValue.class );
			targetAttCvl.putAll( srcAttCvl );
		}
		else if( UnitType.STRING_UNITS.contains( srcAtt.getUnitType() ) )
		{
			Attribute<String> srcAttStr = Attribute.cast( srcAtt, String.class );
			Attribute<String> targetAttStr = Attribute.cast( targetAtt, String.class );
			targetAttStr.putAll( srcAttStr );
		}
		else
		{
			throw new IllegalStateException( "Unsupported unittype: " + srcAtt.getUnitType() );
		}		
	}
	
	/**
	 * Worked case: the stored attribute holds assets A, B and C, assetUniverse is {A, B} and the
	 * import holds only A. A takes the imported value, B is removed because it is in the universe
	 * but not imported, and C stays because it lies outside the universe.
	 */
	public static Set<Attribute<?>> createUpdatedAttributes( Set<Attribute<?>> importAttributes, IDataController dc, Set<Asset> assetUniverse )
	{		
		Set<Attribute<?>> bulk = new HashSet<>();
		for (Attribute<?> importAtt : importAttributes )
		{
			Attribute<?> attr = dc.getAttribute( importAtt );
			if ( attr == null ) 
			{
				bulk.add( importAtt );
			}
			else
			{	
				// found an existing attribute with that name	
				Attribute<?> dbAttribute = attr;
				
				// A unit type mismatch throws IllegalStateException here and ends the whole call,
				// leaving attributes merged so far already changed.
				TeltavoDataImporterUtil.addAttributeContents( importAtt, dbAttribute );
				
				// IMPORTANT:	must remove existing db entries that aren't in the new attribute
				Set<Asset> removeFromDb = new HashSet<>(); 
				for (Asset asset : dbAttribute.keySet() )
				{
					if( assetUniverse.contains( asset ) && !importAtt.containsAsset( asset ) )
					{
						removeFromDb.add( asset );
					}
				}			
				// Removal waits until the loop over keySet has finished, so the key set is not
				// changed while it is being walked.
				dbAttribute.removeAll( removeFromDb );
				bulk.add( dbAttribute );
			}
		}
		return bulk;
	}
	
	/**
	 * Gathers the stored counterparts that exist and leaves combining them with the imports to
	 * AttributeUtils.addAttributesAndTags; unlike the overload above, no universe is given and no
	 * keys are removed here.
	 */
	public static Set<Attribute<?>> createUpdatedAttributes( Set<Attribute<?>> importAttributes, IDataController dc )
	{		
		Set<Attribute<?>> bulk = new HashSet<>();
		for ( Attribute<?> importAtt : importAttributes )
		{
			Attribute<?> attr = dc.getAttribute( importAtt );
			if ( attr != null )
			{
				bulk.add( attr );
			}
		}
		AttributeUtils.addAttributesAndTags( bulk, importAttributes );
		return bulk;
	}
	
	public static Set<CurrencyAttribute> createUpdatedCurrencyAttributes( Collection<CurrencyAttribute> importAttributes, IDataController dc, Collection<Currency> currencyUniverse )
	{
		Set<CurrencyAttribute> bulk = new HashSet<CurrencyAttribute>();
		
		for ( CurrencyAttribute importAtt : importAttributes )
		{
			CurrencyAttribute attr = dc.getCurrencyAttribute( importAtt );
			if ( attr == null ) 
			{
				bulk.add( importAtt );
			}
			else
			{
				// The method declares no throws clause, so DataException is unchecked and this
				// mismatch propagates straight to the caller.
				if ( !attr.getUnitType().equals( importAtt.getUnitType() ) )
				{
					throw new DataException( "Imported attribute (" + importAtt.getName() + ") unittype (" + importAtt.getUnitType() + ") doesn't match existing attribute unit type (" + attr.getUnitType() + ")." );
				}
				
				// found an existing attribute with that name == merge with the imported data	
				CurrencyAttribute dbAttribute = attr;
				dbAttribute.putAll( importAtt );
				
				Set<Currency> removeFromDb = new HashSet<Currency>(); 
				for ( Currency c : dbAttribute.keySet() )
				{
					if( currencyUniverse.contains( c ) && !importAtt.containsKey( c ) )
						removeFromDb.add( c );
				}
				
				// Removed in a second loop so the key set is not changed while it is being
				// iterated.
				for( Currency c : removeFromDb )
				{
					dbAttribute.remove( c );
				}
				
				bulk.add( dbAttribute );
			}
		}
		
		return bulk;
	}
	
	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public static Set<CountryAttribute<?>>  createUpdatedCountryAttributes( Collection<CountryAttribute<?>> importAttributes, IDataController dc, Collection<Country> countryUniverse )
	{
		Set<CountryAttribute<?>> bulk = new HashSet<CountryAttribute<?>> ();
		
		for ( CountryAttribute<?> importAtt : importAttributes )
		{
			CountryAttribute<?> attr = dc.getCountryAttribute( importAtt );
					
			if ( attr == null )
			{
				bulk.add( importAtt );
			}
			else
			{
				if ( !attr.getUnitType().equals( importAtt.getUnitType() ) )
				{
					throw new DataException( "Imported attribute (" + importAtt.getName() + ") unittype (" + importAtt.getUnitType() + ") doesn't match existing attribute unit type (" + attr.getUnitType() + ")." );
				}
					
				// Only double and string unit types get a value merge; for any other unit type the
				// stored values stay as they are and only the removal of absent countries below
				// applies.
				if ( UnitType.DOUBLE_UNITS.contains( attr.getUnitType() ) )
				{
					CountryAttribute<Double> dbAttribute = CountryAttribute.cast( attr, Double.class );
					CountryAttribute<Double> importAttDbl = CountryAttribute.cast( importAtt, Double.class );
					dbAttribute.putAll( importAttDbl );
					// attr now refers to the cast view, which the removal loop and bulk.add then
					// use.
					attr = dbAttribute;
				}
				else if ( UnitType.STRING_UNITS.contains( attr.getUnitType() ) )
				{
					CountryAttribute<String> dbAttribute = CountryAttribute.cast( attr, String.class );
					CountryAttribute<String> importAttStr = CountryAttribute.cast( importAtt, String.class );
					dbAttribute.putAll( importAttStr );
					attr = dbAttribute;
				}	
					
				Set<Country> removeFromDb = new HashSet<Country>(); 
				for ( Country c : attr.keySet() )
				{
					if( countryUniverse.contains( c ) && !importAtt.containsKey( c ) )
					{
						removeFromDb.add( c );
					}
				}
				
				for ( Country c : removeFromDb )
				{
					attr.remove( c );
				}
						
				bulk.add( attr );
			}
		}
		return bulk;
	}
	
	/**
	 * The status is stored as its display name, the string that markFilesAsSuccess in
	 * AbstractCorporateActionCommand compares against.
	 */
	public static TeltavoDataFileSummaryItem createTeltavoDataFileSummaryItem( LocalDate date, String dataItemName, String fileName, FileImportStatus status )
	{
		TeltavoDataFileSummaryItem taskSummaryItem = new TeltavoDataFileSummaryItem();
		taskSummaryItem.setDataItemDate( date );
		taskSummaryItem.setDataItemName( dataItemName );
		taskSummaryItem.setFileName( fileName );
		taskSummaryItem.setStatus( status.getDisplayName() );
		return taskSummaryItem;
	}

	/**
	 * Fetches encryption types for all names in one areAttributesEncrypted call, then puts each
	 * attribute in one set: no entry or NONE goes to unencrypted, HIDE_VALUE and
	 * HIDE_VALUE_AND_MEMBERSHIP to their own sets. An attribute mapped to any other type lands in
	 * no set, and attributes with equal names share one lookup result.
	 */
	@SuppressWarnings( "deprecation" )
	static AttributesByEncryptionType getAttributesByEncryptionType( IDataController dataController, Set<Attribute<?>> attributes )
	{
		Set<Attribute<?>> unencryptedAttributes = Sets.newHashSet();
		Set<Attribute<?>> encryptedHideValueAttributes = Sets.newHashSet();
		Set<Attribute<?>> encryptedHideValueAndMembershipAttributes = Sets.newHashSet();
		
		Set<String> attributeNames = Sets.newHashSet();
		for( Attribute<?> att : attributes )
		{
			attributeNames.add( att.getName() );
		}
		Map<String, EncryptionType> encryptMap = dataController.areAttributesEncrypted( attributeNames );
		
		for( Attribute<?> att : attributes )
		{
			String attName = att.getName();
			if( encryptMap.get( attName ) == null || encryptMap.get( attName ).equals( EncryptionType.NONE ) )
			{
				unencryptedAttributes.add( att );
			}
			else if ( encryptMap.get( attName ).equals( EncryptionType.HIDE_VALUE ) )
			{
				encryptedHideValueAttributes.add( att );
			}
			else if ( encryptMap.get( attName ).equals( EncryptionType.HIDE_VALUE_AND_MEMBERSHIP ) )
			{
				encryptedHideValueAndMembershipAttributes.add( att );
			}
		}
		return new AttributesByEncryptionType( unencryptedAttributes, encryptedHideValueAttributes, encryptedHideValueAndMembershipAttributes );
	}
}
