/*
 * Stores and reads currency attributes, each a per-date map from currency to a double value held
 * under one market-currency column name. A save runs in this order: ensure the column directory
 * entry, which yields the table display name; optionally save the currencies; insert the missing
 * currency/date rows for that table; record the occurrence and replace the values; then save the
 * tags. Reads take one of two paths. Header results are built from occurrence dates alone with
 * empty value maps. Full results fetch the value rows over a date range, group them by date and
 * then by display name, and turn each group into one attribute.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataCurrencyColumnDAO;
import com.teltavo.dataaccess.dao.DataCurrencyDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.dto.DataCurrencyDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.MarketCurrencyDataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.enums.ResultType;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Naming convention for attribute (column):
 * a. call it header name in the service layer (user understanding)
 * b. will be called "columnDisplayName" in the database view
 * 
 * Exception handling strategy for this manager:
 * At this abstraction layer, any SQLException encountered in the underlying layer will be wrapped in DataException and rethrown.
 * 
 * Search does run only on the dates with column occurrences.
 */
public final class CurrencyAttributeManager extends AbstractDataManagerUnencryptedTxTemplate<CurrencyAttribute>
											implements IDataManagerGet<CurrencyAttribute>, IDataManagerCacheAware
{
	private static final Logger LOG = Logger.getLogger(CurrencyAttributeManager.class);
	/**
	 * The injected collaborators are never reassigned; the only cache this manager clears is the
	 * one behind dataColumnDirMgr.
	 */
	private final DataTableDirectoryManager dataTableDirMgr;
	private final DataColumnDirectoryManager dataColumnDirMgr;
	private final DataColumnOccurrenceManager dataColumnOccurrenceMgr;
	private final CurrencyManager currencyMgr;
	private final TagManager tagMgr;
	private final DataCurrencyDAO dataCurrencyDAO;
	private final DataCurrencyColumnDAO dataCurrencyColumnDAO;
	
	
	@Inject
	private CurrencyAttributeManager(SqlMapClientProvider provider,
									 DataTableDirectoryManager dataTableDirMgr,
									 DataColumnDirectoryManager dataColumnDirMgr,
									 DataColumnOccurrenceManager dataColumnOccurrenceMgr,
									 CurrencyManager currencyMgr,
									 TagManager tagMgr,
									 DataCurrencyDAO dataCurrencyDAO,
									 DataCurrencyColumnDAO dataCurrencyColumnDAO)
	{
		super(provider);

		this.dataTableDirMgr = dataTableDirMgr;
		this.dataColumnDirMgr = dataColumnDirMgr;
		this.dataColumnOccurrenceMgr = dataColumnOccurrenceMgr;
		this.currencyMgr = currencyMgr;
		this.tagMgr = tagMgr;
		this.dataCurrencyDAO = dataCurrencyDAO;
		this.dataCurrencyColumnDAO = dataCurrencyColumnDAO;
	}


	@Override
	public void clearCaches()
	{
		// Only the column directory caches are cleared; state held by the tag, currency and
		// occurrence managers is left as it is.
		dataColumnDirMgr.clearCaches();
	}

	
	@Override
	protected void executeSave(CurrencyAttribute attribute, String username, boolean activeTransaction)
	{
		// A single save always passes true for both flags, so the attribute's currencies and any
		// missing currency/date rows are written as well.
		saveAttribute(attribute,username,true,true,activeTransaction);
	}

	
	@Override
	protected void executeSaveSet(Set<? extends CurrencyAttribute> attributes, String username, boolean activeTransaction)
	{
		// An empty set returns before validation, so no directory, currency or tag call is made.
		if (attributes.isEmpty())
			return;
		
		try {
			// The whole set is validated before the first save, so a null element or a date
			// mismatch aborts with an IllegalArgumentException before anything is written; that
			// exception passes through this catch.
			validateAttributes(attributes,username);
		}
		catch (SQLException e) {
			throw new DataException(e);
		}

		for (CurrencyAttribute attribute: attributes)
		{
			// Attributes are saved one at a time through the inherited save entry point, not in
			// one batch.
			save(attribute,username,activeTransaction);
		}
	}

	
	@SuppressWarnings("null")
	@Override
	public SortedSet<CurrencyAttribute> getSet(String attributeName, LocalDate startDate, LocalDate endDate, ResultType type, String username)
	{
		SortedSet<CurrencyAttribute> attributes = new TreeSet<CurrencyAttribute>();
		
		try {
			// With a name, an unknown name yields an empty set; with a null name, the result is
			// the union over every known name, merged by the TreeSet ordering of
			// CurrencyAttribute.
			if (attributeName != null)
			{
				if (!validateAttributeName(attributeName,DataTableType.MARKET_CURRENCY,dataColumnDirMgr))
					return attributes;

				return getAttributes(attributeName,startDate,endDate,type,username);
			}
			else {
				// A null name queries every market-currency column one by one, so the work grows
				// with the number of columns.
				Set<String> names = getNames();
				for (String name: names)
				{
					attributes.addAll(getAttributes(name,startDate,endDate,type,username));
				}
				return attributes;
			}
		}
		catch (SQLException e)
		{
			LOG.error("ERROR retrieving CurrencyAttribute header: " + attributeName + " on dates: " + startDate + " -> " + endDate, e);
			throw new DataException("ERROR retrieving CurrencyAttribute header: " + attributeName + " on date: " + startDate + " -> " + endDate, e);
		}
	}

	
	@SuppressWarnings({ "null" })
	@Override
	public CurrencyAttribute getFromHeader(CurrencyAttribute attributeHeader, String username)
	{
		// Start and end are both the header's date, so the lookup covers one day, and FULL forces
		// the value rows to be loaded.
		Set<CurrencyAttribute> attributes = getSet(attributeHeader.getName(), attributeHeader.getDate(), attributeHeader.getDate(), ResultType.FULL, username);
		
		if (attributes.isEmpty())
			return null;
		
		// Two or more matches for one name and date count as an error rather than being resolved
		// by picking one.
		if (attributes.size() > 1)
		{
			LOG.error("getFromHeader for attribute name " + attributeHeader.getName() + " and date " + attributeHeader.getDate() + " returned " + attributes.size() + " results.");
			throw new DataException("Unable to get a unique attribute from the header");
		}
		
		return attributes.iterator().next();
	}
	
	
	@Override
	public SortedSet<LocalDate> getDatesPresent(String attributeName, LocalDate startDate, LocalDate endDate, String username)
	{
		try {
			if (attributeName == null)
			{
				// A null name asks for occurrence dates across the whole market-currency table
				// type rather than for one column.
				return dataColumnOccurrenceMgr.getOccurrencesByTableType(DataTableType.MARKET_CURRENCY, startDate, endDate);
			}
			
			// An unknown name gives an empty set, not an exception.
			if (!validateAttributeName(attributeName,DataTableType.MARKET_CURRENCY,dataColumnDirMgr))
				return new TreeSet<LocalDate>();
			
			return dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, startDate, endDate);
		}
		catch (SQLException ex) {
			LOG.error(ex.getMessage(),ex);
			throw new DataException("Error getting dates",ex);
		}
	}

	
	@Override
	public SortedSet<String> getNames()
	{
		try {
			SortedSet<String> names = new TreeSet<String>();
			// Names are the display names from the column directory; the TreeSet sorts them and
			// drops duplicates.
			List<DataColumnDirectoryDTO> dtos = dataColumnDirMgr.getDataColumnsByTableType(DataTableType.MARKET_CURRENCY);
			
			for (DataColumnDirectoryDTO dto: dtos)
			{
				names.add(dto.getColumnDisplayName());
			}
			
			return names;
		}
		catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting currency attribute names", ex);
		}
	}

	
	@Override
	public SortedSet<CurrencyAttribute> getSetForTag(Tag tag, LocalDate startDate, LocalDate endDate, ResultType type, String username)
	{
		try {
			List<DataTableType> assetTypes = new ArrayList<DataTableType>();

			// The tag lookup is restricted to market-currency columns through this one-element
			// list.
			assetTypes.add(DataTableType.MARKET_CURRENCY);
			
			SortedSet<CurrencyAttribute> attributes = new TreeSet<CurrencyAttribute>();
			
			Set<String> attributeNames = tagMgr.getAttributeNamesByTag(tag.getName(), assetTypes);
			
			for (String name: attributeNames)
			{
				// Each tagged name goes through getAttributes, which validates it again, so a
				// tagged name absent from the directory adds nothing.
				attributes.addAll(getAttributes(name, startDate, endDate, type, username));
			}
			
			return attributes;
		}
		catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting attributes for tag " + tag.getName(), ex);
		}
	}

	
	@Override
	public SortedSet<String> getNamesForTag(Tag tag)
	{
		try {
			List<DataTableType> assetTypes = new ArrayList<DataTableType>();
			
			assetTypes.add(DataTableType.MARKET_CURRENCY);
			
			return tagMgr.getAttributeNamesByTag(tag.getName(), assetTypes);			
		}
		catch (SQLException ex) {
			LOG.error("Error getting attribute names for tag " + tag.getName(), ex);
			throw new DataException("Error getting attribute names for tag " + tag.getName(), ex);
		}
	}
	
	
	@Override
	public Set<Tag> getTagsForName(String name)
	{
		try {
			return tagMgr.getAttributeTags(name);
		}
		catch (SQLException ex) {
			LOG.error("Error getting tags for attribute name " + name, ex);
			throw new DataException("Error getting tags for attribute name " + name, ex);
		}	
	}
	
	
	/**
	 * Removes one name/date pair and, once no date of that column remains, removes its tags and
	 * its directory entry as well.
	 */
	void removeAttribute(String attributeName, LocalDate date) throws SQLException
	{
		if (attributeName == null)
			throw new IllegalArgumentException("attributeName cannot be null");

		//Remove the values and the occurrence
		
		List<DataCurrencyColumnDTO<Object>> dataCurrencyColumnDTOs = new ArrayList<DataCurrencyColumnDTO<Object>>();
		// An empty list handed to replaceBatch is how the stored values for this name and date are
		// removed.
		dataCurrencyColumnDAO.replaceBatch(attributeName, date, dataCurrencyColumnDTOs);
		dataColumnOccurrenceMgr.removeOccurrence(attributeName, date);
		
		//Check to see if we should delete the column from the directory and remove the tags as well
		
		Set<LocalDate> dates = dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, null, null);

		if (dates.isEmpty())
		{
			// Tags are removed with an empty set before the directory column itself is dropped.
			tagMgr.removeAttributeTags(attributeName, Collections.<Tag>emptySet());
			dataColumnDirMgr.removeTableColumn(attributeName);
		}
	}
	
	
	String getTableName(String attributeName, String username) throws SQLException
	{
		// A column missing from the directory gives null instead of a table name.
		DataColumnDirectoryDTO column = dataColumnDirMgr.getDataColumnByName(attributeName);
    	
    	if (column == null)
    		return null;
    	
    	return dataTableDirMgr.getTableName(column.getDataTableId());
	}

	
	/**
	 * Rejects null elements and any set whose attributes do not all share one date. Each date is
	 * compared with the previous one, so equality across the set follows step by step. Example:
	 * dates d1, d1, d2 fail at the third element.
	 */
	private void validateAttributes(Set<? extends CurrencyAttribute> attributes, String username) throws SQLException
	{
		LocalDate prevDate = null;
		LocalDate date = null;
		int i = 0;
		
		for (CurrencyAttribute attribute: attributes)
		{
			if (attribute == null)
				throw new IllegalArgumentException("Attribute set cannot contain a null");

			prevDate = date;
			date = attribute.getDate();
			
			//Verify that all attributes have the same date
			if (i > 0 && !prevDate.equals(date))
			{
				throw new IllegalArgumentException("All the currency attributes to be saved must have the same date");
			}

			i++;
		}
	}

	
	private SortedSet<CurrencyAttribute> getAttributes(String attributeName, LocalDate startDate, LocalDate endDate, ResultType type, String username)
	{
		// Callers check for null before getting here, so a null at this point counts as an
		// internal error.
		if (attributeName == null)
			throw new DataException("Internal Error, attributeName cannot be null at this point.");

		SortedSet<CurrencyAttribute> attributes = null;
		
		try {
			if (!validateAttributeName(attributeName,DataTableType.MARKET_CURRENCY,dataColumnDirMgr))
				return new TreeSet<CurrencyAttribute>();
			
			// FULL loads the stored values. Any other ResultType builds headers from the
			// occurrence dates with empty currency maps and reads no value rows.
			if (type.equals(ResultType.FULL))
			{
				// Rows for this one name across the whole range come back flat and are regrouped
				// per date in getFullAttributes.
				List<DataCurrencyColumnDTO<?>> dtos = dataCurrencyColumnDAO.findAllByDateRange(attributeName,startDate,endDate);
				attributes = getFullAttributes(dtos);	
			}
			else {
				DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attributeName);
				SortedSet<LocalDate> dates = dataColumnOccurrenceMgr.getOccurrencesByColumnName(attributeName, startDate, endDate);
				attributes = getHeaderAttributes(dto,dates);
			}

			return attributes;
		}
		catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error getting attributes", ex);
		}
	}

	
	private SortedSet<CurrencyAttribute> getHeaderAttributes(DataColumnDirectoryDTO dto, SortedSet<LocalDate> dates) throws SQLException
	{
		SortedSet<CurrencyAttribute> attributes = new TreeSet<CurrencyAttribute>();

		// Each header carries the column's display name and description, the occurrence date and
		// the tags looked up for that name.
		for (LocalDate date: dates)
		{
			Set<Tag> tags = tagMgr.getAttributeTags(dto.getColumnDisplayName());
			CurrencyAttribute header = new CurrencyAttribute(dto.getColumnDisplayName(),dto.getColumnDescription(),date,new HashMap<Currency,Double>(),tags);
		
			attributes.add(header);
		}
			
		return attributes;
	}
	

	/**
	 * Groups the rows first by date, then by display name, and builds one attribute per group.
	 * Example: rows (EUR, d1, X), (USD, d1, X) and (EUR, d2, X) give X on d1 with EUR and USD, and
	 * X on d2 with EUR only.
	 */
	private SortedSet<CurrencyAttribute> getFullAttributes(List<DataCurrencyColumnDTO<?>> dtos) throws SQLException
    {
		SortedSet<CurrencyAttribute> attributes = new TreeSet<CurrencyAttribute>();

		// Read the full results set and map the data into a cross-sectional Map of Maps
		Map<LocalDate, Set<DataCurrencyColumnDTO<?>>> dateMap = parseAsDateMap(dtos);
		
		for (Map.Entry<LocalDate, Set<DataCurrencyColumnDTO<?>>> entry : dateMap.entrySet())
		{
			LOG.debug("dateMap processing date -  " + entry.getKey());
			
			// dateMap = <Date, <dtoRecords>>
			// nameMap = <ColumnDisplayName, <dtoRecords>>
			Map<String, Set<DataCurrencyColumnDTO<?>>> nameMap = parseAsNameMapDateConsistent(dateMap.get(entry.getKey()));
			
			for (Map.Entry<String, Set<DataCurrencyColumnDTO<?>>> subEntry : nameMap.entrySet())
			{
				LOG.debug("  nameMap processing column -  " + subEntry.getKey());
				
				// For each set of dtoRecords mapped to a particular column_name extract CurrencyAttribute
				CurrencyAttribute car = map(subEntry.getValue());					
				attributes.add(car);
			} // nameMap entry for loop
			
		} // dateMap entry for loop
		
		return attributes;		
    }
	

	/**
	 * A HashMap keeps no date order; the final order comes from the caller's TreeSet. Rows that
	 * are equal by their equals collapse in the HashSet.
	 */
	private Map<LocalDate, Set<DataCurrencyColumnDTO<?>>> parseAsDateMap(List<DataCurrencyColumnDTO<?>> dtos)
	{
		LocalDate date;
		Set<DataCurrencyColumnDTO<?>> dateSet;
		Map<LocalDate, Set<DataCurrencyColumnDTO<?>>> map = new HashMap<LocalDate, Set<DataCurrencyColumnDTO<?>>>();
		
		for (DataCurrencyColumnDTO<?> dto : dtos)
		{
			date = dto.getDate();
			dateSet = map.get(date);
			
			if (dateSet == null)
			{
				dateSet = new HashSet<DataCurrencyColumnDTO<?>>();
				map.put(date, dateSet);
			}
			
			dateSet.add(dto);
		}
		
		return map;
	}


	/**
	 * Splits one date's rows by display name and throws a DataException if any row carries a
	 * different date from the one before it.
	 */
	private Map<String, Set<DataCurrencyColumnDTO<?>>> parseAsNameMapDateConsistent(Set<DataCurrencyColumnDTO<?>> dtos)
	{
		LocalDate date;
		LocalDate prevDate = null;
		Set<DataCurrencyColumnDTO<?>> nameSet;
		Map<String, Set<DataCurrencyColumnDTO<?>>> map = new HashMap<String, Set<DataCurrencyColumnDTO<?>>>();
		
		for (DataCurrencyColumnDTO<?> dto : dtos)
		{
			date = dto.getDate();
			
			//Verify consistency
			if (prevDate!=null && !date.equals(prevDate))
				throw new DataException("Error, cannot parse name map using dtos with different dates");
			
			// prevDate stays null until the first row has been seen, so the first row is never
			// compared.
			prevDate = date;

			// Split values by ColumnDisplayName
			nameSet = map.get(dto.getColumnDisplayName());
			
			if (nameSet == null)
			{
				nameSet = new HashSet<DataCurrencyColumnDTO<?>>();
				map.put(dto.getColumnDisplayName(), nameSet);
			}
			
			nameSet.add(dto);			
		}
		
		return map;
	}
	
	
	/**
	 * Builds one attribute from rows that share a name and date, and returns null for an empty
	 * set. The description is null when the directory has no entry for the name.
	 */
	@SuppressWarnings("null")
	private CurrencyAttribute map(Set<DataCurrencyColumnDTO<?>> dtos) throws SQLException
	{
	    String desc;
	    CurrencyAttribute car = null;
	    
		for (DataCurrencyColumnDTO<?> dto : dtos )
		{
			// Only the first row creates the attribute; later rows add entries to it, since the
			// grouping guarantees they share its name and date.
			if (car == null)
			{
				desc = null;
				DataColumnDirectoryDTO dataColumnInfo = dataColumnDirMgr.getDataColumnByName(dto.getColumnDisplayName());
				if (dataColumnInfo != null)
				{
					desc = dataColumnInfo.getColumnDescription();
				}
				Set<Tag> tags = tagMgr.getAttributeTags(dto.getColumnDisplayName());
				car = new CurrencyAttribute(
								dto.getColumnDisplayName(),
								desc,
								dto.getDate(),
								new HashMap<Currency, Double>(),
								tags);				
			}

			// Put the Currency with its associated value into the map
			car.put(new Currency(dto.getIsoCode(), null), (Double) dto.getCurrencyValue());
		}
		
        return car;
    }	
	
	
	/**
	 * The order matters: createDataColumn yields the table display name that the currency/date
	 * insert needs, and the occurrence and values are written before the tags.
	 */
	private void saveAttribute(CurrencyAttribute attribute, String username, boolean insertCurrencies, boolean insertCurrencyIdAndDates, boolean activeTransaction)
	{
		try {
			String tableDisplayName = createDataColumn(attribute,username);

			if (insertCurrencies)
			{
				// The attribute's key set is its set of currencies.
				currencyMgr.saveSet(attribute.keySet(),username,activeTransaction);
			}

			if (insertCurrencyIdAndDates)
			{
				insertDataCurrencyRecords(tableDisplayName, attribute.getDate(), attribute.keySet());	
			}

			insertAttributeValues(attribute,username,activeTransaction);
			insertAttributeTags(attribute,username,activeTransaction);
		}
		catch (SQLException ex) {
			LOG.error(ex.getMessage(), ex);
			throw new DataException("Error saving attribute: " + attribute.getName(), ex);
		}
	}

	
    /**
     * A new name gets a market-currency column with NUMBER units and no encryption, while an
     * existing column only has its description updated. Either way, the column's table display
     * name is returned.
     */
    private String createDataColumn(CurrencyAttribute attribute, String username) throws SQLException
    {
    	DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attribute.getName());

		if (dto == null)
		{
			LOG.debug("creating column " + attribute.getName());
	    	DataTableConfiguration tableHelper = new MarketCurrencyDataTableConfiguration();
	    	
	    	dto = dataColumnDirMgr.createDataColumn(tableHelper, attribute.getName(), attribute.getDescription(), UnitType.NUMBER, EncryptionType.NONE);
		}
	    else {
			dataColumnDirMgr.updateDataColumn(attribute.getDescription(), dto);
		}
	    
    	return dto.getDataTableDisplayName();
    }


    /**
     * Insert the currency/date pairs that do not exist yet for the given table and date
     * 
     * @param tableDisplayName
     * @param date
     * @param currencies
     * @throws SQLException
     */
    private void insertDataCurrencyRecords(String tableDisplayName, LocalDate date, Set<Currency> currencies) throws SQLException
    {
    	LOG.debug("insertDataCurrencyRecords");
    	
		// Existing rows are read once, and matching is done on iso code. Example: if EUR exists
		// and the attribute holds EUR and USD, only the USD row is built.
		List<DataCurrencyDTO> existingDataCurrencies = dataCurrencyDAO.findAllByDate(tableDisplayName, date);

		Set<String> existingIsoCodes = getIsoCodesFromDataCurrencyDTOs(existingDataCurrencies);
		
		List<DataCurrencyDTO> dataCurrencyDTOs = new ArrayList<DataCurrencyDTO>();
		
		// Ensure that only non-existing currency/date pairs are added to the batch
		for (Currency currency : currencies)
		{
			if (!existingIsoCodes.contains(currency.getID()))
	        {
				DataCurrencyDTO dto = new DataCurrencyDTO();
				dto.setIsoCode(currency.getID());
				dto.setDate(date);
				dto.setTableDisplayName(tableDisplayName);

				dataCurrencyDTOs.add(dto);
	        }
		}
		
		// The batch insert is skipped when every currency already has its row for this date.
		if (!dataCurrencyDTOs.isEmpty())
		{
			LOG.debug("insert dataCurrencyDTOs");
			dataCurrencyDAO.insertBatch(dataCurrencyDTOs);
			LOG.debug("Currency/Date rows (" + dataCurrencyDTOs.size() + ") are inserted");
		}
    }	
    
    
    /**
     * Extract the currency iso codes from DataCurrencyDTOs
     * 
     * @param dtos
     * @return the iso codes, empty if dtos is null
     */
	private Set<String> getIsoCodesFromDataCurrencyDTOs(List<DataCurrencyDTO> dtos)
    {
    	// A null list gives an empty immutable set, so callers can test membership without a null
    	// check.
    	if (dtos == null)
    		return Collections.emptySet();
    	
    	// The set is sized up front to the number of rows.
    	Set<String> symbols = new HashSet<String>(dtos.size());
    	
	    for (DataCurrencyDTO dto : dtos)
	    {
	    	symbols.add(dto.getIsoCode());
	    }
	    
	    return symbols;    	
    }
    
    
	/**
	 * Records the occurrence, saves the currencies not yet known to currencyMgr, then replaces
	 * every value stored for this name and date with the attribute's entries.
	 */
	private void insertAttributeValues(CurrencyAttribute attribute, String username, boolean activeTransaction) throws SQLException
    {
		// This will add or replace the currency values of the attribute on its date
		
    	// Need to add the dates
		dataColumnOccurrenceMgr.addOccurrence(attribute.getName(), attribute.getDate());

		List<DataCurrencyColumnDTO<Object>> dataCurrencyColumnDTOs = new LinkedList<DataCurrencyColumnDTO<Object>>();
		
		// Collect the currencies that might need inserting
		Set<Currency> currenciesExisting = currencyMgr.getSet();
		Set<Currency> currenciesToAdd = new HashSet<Currency>();
		
		Set<Currency> currencies = attribute.keySet();
		for (Currency currency : currencies)
		{
			// Need to add the currency (if doesn't exist)
	        if (!currenciesExisting.contains(currency))
	        {
	        	currenciesToAdd.add(currency);
	        }
	        
	        // Add to the batch
	        DataCurrencyColumnDTO<Object> dataCurrencyColumnDTO = new DataCurrencyColumnDTO<>();
	        
	        dataCurrencyColumnDTO.setColumnDisplayName(attribute.getName());
	        dataCurrencyColumnDTO.setDate(attribute.getDate());
	        // Each row carries the attribute's name and date, one currency's iso code and that
	        // currency's value.
	        dataCurrencyColumnDTO.setValue(attribute.get(currency));
	        dataCurrencyColumnDTO.setIsoCode(currency.getID());
	        
	        dataCurrencyColumnDTOs.add(dataCurrencyColumnDTO);
		}

		currencyMgr.saveSet(currenciesToAdd,username,activeTransaction);
		
		// An attribute with no currencies still gets its occurrence recorded, but any values
		// already stored for that date stay, because replaceBatch is skipped.
		if (!dataCurrencyColumnDTOs.isEmpty())
		{
			dataCurrencyColumnDAO.replaceBatch(attribute.getName(), attribute.getDate(), dataCurrencyColumnDTOs);
			
			LOG.debug("Currency values (" + dataCurrencyColumnDTOs.size() + ") are inserted for attribute " + attribute.getName());
		}
    }


	private void insertAttributeTags(CurrencyAttribute attribute, String username, boolean activeTransaction) throws SQLException
    {
		// Tag persistence is left to the tag manager with the same user and transaction flag.
		tagMgr.saveCurrencyAttributeTags(attribute, username, activeTransaction);
    }
}
