/*
 * Stores and reads metadata attached to a named attribute time series. The metadata lives in two
 * places: a data column whose name carries the "dcmd." prefix, and metadata rows that are linked
 * to that column and to its table. Saving converts the model object to DTOs, then creates or
 * updates the prefixed column. It then resolves the column's table name and stamps every DTO with
 * the table and column names before writing it. Reading adds the same prefix to query the rows and
 * strips it from the returned model's name. SQLExceptions are rethrown as DataException.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.AttributeTimeSeriesMetadataDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.table.DataColumnMetadataDataTableConfiguration;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.dto.factory.AttributeTimeSeriesMetadataDTOConverter;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/** Class to interact with Data Controller for AttributeTimeSeriesMetadata / Data Column Metadata*/
public final class AttributeTimeSeriesMetadataManager extends AbstractDataManagerUnencryptedTxTemplate<AttributeTimeSeriesMetadata<?>>{
	
	private static final Logger LOG = Logger.getLogger(AttributeTimeSeriesMetadataManager.class);
	
	/** really, this is just Data Column Metadata... but the model objects is AttributeTimeSeriesMetadata*/
	private static final String COLUMN_PREFIX = "dcmd"; //to avoid name conflicts with other Data Columns

	private final DataColumnDirectoryManager dataColumnDirectoryManager;
	private final DataTableDirectoryDAO dataTableDirectoryDAO;
    private final AttributeTimeSeriesMetadataDAO attributeTimeSeriesDAO;
    private final AttributeTimeSeriesMetadataDTOConverter factory;
	
	@Inject
	private AttributeTimeSeriesMetadataManager(SqlMapClientProvider provider, DataColumnDirectoryManager dataColumnDirectoryManager,
			AttributeTimeSeriesMetadataDAO attributeTimeSeriesDAO, AttributeTimeSeriesMetadataDTOConverter factory,
			DataTableDirectoryDAO dataTableDirectoryDAO){
		super(provider);
		this.dataColumnDirectoryManager = dataColumnDirectoryManager;
		this.attributeTimeSeriesDAO = attributeTimeSeriesDAO;
		this.dataTableDirectoryDAO = dataTableDirectoryDAO;

		this.factory = factory;
	}

	@Override
	protected void executeSave(AttributeTimeSeriesMetadata<?> object, String username, boolean activeTransaction) {
		// Wraps the single object in a set so that single and bulk saves share one code path.
		Set<AttributeTimeSeriesMetadata<?>> set = Sets.newHashSet();
		set.add(object);
		executeSaveSet(set, username, activeTransaction);
		
	}

	@Override
	protected void executeSaveSet(Set<? extends AttributeTimeSeriesMetadata<?>> objects, String username, boolean activeTransaction) {
		//use MetaDataTable
		DataTableConfiguration config = new DataColumnMetadataDataTableConfiguration(username);
		// One table configuration, built from the username, serves every object in the set. The
		// first SQLException ends the loop, and any objects after it are not attempted.
		for(AttributeTimeSeriesMetadata<?> att : objects){
			try {
				saveAttributeTimeSeriesMetadata(config, att);
			}
			catch (SQLException e) {
				String errorMessage = "An error occured while saving AttributeTimeSeriesMetadata "+att.getName();
				LOG.error(errorMessage, e);
				throw new DataException(errorMessage, e);
			}
		}
	}
	
	private <T> Collection<AttributeTimeSeriesMetadataDTO<T>> saveAttributeTimeSeriesMetadata(DataTableConfiguration config,
			AttributeTimeSeriesMetadata<T> att) throws SQLException {
		Collection<AttributeTimeSeriesMetadataDTO<T>> dtos = factory.convertToDTOs(att);
		// The column is created or updated before the DTOs are stamped, because both the table
		// display name and the column name come from its directory entry.
		DataColumnDirectoryDTO column = createMetadataColumn(config, att);
		String tableDisplayName = column.getDataTableDisplayName();
		// Maps the column's table display name to the stored table name.
		String tableName = dataTableDirectoryDAO.findTableNameByTableDisplayName(tableDisplayName);
		for(AttributeTimeSeriesMetadataDTO<?> dto : dtos){
			dto.setDataTableName(tableName);
			// Every DTO from one model object gets the same column name, for example "dcmd.speed".
			dto.setTimeseriesDataName(column.getColumnName());
			attributeTimeSeriesDAO.saveOrUpdate(dto);
		}
		return dtos;
	}
	
