package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.db.commons.type.DataTableType;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Keeps the directory of data tables. A display name is the type's required prefix, then "suffix_"
 * when there is a suffix, then the table index. A new table is started once the current one holds
 * the maximum number of columns for its type.
 */
public final class DataTableDirectoryManager {
	private static final Logger LOG = Logger.getLogger(DataTableDirectoryManager.class);

	private final DataTableDirectoryDAO dataTableDirDAO;
	private final DataColumnOccurrenceDAO dataColumnOccurrenceDAO;
	private final DataColumnDirectoryDAO dataColumnDirectoryDAO;
	private final DataColumnTagDAO dataColumnTagDAO;
	
	/**
	 * Private so that instances come only from the Guice injector.
	 */
	@Inject
	private DataTableDirectoryManager(DataTableDirectoryDAO dataTableDirDAO, DataColumnDirectoryDAO dataColumnDirectoryDAO,
					DataColumnTagDAO dataColumnTagDAO, DataColumnOccurrenceDAO dataColumnOccurrenceDAO) {
		this.dataTableDirDAO = dataTableDirDAO;
		this.dataColumnDirectoryDAO = dataColumnDirectoryDAO;
		this.dataColumnTagDAO = dataColumnTagDAO;
		this.dataColumnOccurrenceDAO = dataColumnOccurrenceDAO;
	}

	/**
	 * Check is table alredy exists
	 * @param tableDisplayName the table name for which to check
	 * @return true if exists
	 * @throws SQLException
	 */
	boolean isTableExists(String tableDisplayName) throws SQLException {
		// A directory entry found by display name is what counts as existence.
		DataTableDirectoryDTO dataDirDTO = this.dataTableDirDAO.findByTableDisplayName(tableDisplayName);
		return dataDirDTO != null;
	}

	/**
	 * 
	 * @param tableId the tableId for which we want to get the table name
	 * @return tableName
	 * @throws SQLException
	 */
	String getTableName(Integer tableId) throws SQLException {
		DataTableDirectoryDTO dto = this.dataTableDirDAO.findById(tableId);
	
		// An unknown id gives null rather than an exception.
		if (dto != null) {
			return dto.getTableName();
		}
		return null;
	}

	/**
	 * Remove the table metadata for the given tabeDisplayName
	 * @param tableDisplayName
	 * @throws SQLException
	 */
	void removeTable(String tableDisplayName) throws SQLException {
		DataTableDirectoryDTO dataTableDirDTO = this.dataTableDirDAO.findByTableDisplayName(tableDisplayName);

		// An unknown display name is a no-op, so tags and occurrences stored under that name are
		// left alone.
		if(dataTableDirDTO != null) {
			// Dependent metadata (tags, occurrences, column entries) is removed before the
			// directory entry itself, which goes last.
			this.dataColumnTagDAO.deleteByTableDisplayName(tableDisplayName);
			this.dataColumnOccurrenceDAO.deleteByTableDisplayNameAndDateDynamic(tableDisplayName,null);
			this.dataColumnDirectoryDAO.deleteByDataTableId(dataTableDirDTO.getDataTableId());
			this.dataTableDirDAO.superDelete(dataTableDirDTO.getDataTableId());
		}
	}
	
	/**
	 * Remove all the tables with the same type and suffix from the table directory.
	 * 
	 * @param config the configuration with Type/Suffix
	 * @return how many tables have been deleted
	 * @throws SQLException
	 */
	int removeDataTableIndex(DataTableConfiguration config) throws SQLException {
		return this.dataTableDirDAO.deleteDataTableIndex(config.getTableType(), config.getSuffix());
	}

	/**
	 * Get the last (which is the actual also) index for the TableType
	 * @param dataTableType
	 * @return the last index or null of there is no entry
	 * @throws SQLException
	 */
	Integer getActualTableIndex(DataTableType dataTableType) throws SQLException {
		// Types that need a suffix must use the two-argument overload, because a lookup without a
		// suffix cannot identify their table.
		if( dataTableType.needsSuffix() ) {
			throw new IllegalArgumentException("The TableType "+dataTableType.name()+" needs suffix to get the actual table index");
		}
		return getActualTableIndex(dataTableType, null);		
	}
	
	/**
	 * Get the last (which is the actual also) index for the TableType
	 * @param dataTableType
	 * @param suffix for MULTI_TABLE
	 * @return the last index or null of there is no entry
	 * @throws SQLException
	 */
	Integer getActualTableIndex(DataTableType dataTableType, String suffix) throws SQLException {
		return this.dataTableDirDAO.findCurrentTableIndex(dataTableType, suffix);
	}
	
