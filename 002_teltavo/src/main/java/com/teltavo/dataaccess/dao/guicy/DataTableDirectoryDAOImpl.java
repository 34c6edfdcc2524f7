/*
 * Manages the directory of dynamically created data tables: each directory row links a display
 * name and table type to a generated physical table name, and creating a row also creates the
 * physical table. saveOrUpdate checks the display name against the type's prefix, derives a unique
 * physical name, inserts the directory row, bumps the table index for the type and suffix, and
 * then issues the type-specific create statement. Deletes remove the directory row before dropping
 * the table, and the non-forced path re-inserts the row if the table still holds data. Suffixes of
 * "" and null are treated alike wherever the table index is read or written.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.util.DatabaseNameUtil;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Implementation of DataTableDirectoryDao.
 */
public class DataTableDirectoryDAOImpl extends AbstractBaseEntityGenerationDAO implements DataTableDirectoryDAO {
  private static final Logger LOG = Logger.getLogger(DataTableDirectoryDAOImpl.class);
    
    @Inject
    public DataTableDirectoryDAOImpl(SqlMapClient client) {
        super(client, "datatabledirectory");
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public DataTableDirectoryDTO saveOrUpdate(DataTableDirectoryDTO model) throws SQLException {
      
        // this method can create a new record or retrieve a record based on the tableDisplayName
        // but it does *not* support updating one
        if (model.getDataTableId() == null) {
          
          // check for existence by table display name
          DataTableDirectoryDTO existent = this.findByTableDisplayName(model.getTableDisplayName());
          // Looking up by display name makes a repeat call with the same name return the stored
          // row instead of creating a second table; the other fields of the passed model are
          // ignored in that case.
          if (existent != null) {
              return existent;
          }
          
          // we have a new record - save in data_table_directory and create the table
          DataTableDirectoryDTO result = null;
          
          String dataTableTypeName = model.getDataTableTypeName();
          String dataTableIndexesSuffix = model.getDataTableIndexesSuffix();
          // The type name is required because it selects the name prefix, the table index and the
          // create statement; an unknown name makes DataTableType.valueOf throw
          // IllegalArgumentException inside the prefix check.
          if (dataTableTypeName == null) {
            
            throw new IllegalArgumentException("dataTableTypeName must be present");
            
          } else {
            
            // validate name starts with prefix
            if (!validateDataTableName(model)) {
                throw new IllegalArgumentException("Error, tableName does not have required prefix for table type (see log for details).");
            }
            
            // get unique table name for display name
            model.setTableName(getUniqueTableName(model.getTableDisplayName()));
            LOG.debug("table name (derived from table display name) set to - " + model.getTableName());
            
            // save in directory
            client.insert("datatabledirectory.save", model);
            // The save statement is expected to set dataTableId on the model itself, which is why
            // the model becomes the result and is checked for an id right after.
            result = model;
            
            // Without an id the physical table is not created, since the create step relies on a
            // saved directory entry.
            if (result.getDataTableId() == null) {
              throw new SQLException("Unknown error creating entry in data_table_directory, cannot create data table - table name " +
                                      model.getTableName());
            }
            
            // update table index for same dataTableTypeName and indexes suffix
            updateTableIndex(DataTableType.valueOf(dataTableTypeName), dataTableIndexesSuffix);
            
            // create table
            createDataTable(model);
          }
          
          // The result is the same model instance that was passed in, now holding the generated
          // table name and the id.
          return result;  
          
        } else {
          
          // we were given an id - updating a record in the data_table_directory is not allowed 
          throw new IllegalArgumentException("Error, updating a record in the data_table_directory is not allowed (please delete and recreate if necessary - keeping in mind delete of foreign key "
              + "references  for data columns will fail - you have to clean up the data separately first)");
        }
    }
    
    /**
     * Makes sure an index row exists for the type and suffix, inserting one if the lookup finds
     * none, then always runs the update statement; the empty suffix is stored as null so it
     * matches the same row as a null suffix.
     */
    private void updateTableIndex(DataTableType dataTableType, String dataTableIndexesSuffix) throws SQLException {
      Map<String, String> params = new HashMap<String, String>(2);
      params.put("tableTypeName", dataTableType.name());
      params.put("suffix",  ("".equals(dataTableIndexesSuffix) ? null : dataTableIndexesSuffix));
      
      if (this.findCurrentTableIndex(dataTableType, dataTableIndexesSuffix) == null) {
        client.insert("datatabledirectory.addTableIndex", params);
      }
    
      client.update("datatabledirectory.updateTableIndex", params);
    }

    @Override
    public int delete(Integer id) throws SQLException {
        int rowsAffected = 0;
        
        // The model is fetched first because the drop step needs its table name after the
        // directory row is gone; an unknown id throws before anything is deleted.
        DataTableDirectoryDTO model = findById(id);
        if (model == null) {
          
            throw new SQLException("Unknown error deleting entry in data_table_directory, cannot delete data table - table id " +
                                     id);
        }
        
        // The directory row is removed before the drop so that dropDataTable can undo it by
        // re-inserting the same model if the table is not empty.
        rowsAffected = client.delete("datatabledirectory.delete", id);
        
        // Passing false makes the drop depend on the table being empty; otherwise
        // IllegalArgumentException follows the re-insert.
        dropDataTable(model, false);
        
        return rowsAffected;
    }

    @Override
    public void superDelete(Integer id) throws SQLException {
        DataTableDirectoryDTO model = findById(id);
        if (model == null) {
            throw new SQLException("Unknown error deleting entry in data_table_directory, cannot delete data table - table id " +
                                     id);
        }
        
        client.delete("datatabledirectory.delete", id);
        
        // Passing true skips the empty-table check, so the table is dropped with whatever data it
        // holds.
        dropDataTable(model,true);
    }
    
    @Override
    public DataTableDirectoryDTO findById(Integer id) throws SQLException {
        return (DataTableDirectoryDTO)client.queryForObject("datatabledirectory.findById", id);
    }

    @Override
    public List<DataTableDirectoryDTO> findAll() throws SQLException {
        return client.queryForList("datatabledirectory.findAll");
    }

    @Override
    public List<DataTableDirectoryDTO> findAllByTableType(DataTableType dataTableType) throws SQLException {
        return client.queryForList("datatabledirectory.findAllByTableType", dataTableType.name());
    }
    
    @Override
	public List<String> findAllTableNamesByTableType(DataTableType dataTableType) throws SQLException {
    	return client.queryForList("datatabledirectory.findAllNamesByTableType", dataTableType.name());
	}

	@Override
	public List<DataTableDirectoryDTO> findAllByTableTypeAndSuffix(DataTableType dataTableType, String tableSuffix) throws SQLException {
		List<DataTableDirectoryDTO> retVal = Lists.newArrayList();

		// The highest index handed out for this type and suffix; null means none was ever
		// registered, which gives an empty list.
		Integer maxIndex = findCurrentTableIndex(dataTableType, tableSuffix);
		if (maxIndex != null) {
			final DataTableConfiguration config = new DataTableConfiguration(dataTableType, tableSuffix);
			// Indexes run from 1 up to the current maximum, and the configuration turns each into
			// a display name. Example: a maximum of 3 with no directory row for index 2 yields the
			// entries for 1 and 3.
			for (int i = 1; i <= maxIndex; i++) {
				String tableDisplayName = config.getTableNameForIndex(i);
				DataTableDirectoryDTO table = this.findByTableDisplayName(tableDisplayName);
				if (table == null) {
					continue;
				}
				// Returned DTOs carry the suffix exactly as the caller passed it, including an
				// empty string.
				table.setDataTableIndexesSuffix(tableSuffix);
				retVal.add(table);
			}
		}
		return retVal;
	}

    @Override
    public DataTableDirectoryDTO findByTableDisplayName(String tableDisplayName) throws SQLException {
        return (DataTableDirectoryDTO)client.queryForObject("datatabledirectory.findByTableDisplayName", tableDisplayName);
    }
    
    @Override
    public String findTableNameByTableDisplayName(String tableDisplayName) throws SQLException {
        return (String)client.queryForObject("datatabledirectory.findTableNameByTableDisplayName", tableDisplayName);
    }
    
    @Override
    public Integer findCurrentTableIndex(DataTableType dataTableType, String suffix) throws SQLException {
      Map<String, String> params = new HashMap<String, String>(2);
      params.put("tableTypeName", dataTableType.name());
      // An empty suffix is sent as null, the same mapping used when the index is written, so ""
      // and null read the same row.
      params.put("suffix", "".equals(suffix) ? null : suffix);
      return (Integer)client.queryForObject("datatabledirectory.selectTableIndexByDataTableTypeAndSuffix", params);
    }

    /**
     * Private helper method to ensure table name matches required prefix for the matching table type.
     * 
     * @param model
     * @return
     */
    private boolean validateDataTableName(DataTableDirectoryDTO model) {
      // valueOf throws IllegalArgumentException for an unknown type name, before any name check
      // runs.
      DataTableType dataTableType = DataTableType.valueOf(model.getDataTableTypeName());
      // The prefix check runs on the display name after conversion to a valid DB name, the same
      // conversion getUniqueTableName applies, so the physical name keeps the prefix; any numeric
      // suffix is only appended.
      String dataTableName = DatabaseNameUtil.getValidDbName(model.getTableDisplayName());
      
      // validate name starts with prefix
      if (!dataTableName.startsWith(dataTableType.getTableNameRequiredPrefix())) {
        
          LOG.error("Error, table name does not start with required prefix for table type");
          LOG.error("   dataTableName - " + dataTableName);
          LOG.error("   dataTableType - " + dataTableType.toString());
          LOG.error("   required prefix - " + dataTableType.getTableNameRequiredPrefix());
          
          return false;
      }
      return true;
    }
    
    /**
     * Private helper method to a create a data table based on the table name in the given model.
     * This assumes information in the model has already been validated/created, such as table name and
     * data table id. 
     * 
     * @param model
     * @throws SQLException
     */
    private void createDataTable(DataTableDirectoryDTO model) throws SQLException {
        String dataTableTypeName = model.getDataTableTypeName();
        String dataTableName = model.getTableName();
        DataTableType dataTableType = DataTableType.valueOf(dataTableTypeName);
        LOG.debug("createDataTable for table name - " + dataTableName + " and table type " + dataTableTypeName);
        
        // The statement is chosen by type; ASSET_TYPES is a set, so every asset type shares one
        // create statement.
        String statementName = null;
        
        // create the data table and index 
        if (dataTableType.equals(DataTableType.MODEL_FACTOR)) { 
           statementName = "statement.createFactorTable";
           
        } else if (DataTableType.ASSET_TYPES.contains(dataTableType)) {
            statementName = "statement.createAssetTable";
        }
        else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_SUMMARY)) {
            statementName = "statement.createTaskInstanceResultSummaryTable";
        }
        else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_ENTITY)) {
            statementName = "statement.createTaskInstanceResultEntityTable";
        }
        else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_ASSET)) {
            statementName = "statement.createTaskInstanceResultAssetTable";
        }
        else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_COMPOSITE_ASSET)) {
            statementName = "statement.createTaskInstanceResultCompositeAssetTable";
        }
        else if (dataTableType.equals(DataTableType.MODEL_SPECIFIC_COVARIANCE)) {
            statementName = "statement.createSpecificCovarianceTable";
           
        } else if (dataTableType.equals(DataTableType.MARKET_COUNTRY)) {
            
            statementName = "statement.createCountryTable";
          
        } else if (dataTableType.equals(DataTableType.MARKET_CURRENCY)) {
            
            statementName = "statement.createCurrencyTable";
          
        } else if (dataTableType.equals(DataTableType.DATA_COLUMN_METADATA)) {
            
          statementName = "statement.createDataColumnMetadataTable";
        
        } else {
            // Any type not matched above throws IllegalStateException; in saveOrUpdate this
            // happens after the directory row and the table index have been written.
            throw new IllegalStateException("There's no statement for creating a table of type "+dataTableType.name());
        }
        
        Map<String, String> params = Maps.newHashMap();
        params.put("tableName", dataTableName);
        // The create statement receives both the physical table name and the type's table comment.
        params.put("tableComment", dataTableType.getTableComment());
        client.insert( statementName, params );
        
        // Clustering runs as a second statement, only after the create statement has been issued
        // for that name.
        client.insert("statement.clusterTable", dataTableName );
    }
    
    /**
     * Private helper method to drop data table. Drops an empty data table unless dropEvenIfNotEmpty param is true.
     * 
     * @param model
     * @param dropEvenIfNotEmpty
     * @throws SQLException
     */
    private void dropDataTable(DataTableDirectoryDTO model, boolean dropEvenIfNotEmpty) throws SQLException {
      String dataTableName = model.getTableName();      
      
      if (!dropEvenIfNotEmpty) {
        // Only the non-forced path queries the row count, and any count above zero blocks the
        // drop.
        Integer rows = (Integer)client.queryForObject("statement.checkEmptyTable", dataTableName);
        // The re-insert uses the model read before the deletion, so the directory row comes back
        // with the same fields before the exception stops the drop.
        if (rows > 0) {
            
            // rolling back deletion by re-inserting in the directory
            client.insert("datatabledirectory.save", model);
            
            throw new IllegalArgumentException("Error, cannot drop a table that is not empty - " + dataTableName);
        
        } 
      }
        
      dropDataTable(model);
    }
    
    @Override
    public void dropDataTable(DataTableDirectoryDTO model) throws SQLException {
      String dataTableName = model.getTableName();      
      LOG.debug("dropDataTable for table name - " + dataTableName);
      
      // The drop statement goes through the client's insert call with only the physical table
      // name; no directory row is touched here.
      client.insert( "statement.dropTable", dataTableName );
    }
    
    @Override
    public int deleteDataTableIndex(DataTableType dataTableType, String dataTableIndexesSuffix) throws SQLException {
      Map<String, String> params = new HashMap<String, String>(3);
      params.put("tableTypeName", dataTableType.name());
      params.put("suffix", "".equals(dataTableIndexesSuffix) ? null : dataTableIndexesSuffix);
      // Returns the update count; a suffix of "" removes the same index row as null.
      return client.update("datatabledirectory.deleteTableIndex", params);
    }
    
    @Override
    public int deleteDataTableDirectory(Integer id) throws SQLException {
      // Removes only the directory row, leaving the physical table and the table index as they
      // are.
      return client.delete("datatabledirectory.delete", id);
    }
    
    /**
     * Get unique table name in the "data_table_directory".
     * 
     * The display name is converted to a valid DB name. If there's no name clash in data_table_directory, return it.
     * If there's a name clash, append 3 digits to make it unique.
     */
    private String getUniqueTableName(String tableDisplayName) throws SQLException {      
        LOG.debug("getUniqueTableName - input name = " + tableDisplayName);
        // Starts from the display name converted to a valid DB name; if no directory row uses that
        // name, it is returned unchanged.
        String tableName = DatabaseNameUtil.getValidDbName(tableDisplayName);
        
        DataTableDirectoryDTO exists = (DataTableDirectoryDTO)client.queryForObject("datatabledirectory.findByTableName", tableName);
        if (exists == null) {
          return tableName;
        }
        
        // Every underscore in the name gets a '!' in front of it before the name goes to the
        // max-name lookup.
        String replacedTableName = tableName.replaceAll("_", "!_");
        String maxTableName = (String)client.queryForObject("datatabledirectory.findMaxTableName", replacedTableName);
        LOG.debug("getUniqueTableName - max DB name = " + maxTableName); 
        String newTableName = null;
        if (maxTableName == null)
            newTableName = tableName + "001";
        else {
            // The suffix is read from the characters after the base name, so the max name must
            // start with the base and end in digits, or parseInt throws NumberFormatException.
            // Example: base "abc" and max "abc007" give 8 and "abc008"; max "abc012" gives
            // "abc013"; no max gives "abc001".
            int suffixVal = Integer.parseInt(maxTableName.substring(tableName.length())) + 1;
            // Zero-padding keeps every suffix at three digits; a max of "abc999" would need 1000
            // and is rejected.
            if (suffixVal < 10) {
                newTableName = tableName + "00" + suffixVal;
            }
            else if (suffixVal < 100) {
                newTableName = tableName + "0" + suffixVal;
            }
            else if (suffixVal < 1000) {
                newTableName = tableName + suffixVal;
            }
            else
            {
                throw new IllegalArgumentException("Invalid Table name, cannot increment greater than 999 "+maxTableName);
            }
        }
        return newTableName;
    }

    @Override
    public Integer getMaxNumberOfColumns(DataTableType tableType) throws SQLException {
        String tableTypeName = tableType.toString();
        // The enum's toString is the statement parameter here, while the other type lookups in
        // this class pass name().
        return (Integer) client.queryForObject("datatabledirectory.selectMaxNumberOfColumns", tableTypeName );
    }

    @Override
    public Integer getCurrentNumberOfColumns(String tableDisplayName) throws SQLException {
        return (Integer) client.queryForObject("datatabledirectory.findCurrentNumberOfColumnsByTableDisplayName", tableDisplayName );
        
    }
}