	private DataColumnDirectoryDTO createMetadataColumn(DataTableConfiguration config, AttributeTimeSeriesMetadata<?> att) throws SQLException {
		// For an attribute named "speed" this gives "dcmd.speed".
		String columnName = addColumnPrefixToName(att.getName());
		DataColumnDirectoryDTO dto = dataColumnDirectoryManager.getDataColumnByName(columnName);
		if(dto == null){
			LOG.debug("creating column "+ columnName);
			// No column exists under that name yet, so one is created with the attribute's
			// description and unit type and EncryptionType.NONE.
			return dataColumnDirectoryManager.createDataColumn(config, columnName, att.getDescription(), att.getUnitType(), EncryptionType.NONE, false);
		}
		else{	
			//the only attribute thats actually stored on the Data Column side...
			validateAttributeUnitRemainsTheSame(att, dto);
			// The unit check has passed at this point, so only the description is pushed to the
			// existing column.
			return dataColumnDirectoryManager.updateDataColumn(att.getDescription(), dto);
		}
	}

	/**
	 * Compares units case-insensitively, so a stored "Kg" and a new "kg" pass, while "kg" against
	 * "lb" throws DataException. A stored unit name of null never matches.
	 */
	private void validateAttributeUnitRemainsTheSame(AttributeTimeSeriesMetadata<?> att, DataColumnDirectoryDTO dto) {
		String oldUnit = dto.getUnitTypeName();
		String newUnit = att.getUnitType().getName();
		if(!newUnit.equalsIgnoreCase(oldUnit)){
			throw new DataException("Cannot save "+att.getName()+" with unit "+newUnit + " since it previously had unit "+oldUnit);
		}
	}
	public <T> AttributeTimeSeriesMetadata<T> getAttributeTimeSeriesMetadata(String name, String attributeName){
		try {
			String metadataColumnName = addColumnPrefixToName(name);
	    
			// Looks up rows using the prefixed column name together with the attribute name.
			List<AttributeTimeSeriesMetadataDTO<T>> dtos = attributeTimeSeriesDAO.findAllByNameAndColumnName(metadataColumnName, attributeName);
			AttributeTimeSeriesMetadata<T> retval =  factory.convertToModelObject(dtos);
			// A null conversion result passes through as null. Otherwise the name is cloned
			// without the prefix, so "dcmd.speed" comes back as "speed", the name the caller
			// passed in.
			return retval == null  ? null : retval.cloneWithDifferentName(removeColumnPrefixFromName(retval.getName()) );
		} catch (SQLException e) {
			throw new DataException(e);
		}
	}
	
	private <T> String addColumnPrefixToName(String name){
		return COLUMN_PREFIX +"." +name;
	}
	private String removeColumnPrefixFromName(String columnDisplayName){
		// Drops everything up to and including the first '.', so "dcmd.a.b" becomes "a.b". A name
		// with no dot comes back whole, because indexOf returns -1 and substring(0) is the full
		// string.
		return columnDisplayName.substring(columnDisplayName.indexOf('.')+1);
	}

	public void delete(String attributeName, String userId, boolean activeTransaction) {
		try{
			// Deletes every metadata row matching the given column name exactly as passed. Any
			// SQLException becomes a DataException.
			attributeTimeSeriesDAO.deleteAllByColumnName(attributeName);
		}
		catch(SQLException e){
			throw new DataException(e);
		}
	}
	
}
