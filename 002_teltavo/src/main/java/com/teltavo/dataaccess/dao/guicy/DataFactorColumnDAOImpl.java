/*
 * Reads and writes factor values that live as columns of data tables, where a column display name
 * is resolved through the column directory into a table name and a physical column name. Every
 * statement gets its parameters from the buildParamsMap overloads, which do that resolution and
 * fill tableName, factorColumnName, factorName, date and val. Each finder then copies the caller's
 * display name onto the returned rows. Writes insert or update one value, insert one row holding
 * several columns, or replace. A replace first blanks a row or a column for a date, then rewrites
 * the values through client batches that flush every 1001 statements. The replace methods reject
 * mixed column names or dates before anything is blanked.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataColumnDirectoryCache;
import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataFactorColumnDAO;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ColumnDisplayNameValuePairDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.key.DataFactorColumnKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DataFactorColumnDAOImpl extends AbstractDataColumnDAO implements DataFactorColumnDAO {
	private static final Logger LOG =  Logger.getLogger(DataFactorColumnDAOImpl.class);
	/**
	 * Shared by updateBatch and saveOrUpdateBatch. Their counter starts at 0 and flushes only when
	 * it equals this value after a statement, so each full batch holds 1001 statements.
	 */
	private static final int BATCH_SIZE_FOR_BATCH_UPDATES = 1000;


	/**
	 * The client, directory DAO and both caches go to the base class; client and columnCache used
	 * below come from it.
	 */
	@Inject
	public DataFactorColumnDAOImpl( SqlMapClient client, DataFactorDAO dataFactorDAO, DataColumnDirectoryDAO dataColumnDirDAO, IDataColumnDirectoryCache columnCache, IDataTableDirectoryCache tableCache ) {
		super(client, dataColumnDirDAO, columnCache, tableCache);		
	}


	@Override
	public DataFactorColumnDTO findById( DataFactorColumnKey key ) throws SQLException {
		String LM =  "findByKey - " + key.getFactorColumnDisplayName() + " " + key.getFactorName() + " " + key.getDate();
		LOG.debug( LM );

		// The key becomes a DTO so the display name is resolved into tableName and
		// factorColumnName; the statement never receives the display name itself.
		Map<String,Object> params = buildParamsMap(key);

		DataFactorColumnDTO result =  (DataFactorColumnDTO)client.queryForObject( "datafactorcolumn.findByKey", params );

		// The parameters carry only the physical column name, so the display name from the key is
		// copied back onto the found row; a missing row is returned as null.
		if ( result != null ) { 
			result.setFactorColumnDisplayName(key.getFactorColumnDisplayName());
		}

		return result;
	}
	
	@Override
	public List<DataFactorColumnDTO> findAll(String factorColumnDisplayName) throws SQLException {
		String LM =  "findAll - " +  factorColumnDisplayName;
		LOG.debug( LM );

		// Only the table and physical column are meaningful here; factorName and date stay null in
		// this map.
		Map<String,Object> params = buildParamsMap(factorColumnDisplayName);


		List<DataFactorColumnDTO> results = client.queryForList( "datafactorcolumn.findAll", params );

		for ( DataFactorColumnDTO dto: results ) {
			dto.setFactorColumnDisplayName(factorColumnDisplayName);
		}

		return results;
	}
	
	@Override
	public List<DataFactorColumnDTO> findAll() throws SQLException {
		throw new UnsupportedOperationException();
	}
	
	@Override
	public List<DataFactorColumnDTO> findAllByFactorName( String factorColumnDisplayName, String factorName ) throws SQLException {
		String LM =  "findAllByFactorName - " +  factorColumnDisplayName + " " + factorName;
		LOG.debug( LM );

		// This put replaces the null that buildParamsMap left under factorName.
		Map<String,Object> params = buildParamsMap(factorColumnDisplayName);
		params.put( "factorName", factorName );
		
		List<DataFactorColumnDTO> results = client.queryForList( "datafactorcolumn.findAllByFactorName", params);

		for ( DataFactorColumnDTO dto: results ) {
			dto.setFactorColumnDisplayName(factorColumnDisplayName);
		}

		return results;

	}	
	
	@Override
	public List<DataFactorColumnDTO> findAllByDate( final String factorColumnDisplayName, final LocalDate date) throws SQLException {
		// A single day is queried as a range whose start and end are both that date.
		return findAllByDateRange( factorColumnDisplayName, date, date );
	}	
	
	@Override
	public List<DataFactorColumnDTO> findAllByDateRange(String factorColumnDisplayName,  LocalDate startDate, LocalDate endDate) throws SQLException {
		String LM =  "findAllByDate - factorColumn-" + factorColumnDisplayName +  " startDate-" +startDate + " endDate-"+endDate;
		LOG.debug( LM );

		Map<String,Object> params = buildParamsMap(factorColumnDisplayName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);

		List<DataFactorColumnDTO> results = client.queryForList( "datafactorcolumn.findAllByDateRange", params);

		for ( DataFactorColumnDTO dto: results ) {
			dto.setFactorColumnDisplayName(factorColumnDisplayName);
		}

		return results;
	}

	@Override
	public List<DataFactorColumnDTO> findFactorAttributeForTimeSeries( String columnDisplayName,
			                                                           String factorName, 
                                                                       LocalDate startDate,
                
                                                                       LocalDate endDate) throws SQLException {
		// A null name fails here with a NullPointerException carrying the message; the dates are
		// not checked.
		Preconditions.checkNotNull( columnDisplayName, "columnDisplayName ( Factor attribute name) is required." );
		Preconditions.checkNotNull( factorName, "Factor Name is required." );
		String methodName = "findFactorAttributeForTimeSeries";
		String LM =  methodName + " - column-" + columnDisplayName +  " factor name-" +factorName + " startDate-" +startDate + " endDate-"+endDate;
		LOG.debug( LM );

		Map<String,Object> params = buildParamsMap(columnDisplayName);
		params.put("factorName", factorName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);

		List<DataFactorColumnDTO> results = client.queryForList( "datafactorcolumn.findFactorAttributeForTimeSeries", params);

		for ( DataFactorColumnDTO dto: results ) {
			dto.setFactorColumnDisplayName(columnDisplayName);
		}

		return results;

		
	}

	@Override
	public List<DataFactorColumnDTO> findFactorVariancesByDateRange(String factorName,  LocalDate startDate, LocalDate endDate) throws SQLException {
		String LM = String.format("findOneByDateRange - factorColumn-%s startDate-%s endDate-%s", factorName, startDate, endDate);
		LOG.debug( LM );

		// The factor name is used three ways: it resolves the column through the directory, fills
		// the factorName filter, and becomes the display name on each returned row.
		Map<String,Object> params = buildParamsMap(factorName);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("factorName", factorName);

		List<DataFactorColumnDTO> results = client.queryForList( "datafactorcolumn.findOneByDateRange", params);

		for ( DataFactorColumnDTO dto: results ) {
			dto.setFactorColumnDisplayName(factorName);
		}

		return results;
	}

	@Override
	public Map<String,List<DataFactorColumnDTO>> findAllMultipleColumnsByDate(String tableName, List<String> columnNameFilter, LocalDate date) throws SQLException {
		throw new UnsupportedOperationException( "Error, not yet implemented" );
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public DataFactorColumnDTO saveOrUpdate( DataFactorColumnDTO dto ) throws SQLException {
		LOG.debug( "saveOrUpdate" );
		Map<String,Object> params = buildParamsMap(dto);
		// Insert or update is chosen by a separate findById query, so each call runs two
		// statements. The same DTO that was passed in is returned.
		if(findById(dto.toKey()) == null) {
	        client.insert("datafactorcolumn.save", params);
		} else {
			client.update("datafactorcolumn.update", params);
		}
		return dto;
	}

	@Override
	@Save(onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveOrReplaceMultipleColumnsBatch(Collection<List<DataFactorColumnDTO>> dtos) throws SQLException {
		LOG.debug("saveMultipleColumnsCollection");
		
		LOG.debug("Starting a batch");
    	// One client batch wraps every list. saveOrReplaceMultipleColumnsDifferentTables splits
    	// each list by table before writing.
    	client.startBatch();
		
		for ( List<DataFactorColumnDTO> dtoList: dtos ) {
			saveOrReplaceMultipleColumnsDifferentTables(dtoList);
		}
		
		LOG.debug("Executing a batch");
    	client.executeBatch();
    	LOG.debug("Finished Executing a batch");
	}
	
	/**
	 * Save multiple columns in different tables
	 * @param dto list of DataFactorColumnDTO
	 * @throws SQLException
	 */
	private void saveOrReplaceMultipleColumnsDifferentTables(List<DataFactorColumnDTO> dto) throws SQLException {
        // Splits the list by table so that each call to saveOrReplaceMultipleColumns sees columns
        // of one table only.
        ListMultimap<String, DataFactorColumnDTO> columnsPerTable = groupByTableName(dto);
        //The same as the single table case, just invoke for each table
        for(String tableName : columnsPerTable.keySet()) {
            // Within a table the DTOs keep their input order, because ArrayListMultimap keeps a
            // list per key. The order in which tables are visited is not guaranteed to follow the
            // input.
            List<DataFactorColumnDTO> columns = columnsPerTable.get(tableName);
            saveOrReplaceMultipleColumns(columns);
        }		
	}
	
    
    private ListMultimap<String, DataFactorColumnDTO> groupByTableName(List<DataFactorColumnDTO> dtos) throws SQLException {
        // Retrieve a batch list of columns
        Set<String> columnDisplayNames = Sets.newHashSet();
        for(DataFactorColumnDTO column : dtos) {
        	columnDisplayNames.add(column.getFactorColumnDisplayName());
        }
        Map<String, DataColumnDirectoryDTO> columns = columnCache.getColumns(columnDisplayNames);
        
        ListMultimap<String, DataFactorColumnDTO> multimap = ArrayListMultimap.create();
        // Group by table name
        for(DataFactorColumnDTO dto : dtos) {
            DataColumnDirectoryDTO column = columns.get(dto.getFactorColumnDisplayName());
            // validateColumnExists sees each lookup result before getDataTableName is called on
            // it.
            validateColumnExists(dto.getFactorColumnDisplayName(), column);
            
        	String tableName = column.getDataTableName();
            multimap.put(tableName, dto);
        }
        return multimap;
    }
	
	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public void saveOrReplaceMultipleColumns(List<DataFactorColumnDTO> dtos) throws SQLException {
		LOG.debug("saveMultipleColumns");

		// An empty list writes nothing. Without this return, iterator().next() below would throw
		// NoSuchElementException.
		if ( dtos.isEmpty() ) {
			return;
		}

		// Check if there's already data at (name,date).
		// We do this by pulling back the first of the DTOs and querying its 
		// column values.
		
		DataFactorColumnDTO dto = findById(dtos.iterator().next().toKey());
		if(dto != null) {
			//Something exists already..so we need to replace
	        String tableName = getTableName(dto);
	        // The factor name and date come from the row found for the first DTO's key. The other
	        // DTOs are not compared with them on this path.
	        String factorName = dto.getFactorName();
	        LocalDate date = dto.getDate();
	        Map<String,Object> nullParams = new HashMap<String, Object>();
	        nullParams.put("tableName", tableName);
	        nullParams.put("factorName", factorName);
	        nullParams.put("date", date);
	        List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
	        // Every factor column of the table is listed and paired with null, so updateToNull
	        // blanks the whole row for this factor and date, not only the columns being written.
	        // updateBatch then sets the given columns with one update statement each.
	        List<String> columnNames = client.queryForList("datafactorcolumn.findAllFactorColumns", tableName);
	        for (String columnName : columnNames) {
	            columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(columnName, null));
	        }
	        nullParams.put("columnNameValuePairList", columnNameValuePairList);
	        client.update("datafactorcolumn.updateToNull", nullParams); // update to null for all columns

	        
	        //Do the batch replace now
	        updateBatch(dtos);
	        
		} else {
			//Just save
			Map<String,Object> params = buildParamsMap(dtos);
			// One insert carries every value in columnNameValuePairList, creating the row with all
			// given columns at once. The list form of buildParamsMap has already rejected DTOs
			// that differ in table, factor or date.
			client.insert("datafactorcolumn.save", params );
		}
	}
	
	private String getTableName(DataFactorColumnDTO dto) throws SQLException {
        // This works on a row returned by findById because findById copies the display name onto
        // it.
        DataColumnDirectoryDTO column = getColumn(dto.getFactorColumnDisplayName());
        return column.getDataTableName();
	}

	@Override
	public void updateBatch( List<DataFactorColumnDTO> dtos ) throws SQLException {

		// Trace with 2500 DTOs. The 1st starts a batch and the 1001st flushes it (counter 1000),
		// and the 1002nd starts another that flushes at the 2002nd. The last 498 leave the counter
		// at 498 and are flushed after the loop. An empty list never starts a batch.
		int batchCount = 0;
		
		for (DataFactorColumnDTO dto : dtos) {
			if(batchCount == 0) {
				LOG.debug("Starting a batch");
				client.startBatch();
			}
			Map<String,Object> params = buildParamsMap(dto);
			client.update("datafactorcolumn.update", params);

			// The counter is compared before it is incremented, which is why a full batch reaches
			// 1001 statements.
			if(batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
				LOG.debug("Executing a batch");
            	client.executeBatch();
            	batchCount = 0;
            	LOG.debug("Finished Executing a batch");				            	
            } else {
            	batchCount++;
            }			
		}
		// A positive counter means a batch was started and not yet executed.
		if(batchCount > 0) {
			LOG.debug("Executing batch");
			client.executeBatch();
		}
		LOG.debug("end updateBatch()");
	}

	@Override
	public void updateBatch(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) throws SQLException {
        // populateDTOList pairs the arrays by index and rejects unequal lengths before any write.
        List<DataFactorColumnDTO> dtos = populateDTOList(factorColumnDisplayName, date, factorNames, values);
        updateBatch(dtos);
	}
	
	@Override
	public void replaceBatch(String factorColumnDisplayName, LocalDate date, List<DataFactorColumnDTO> dtos) throws SQLException {
        // update to null for all the used records
        DataFactorColumnKey key = new DataFactorColumnKey(factorColumnDisplayName, null, date);
		// The key has no factor name, so updateToNullForDate receives the column's table, physical
		// name and date with factorName null.
		Map<String, Object> params = buildParamsMap(key);
        
        if(!dtos.isEmpty()) {
        	Set<String> columnNames = new HashSet<String>();
        	Set<LocalDate> dates = new HashSet<LocalDate>();
        	
        	for(DataFactorColumnDTO d : dtos) {
        		columnNames.add(d.getFactorColumnDisplayName());
        		dates.add(d.getDate());
        	}
        	
        	// These sets hold distinct values, so a size above one means mixed input. The DTOs are
        	// not compared with this method's own column and date arguments.
        	if(columnNames.size() > 1)
        		throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
        	
        	if(dates.size() > 1)
        		throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
        	
        }
        // The whole column is nulled for the date only after the input has been checked.
        client.update("datafactorcolumn.updateToNullForDate", params);
        // With an empty list the column is only cleared; clearForDate relies on this.
        if(!dtos.isEmpty()) {
        	updateBatch(dtos);   
        }        
	}
	
	@Override
	public void replaceBatch(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) throws SQLException {
        List<DataFactorColumnDTO> dtos = populateDTOList(factorColumnDisplayName, date, factorNames, values);
        // Same as the list form, after the arrays are turned into DTOs.
        replaceBatch(factorColumnDisplayName, date, dtos);		
	}	

	@Override
	public void clearForDate( String columnName, LocalDate date ) throws SQLException {
		// Clearing is a replace with no new values.
		replaceBatch(columnName, date, Collections.<DataFactorColumnDTO>emptyList());		
	}

	@Override
	public int delete( DataFactorColumnKey key ) throws SQLException {
		// The row is not removed. The updateToNull statement runs with this key's table, column,
		// factor and date, and the count client.update reports is returned.
		Map<String,Object> params = buildParamsMap(key);
		return client.update("datafactorcolumn.updateToNull", params);
	}
	
	private Map<String,Object> buildParamsMap(DataFactorColumnDTO dto) throws SQLException {
		// getColumn maps the display name to its directory entry. The map holds the physical
		// column name, and val is copied whether or not the DTO set it.
		DataColumnDirectoryDTO columnInfoDTO = getColumn(dto.getFactorColumnDisplayName());
        Map<String,Object> params = new HashMap<String, Object>();
        
        String tableName = columnInfoDTO.getDataTableName();
        params.put( "tableName", tableName );
		params.put( "factorColumnName", columnInfoDTO.getColumnName() );
		params.put( "factorName", dto.getFactorName() );
		params.put( "date", dto.getDate() );
		params.put( "val", dto.getVal() );

		return params;
	}

	
	/**
	 * Builds one row's parameters from several columns. For example, DTOs for two columns of table
	 * T, both with factor F and date D, give tableName T, factorName F, date D and two pairs of
	 * physical column name and value.
	 */
	private Map<String,Object> buildParamsMap(List<DataFactorColumnDTO> dtos) throws SQLException {
        Map<String,Object> params = new HashMap<String, Object>();
        
        String prevTableName = null;
        String prevFactorName = null;
        LocalDate prevDate = null;
        List<ColumnDisplayNameValuePairDTO> columnNameValuePairList = Lists.newArrayList();
        int i = 0;
        //Get the column DTOs
        Set<String> columnDisplayNames = Sets.newHashSet();
        for(DataFactorColumnDTO dto : dtos) {
        	columnDisplayNames.add(dto.getFactorColumnDisplayName());
        }
        // One cache call resolves every distinct display name in the list.
        Map<String, DataColumnDirectoryDTO> columns = columnCache.getColumns(columnDisplayNames);
        //Populate the input 
        for (DataFactorColumnDTO dto : dtos) {
        	DataColumnDirectoryDTO column = columns.get(dto.getFactorColumnDisplayName());
            validateColumnExists(dto.getFactorColumnDisplayName(), column);
            String tableName = column.getDataTableName();
        	String factorName = dto.getFactorName();
        	LocalDate date = dto.getDate();

            if ( i > 0 ) {
            	// From the second DTO on, a table, factor or date that differs from the previous
            	// DTO throws, so one insert never spans two rows.
            	if(!prevTableName.equals(tableName) || !prevFactorName.equals(factorName) || !prevDate.equals(date) ) {
                    throw new IllegalArgumentException("Internal error - All dtos should have the same tableName, factorName and date");
            	}
        	}
        	prevTableName = tableName;
        	prevFactorName = factorName;
        	prevDate = date;

            // Pairs are keyed by physical column name, not by display name.
            columnNameValuePairList.add(new ColumnDisplayNameValuePairDTO(column.getColumnName(), dto.getVal()) );
            i++;
        }
		// After the loop the prev values hold what all DTOs share. An empty list would leave them
		// null with an empty pair list; the one caller returns early on empty input.
		params.put( "tableName", prevTableName );
		params.put( "factorName", prevFactorName );
		params.put( "date", prevDate );
		params.put("columnNameValuePairList", columnNameValuePairList);

		return params;
	}

	
	private Map<String,Object> buildParamsMap( String columnDisplayName ) throws SQLException {
		// Only the display name is set, so the map carries nulls for factorName and date until
		// callers put their own values.
		DataFactorColumnDTO dto = new DataFactorColumnDTO();
		dto.setFactorColumnDisplayName(columnDisplayName);
		return buildParamsMap(dto);

	}
	
	private Map<String,Object> buildParamsMap( DataFactorColumnKey key ) throws SQLException {
		DataFactorColumnDTO dto = new DataFactorColumnDTO();
		dto.setFactorColumnDisplayName(key.getFactorColumnDisplayName());
		dto.setDate(key.getDate());
		dto.setFactorName(key.getFactorName());
		return buildParamsMap(dto);
	}
	
	
	private List<DataFactorColumnDTO> populateDTOList(String factorColumnDisplayName, LocalDate date, String[] factorNames, double[] values) {
		// Unequal lengths throw before any DTO is built. For example, two factor names with two
		// values give two DTOs, each sharing the column and date.
		if( factorNames.length != values.length ) {
			throw new IllegalArgumentException("Error, factorNames and values arrays must have equal length.");
		}

		List<DataFactorColumnDTO> dtos = new ArrayList<DataFactorColumnDTO>(factorNames.length);
        DataFactorColumnDTO dto = null;
        for (int i = 0; i < factorNames.length; i++) {
            dto = new DataFactorColumnDTO();
            dto.setFactorColumnDisplayName(factorColumnDisplayName);
            dto.setDate(date);
            dto.setFactorName(factorNames[i]);
            dto.setVal(values[i]);
            dtos.add(dto);
        }
        return dtos;
	}

	
	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public void saveOrReplaceColumnBatch( final String columnDisplayName, final LocalDate date, final List<DataFactorColumnDTO> dtos ) throws SQLException {
        // update to null for all the used records
        DataFactorColumnKey key = new DataFactorColumnKey(columnDisplayName, null, date);
		// As in replaceBatch, the map names the column's table and physical column for the date
		// with factorName null.
		Map<String, Object> params = buildParamsMap(key);

        if(!dtos.isEmpty()) {
        	Set<String> columnDisplayNames = new HashSet<String>();
        	Set<LocalDate> dates = new HashSet<LocalDate>();
        	for(DataFactorColumnDTO d : dtos) {
        		columnDisplayNames.add(d.getFactorColumnDisplayName());
        		dates.add(d.getDate());
        	}
        	
        	// The checks run before the clearing, so invalid input leaves the column as it was.
        	if(columnDisplayNames.size() > 1)
        		throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
        	
        	if(dates.size() > 1)
        		throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
        }
        // The column is blanked for the date even when the list is empty.
        updateColumnToNullForDate(params);
        if(!dtos.isEmpty()) {
        	// Unlike replaceBatch, this goes through saveOrUpdate, so a factor with no row for the
        	// date is inserted rather than only updated.
        	saveOrUpdateBatch(dtos);
        }		

    }

    private int updateColumnToNullForDate(Map<String, Object> params) throws SQLException { 
    	// Returns the updated-row count, which saveOrReplaceColumnBatch ignores.
    	return client.update("datafactorcolumn.updateToNullForDate", params);
    }
    
    private <T> void saveOrUpdateBatch( List<DataFactorColumnDTO> dtos ) throws SQLException {
        int batchCount = 0;
        for (DataFactorColumnDTO dto : dtos) {
            if(batchCount == 0) {
            	LOG.debug("Starting batch");
            	client.startBatch();
            }
            // Each DTO costs a findById query plus an insert or update. The counter counts DTOs,
            // not statements.
            saveOrUpdate(dto);
            if(batchCount == BATCH_SIZE_FOR_BATCH_UPDATES) {
            	LOG.debug("Executing batch");
            	// The row count is only logged, and the final flush after the loop does not read
            	// it.
            	int numRows = client.executeBatch();
            	batchCount = 0;
            	LOG.debug("Finished batch, "+numRows+" rows updated.");
            } else {
            	batchCount++; 
            }           
        }
        if(batchCount > 0) {
        	LOG.debug("Executing batch ...");
        	client.executeBatch();
        }
        LOG.debug("end updateBatch()");
    }

}