	/**
	 * Get the current number of columns for the last suffix and dataTableType
	 * @param dataTableType
	 * @param suffix
	 * @return the number of columns from the lest available table or 0 if none
	 * @throws SQLException
	 */
	Integer getCurrentNumberOfColumns(DataTableType dataTableType, String suffix) throws SQLException {
		// Builds the same name as getTableNameForIndex, for example prefix + "s_3" for suffix "s"
		// and index 3, or prefix + "3" without a suffix.
		String tableDisplayName = dataTableType.getTableNameRequiredPrefix();
		
		if (suffix == null)	{
			// This overload throws IllegalArgumentException for types that need a suffix.
			tableDisplayName += getActualTableIndex(dataTableType);
		} else {
			tableDisplayName += suffix+'_';	
			tableDisplayName += getActualTableIndex(dataTableType, suffix);
		}
	
		Integer maxNumber = this.dataTableDirDAO.getCurrentNumberOfColumns(tableDisplayName);
		
		// A table with no recorded columns counts as 0.
		return maxNumber == null ? 0 : maxNumber.intValue();
	}
	
	/**
	 * Get the current number of columns for the last table for dataTableType where the dataTableSuffix is null 
	 * @param dataTableType
	 * @return the number of columns from the last available table or 0 if none
	 * @throws SQLException
	 */
	Integer getCurrentNumberOfColumns(DataTableType dataTableType) throws SQLException {
		return getCurrentNumberOfColumns(dataTableType, null);
	}

	Integer getMaxNumberOfColumns(DataTableType tableType) throws SQLException {
		return this.dataTableDirDAO.getMaxNumberOfColumns(tableType);
	}
	
	/**
	 * Create a new table entry with the next display name for the given configuration
	 * @param tableConfig
	 * @return the table name
	 * @throws SQLException
	 */
	String createNewDataTable(DataTableConfiguration tableConfig) throws SQLException {
		DataTableDirectoryDTO dataDirDTO = new DataTableDirectoryDTO();
		// The name is taken from the current index plus one before saving, so two callers reading
		// the same index would compute the same name.
		dataDirDTO.setTableDisplayName(getNewTableDisplayName(tableConfig));
		dataDirDTO.setDataTableTypeName(tableConfig.getTableType().name());
		dataDirDTO.setDataTableIndexesSuffix(tableConfig.getSuffix());
		DataTableDirectoryDTO newTable = this.dataTableDirDAO.saveOrUpdate(dataDirDTO);

		LOG.info("Data table "+newTable.getTableDisplayName()+" created");
		// The name is read back from the saved entry rather than from the request.
		return newTable.getTableDisplayName(); 
	}
	
	/**
	 * Check if it is needed to create a new table or not for the given configuration
	 * @param tableConfig
	 * @return true if is needed
	 * @throws SQLException
	 */
	boolean needToCreateNewTable(DataTableConfiguration tableConfig) throws SQLException {
		String tableDisplayName = getTableDisplayName(tableConfig);
		// With no table yet for this type and suffix, one must be created.
		if( tableDisplayName == null ) {
			return true;
		} 
		else {
			int columns = getCurrentNumberOfColumns(tableConfig.getTableType(), tableConfig.getSuffix());
			int maxColumns = getMaxNumberOfColumns(tableConfig.getTableType());
			// A table holding exactly the maximum is full; for example, 50 columns with a maximum
			// of 50 needs a new table.
			return columns >= maxColumns;
		}
	}
	
	/**
	 * 
	 * @param tableConfig
	 * @return the table display name based on the given configuration
	 * @throws SQLException
	 */
	String getTableDisplayName(DataTableConfiguration tableConfig) throws SQLException {
		Integer index = getActualTableIndex(tableConfig.getTableType(), tableConfig.getSuffix());
		return index == null ? null : tableConfig.getTableNameForIndex(index);
	}
	
	/**
	 * 
	 * @param tableConfig
	 * @return the next table display name based on the given configuration
	 * @throws SQLException
	 */
	String getNewTableDisplayName(DataTableConfiguration tableConfig) throws SQLException {
		Integer index = getActualTableIndex(tableConfig.getTableType(), tableConfig.getSuffix());
		// Indexes start at 1. Otherwise the next index follows the current one, so a current index
		// of 3 gives 4.
		index = index == null ? 1 : ++index;
		return tableConfig.getTableNameForIndex(index);
	}

	/**
	* getCurrentTableDisplayName
	* 
	* @param tableConfiguration
	* @return the name of the current table where the data is saved
	*/	
	String getCurrentTableDisplayName(DataTableConfiguration tableConfiguration) throws SQLException {
		// Read before the check. It is kept only while the current table still has room, and is
		// replaced by the newly created name otherwise.
		String tableDisplayName = getTableDisplayName(tableConfiguration);
	
		if (needToCreateNewTable(tableConfiguration)) {
			tableDisplayName = createNewDataTable(tableConfiguration);
		}
		return tableDisplayName;
	}

	List<DataTableDirectoryDTO> findAllByTableTypeAndSuffix(DataTableType type, String suffix) throws SQLException {
		return this.dataTableDirDAO.findAllByTableTypeAndSuffix(type, suffix);
	}
}
