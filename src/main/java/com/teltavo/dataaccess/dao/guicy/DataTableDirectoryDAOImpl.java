/*
 * Keeps the data_table_directory registry in step with the physical data tables it lists, by
 * running named statements on the client from clientProvider. saveOrUpdate only inserts. It checks
 * the type name and the required prefix, derives a unique table_name from the display name,
 * inserts the directory row, updates the counter row for the type and suffix, and then runs the
 * CREATE statement for that type followed by a cluster statement. delete and superDelete remove
 * the directory row first and then drop the table; delete puts the row back and fails if the table
 * still holds rows. Counter lookups treat an empty suffix the same as null.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.util.DatabaseNameUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * All statements go through clientProvider.get(), which comes from BaseDAO through the
 * constructor; every method fetches the client again rather than holding on to it.
 */
public class DataTableDirectoryDAOImpl extends BaseDAO implements DataTableDirectoryDAO {
    private static final Logger LOG = Logger.getLogger(DataTableDirectoryDAOImpl.class);

    @Inject
    public DataTableDirectoryDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
        super(sqlMapClientProvider);
    }

    @Override
    public DataTableDirectoryDTO saveOrUpdate(DataTableDirectoryDTO model) throws SQLException {
        DataTableDirectoryDTO result = null;

        // The suffix is used only after the insert, to choose which type and suffix counter row
        // updateTableIndex works on.
        String dataTableTypeName = model.getDataTableTypeName();
        String dataTableIndexesSuffix = model.getDataTableIndexesSuffix();

        // first, check that the dataTableTypeName is present
        if (dataTableTypeName == null) {
            throw new IllegalArgumentException("dataTableTypeName must be present");
        }

        // validateDataTableName calls DataTableType.valueOf, so an unknown type name also ends in
        // IllegalArgumentException here, before any database call.
        if (!this.validateDataTableName(model)) {
            throw new IllegalArgumentException("Error, tableName does not have required prefix for table type (see log for details).");
        }

        // the passed table display name might not be unique
        // just look at the max value, if null then we can use it - otherwise increment it by a little bit (assuming less than 999)
        model.setTableName(this.getUniqueTableName(model.getTableDisplayName()));
        // The derived name replaces any table name the caller set. It is the sanitized display
        // name, with a three-digit suffix added only when that name is taken; for example, if abc
        // exists and no abcNNN rows do, the result is abc001.
        LOG.debug("table name (derived from table display name) set to - " + model.getTableName());

        // Only inserts are allowed, but the name lookup above has already run and changed model
        // before a non-null id is rejected below.
        if (model.getDataTableId() == null) {
            // create the database entry
            // then, create the corresponding data table on the server
            clientProvider.get().insert("datatabledirectory.save", model);
            // The save statement is expected to write the generated key back into model, which is
            // why the same object is checked for dataTableId next.
            result = model;
            // make sure we get a dataTableId
            if (result.getDataTableId() == null) {
                throw new SQLException("Unknown error creating entry in data_table_directory, cannot create data table - table name " + model.getTableName());
            }

            // Order matters here. The directory row is inserted and the counter row updated before
            // the CREATE runs, so a type with no create statement fails in createDataTable after
            // both writes were issued.
            this.updateTableIndex(DataTableType.valueOf(dataTableTypeName), dataTableIndexesSuffix);

            this.createDataTable(model);
        } else {
            // you can only save new records, cannot update an existing one
            throw new IllegalArgumentException("Error, updating a record in the data_table_directory is not allowed (please delete and recreate if necessary - keeping in mind delete of foreign key references  for data columns will fail - you have to clean up the data separately first)");
        }

        return result;
    }

    /**
     * Makes sure a counter row exists for the type and suffix, inserting one when
     * findCurrentTableIndex returns null, and then always runs the update statement on it. An
     * empty suffix is sent as null, so '' and null share one row.
     */
    private void updateTableIndex(DataTableType dataTableType, String dataTableIndexesSuffix) throws SQLException {
        Map<String, String> params = new HashMap<>(2);
        params.put("tableTypeName", dataTableType.name());
        params.put("suffix", "".equals(dataTableIndexesSuffix) ? null : dataTableIndexesSuffix);

        if (this.findCurrentTableIndex(dataTableType, dataTableIndexesSuffix) == null) {
            // need to create a row first
            clientProvider.get().insert("datatabledirectory.addTableIndex", params);
        }
        clientProvider.get().update("datatabledirectory.updateTableIndex", params);
    }

    @Override
    public int delete(Integer id) throws SQLException {
        int rowsAffected = 0;
        DataTableDirectoryDTO model = this.findById(id);
        // A missing id raises SQLException rather than returning 0 rows.
        if (model == null) {
            throw new SQLException("Unknown error deleting entry in data_table_directory, cannot delete data table - table id " + id);
        } else {
            // The directory row is deleted before the emptiness check. If the table still has
            // rows, dropDataTable reinserts model and throws IllegalArgumentException, so the
            // count is returned only after a drop.
            rowsAffected = clientProvider.get().delete("datatabledirectory.delete", id);
            // not allowing delete of non-empty table - no super delete
            this.dropDataTable(model, false);
        }
        return rowsAffected;
    }

    @Override
    public void superDelete(Integer id) throws SQLException {
        DataTableDirectoryDTO model = this.findById(id);
        if (model == null) {
            throw new SQLException("Unknown error deleting entry in data_table_directory, cannot delete data table - table id " + id);
        } else {
            // Same order as delete, but the drop runs without counting rows, so any data in the
            // table goes with it.
            clientProvider.get().delete("datatabledirectory.delete", id);
            // super delete will drop the table no matter what
            this.dropDataTable(model, true);
        }
    }

    @Override
    public DataTableDirectoryDTO findById(Integer id) throws SQLException {
        return (DataTableDirectoryDTO) clientProvider.get().queryForObject("datatabledirectory.findById", id);
    }

    @Override
    public List<DataTableDirectoryDTO> findAll() throws SQLException {
        return clientProvider.get().queryForList("datatabledirectory.findAll");
    }

    @Override
    public List<DataTableDirectoryDTO> findAllByTableType(DataTableType dataTableType) throws SQLException {
        return clientProvider.get().queryForList("datatabledirectory.findAllByTableType", dataTableType.name());
    }

    @Override
    public List<DataTableDirectoryDTO> findAllByTableTypeAndSuffix(DataTableType dataTableType, String tableSuffix) throws SQLException {
        List<DataTableDirectoryDTO> retVal = Lists.newArrayList();

        Integer maxIndex = this.findCurrentTableIndex(dataTableType, tableSuffix);
        if (maxIndex != null) {
            DataTableConfiguration config = new DataTableConfiguration(dataTableType, tableSuffix);
            // if there is an index, then start at 1, go until we have reached maxIndex and return those records
            for (int i = 1; i <= maxIndex; i++) {
                String tableDisplayName = config.getTableNameForIndex(i);
                DataTableDirectoryDTO table = this.findByTableDisplayName(tableDisplayName);
                if (table != null) {
                    table.setDataTableIndexesSuffix(tableSuffix);
                    retVal.add(table);
                }
            }
        }
        return retVal;
    }

    @Override
    public DataTableDirectoryDTO findByTableDisplayName(String tableDisplayName) throws SQLException {
        return (DataTableDirectoryDTO) clientProvider.get().queryForObject("datatabledirectory.findByTableDisplayName", tableDisplayName);
    }

    @Override
    public String findTableNameByTableDisplayName(String tableDisplayName) throws SQLException {
        return (String) clientProvider.get().queryForObject("datatabledirectory.findTableNameByTableDisplayName", tableDisplayName);
    }

    @Override
    public Integer findCurrentTableIndex(DataTableType dataTableType, String suffix) throws SQLException {
        Map<String, String> params = new HashMap<>(2);
        params.put("tableTypeName", dataTableType.name());
        params.put("suffix", "".equals(suffix) ? null : suffix);

        return (Integer) clientProvider.get().queryForObject("datatabledirectory.selectTableIndexByDataTableTypeAndSuffix", params);
    }

    /**
     * Tests the same sanitized name that getUniqueTableName starts from. Any uniqueness suffix is
     * added at the end, so passing here means the final table_name keeps the prefix. valueOf
     * throws IllegalArgumentException on an unknown type name.
     */
    private boolean validateDataTableName(DataTableDirectoryDTO model) {
        DataTableType dataTableType = DataTableType.valueOf(model.getDataTableTypeName());
        String dataTableName = DatabaseNameUtil.getValidDbName(model.getTableDisplayName());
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
     * Picks exactly one CREATE statement for the type, and every type in ASSET_TYPES shares the
     * asset statement; unlisted types throw IllegalStateException. The create call receives the
     * table name and the type's table comment.
     */
    private void createDataTable(DataTableDirectoryDTO model) throws SQLException {
        String dataTableTypeName = model.getDataTableTypeName();
        String dataTableName = model.getTableName();
        DataTableType dataTableType = DataTableType.valueOf(dataTableTypeName);
        LOG.debug("createDataTable for table name - " + dataTableName + " and table type " + dataTableTypeName);

        String statementName = null;
        if (dataTableType.equals(DataTableType.MODEL_FACTOR)) {
            statementName = "statement.createFactorTable";
        } else if (DataTableType.ASSET_TYPES.contains(dataTableType)) {
            statementName = "statement.createAssetTable";
        } else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_SUMMARY)) {
            statementName = "statement.createTaskInstanceResultSummaryTable";
        } else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_ENTITY)) {
            statementName = "statement.createTaskInstanceResultEntityTable";
        } else if (dataTableType.equals(DataTableType.TASK_INSTANCE_RESULT_ASSET)) {
            statementName = "statement.createTaskInstanceResultAssetTable";
        } else if (dataTableType.equals(DataTableType.MODEL_SPECIFIC_COVARIANCE)) {
            statementName = "statement.createSpecificCovarianceTable";
        } else if (dataTableType.equals(DataTableType.MARKET_COUNTRY)) {
            statementName = "statement.createCountryTable";
        } else if (dataTableType.equals(DataTableType.MARKET_CURRENCY)) {
            statementName = "statement.createCurrencyTable";
        } else if (dataTableType.equals(DataTableType.DATA_COLUMN_METADATA)) {
            statementName = "statement.createDataColumnMetadataTable";
        } else {
            throw new IllegalStateException("There's no statement for creating a table of type " + dataTableType.name());
        }

        Map<String, String> params = Maps.newHashMap();
        params.put("tableName", dataTableName);
        params.put("tableComment", dataTableType.getTableComment());

        clientProvider.get().insert(statementName, params);
        // Clustering runs as a separate statement, with only the table name, once the table
        // exists.
        clientProvider.get().insert("statement.clusterTable", dataTableName);
    }

    private void dropDataTable(DataTableDirectoryDTO model, boolean dropEvenIfNotEmpty) throws SQLException {
        String dataTableName = model.getTableName();
        // Without the force flag, the row count decides. Zero rows goes on to the drop; any rows
        // put the directory entry back with the same save statement used on creation and then
        // throw, leaving the table in place.
        if (!dropEvenIfNotEmpty) {
            // make sure the table is empty before attempting to drop it - if not empty put it back into database
            Integer rows = ((Integer) clientProvider.get().queryForObject("statement.checkEmptyTable", dataTableName)).intValue();
            if (rows > 0) {
                // put it back in the table
                clientProvider.get().insert("datatabledirectory.save", model);
                throw new IllegalArgumentException("Error, cannot drop a table that is not empty - " + dataTableName);
            }
        }
        this.dropDataTable(model);
    }

    @Override
    public void dropDataTable(DataTableDirectoryDTO model) throws SQLException {
        String dataTableName = model.getTableName();
        LOG.debug("dropDataTable for table name - " + dataTableName);
        clientProvider.get().insert("statement.dropTable", dataTableName);
    }

    @Override
    public int deleteDataTableIndex(DataTableType dataTableType, String dataTableIndexesSuffix) throws SQLException {
        Map<String, String> params = new HashMap<>(3);
        params.put("tableTypeName", dataTableType.name());
        params.put("suffix", "".equals(dataTableIndexesSuffix) ? null : dataTableIndexesSuffix);
        return clientProvider.get().update("datatabledirectory.deleteTableIndex", params);
    }

    @Override
    public int deleteDataTableDirectory(Integer id) throws SQLException {
        return clientProvider.get().delete("datatabledirectory.delete", id);
    }

    /*
     * Returns a unique value by incrementing the highest table_name and getting the value after the longest matching prefix  - so if the table name is 
     * abc and abc001 exists, then abc002 will be returned and so on (up to 999).
     */
    private String getUniqueTableName(String tableDisplayName) throws SQLException {
        LOG.debug("getUniqueTableName - input name = " + tableDisplayName);

        // Uniqueness is checked on the sanitized name, not the display name, so two display names
        // that sanitize alike collide here.
        String tableName = DatabaseNameUtil.getValidDbName(tableDisplayName);


        DataTableDirectoryDTO exists = (DataTableDirectoryDTO) clientProvider.get().queryForObject("datatabledirectory.findByTableName", tableName);
        if (exists == null) {
            // table name is available
            return tableName;
        } else {
            /*
             * At this point, we know we can go to the database and get the max table name. Escape _ characters in the table_name (for LIKE sql) - need
             * to replace with !_. The result will then be used to find the max name.
             */
            String replacedTableName = tableName.replaceAll("_", "!_");
            String maxTableName = (String) clientProvider.get().queryForObject("datatabledirectory.findMaxTableName", replacedTableName);
            LOG.debug("getUniqueTableName - max DB name = " + maxTableName);
            String newTableName = null;
            if (maxTableName == null) {
                // no suffixed name yet, so default to 001 and return it
                newTableName = tableName + "001";
            } else {
                // take the maxTableName - cut off the tableName prefix and add 1
                int suffixVal = Integer.parseInt(maxTableName.substring(tableName.length())) + 1;
                // For example, tableName abc with max abc007 gives the substring "007", parsed as
                // 7; plus 1 is 8, padded to abc008. A max of abc009 gives 10 and abc010 through
                // the next branch, and abc999 gives 1000 and the exception. parseInt throws
                // NumberFormatException if the text after the prefix is not a plain integer.
                if (suffixVal < 10) {
                    newTableName = tableName + "00" + suffixVal;
                } else if (suffixVal < 100) {
                    newTableName = tableName + "0" + suffixVal;
                } else if (suffixVal < 1000) {
                    newTableName = tableName + suffixVal;
                } else {
                    throw new IllegalArgumentException("Invalid Table name, cannot increment greater than 999 " + maxTableName);
                }
            }
            return newTableName;
        }
    }

    @Override
    public Integer getMaxNumberOfColumns(DataTableType tableType) throws SQLException {
        // Passes the type's toString(), whereas the other lookups here pass name().
        String tableTypeName = tableType.toString();
        return (Integer) clientProvider.get().queryForObject("datatabledirectory.selectMaxNumberOfColumns", tableTypeName);
    }

    @Override
    public Integer getCurrentNumberOfColumns(String tableDisplayName) throws SQLException {
        return (Integer) clientProvider.get().queryForObject("datatabledirectory.findCurrentNumberOfColumnsByTableDisplayName",
                tableDisplayName);
    }

    @Override
    public IGeneration findGeneration(String tableDisplayName) throws SQLException {
        // When no row matches, queryForObject gives null, and that null is wrapped as is.
        Timestamp timestamp = (Timestamp) clientProvider.get().queryForObject("datatabledirectory.findGeneration", tableDisplayName);
        return new GenerationNumber(timestamp);
    }

    @Override
    public void increaseGeneration(String tableDisplayName, String username) throws SQLException {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("name", tableDisplayName);
        parameters.put("lastModifiedByUsername", username);
        clientProvider.get().update("datatabledirectory.updateGeneration", parameters);
    }
}
