/*
 * Stores model specific covariances in physical tables whose names are looked up through the
 * injected DataTableDirectoryDAO, so every statement in the "modelspecificcovariance" namespace
 * receives the real table name under the "tableName" key. Callers address tables either by display
 * name or by a DataTableConfiguration, which expands to every directory entry with that table type
 * and suffix. Two private buildParamMap overloads do the lookup; when no table name is found they
 * return null and the caller skips the statement, returning 0, null or the input unchanged. Rows
 * read back do not carry the display name, so resetTableDisplayName copies it onto each result.
 * The batch methods wrap their loops between startBatch and executeBatch on the shared client.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.ModelSpecificCovarianceDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/** DAO for model specific covariances, stored in the data tables listed in the data table directory. */

public class ModelSpecificCovarianceDAOImpl extends BaseDAO implements ModelSpecificCovarianceDAO
{
    
    private static final Logger LOG = Logger.getLogger(ModelSpecificCovarianceDAOImpl.class);  
    /**
     * Resolves display names and table type plus suffix pairs to directory entries; every read and
     * write in this class goes through it first.
     */
    private final DataTableDirectoryDAO dataTableDirDAO;
    
    @Inject
    public ModelSpecificCovarianceDAOImpl(SqlMapClient client, DataTableDirectoryDAO dataTableDirDAO) {
        super(client);
        this.dataTableDirDAO = dataTableDirDAO;
    }
    

    @Override
    public void delete(DataTableConfiguration tableConfiguration) throws SQLException {
        // Each matching table is emptied with deleteAll; when the lookup finds no entries nothing
        // is deleted.
        List<DataTableDirectoryDTO> tables = dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                                                       tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables) {
            delete(table);        
        }
    }
    
    @Override
    public void delete(String tableDisplayName) throws SQLException {
        // An unknown display name is ignored and nothing is deleted.
        DataTableDirectoryDTO table = dataTableDirDAO.findByTableDisplayName(tableDisplayName);
        if (table != null) {
            delete(table);
        }
    }
    
    /**
     * Private overload shared by both public deleteAll paths; an entry without a table name is
     * skipped.
     */
    private void delete(DataTableDirectoryDTO table) throws SQLException {
        Map<String, Object> params = buildParamMap(table);
        if (params != null) {
            client.delete("modelspecificcovariance.deleteAll", params);
        }
    }
    
    @Override
    public int delete(DataTableConfiguration tableConfiguration, LocalDate date) throws SQLException {
        // Sums the rows removed per matching table, e.g. 3 from one table and 5 from another
        // returns 8.
        int result = 0;
        List<DataTableDirectoryDTO> tables = dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                                                       tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables) {
            result += delete(table, date);
        }
        
        return result;
    }

    @Override
    public int delete(String tableDisplayName, LocalDate date) throws SQLException {
        DataTableDirectoryDTO table = dataTableDirDAO.findByTableDisplayName(tableDisplayName);
        if (table != null) {
            return delete(table, date);
        }
        return 0;
    }

    @Override
    public int deleteFromStartDate(String tableDisplayName, LocalDate startDate) throws SQLException {
        DataTableDirectoryDTO table = dataTableDirDAO.findByTableDisplayName(tableDisplayName);
        if (table != null) {
            int count = 0;
            // The base map holds only tableName; the startDate bound is added on top of it. A
            // directory entry with no table name leaves count at 0.
            Map<String, Object> params = buildParamMap(table);
            if (params != null) {
                params.put("startDate", startDate);
                count += client.delete("modelspecificcovariance.deleteAllByStartDate", params);
            }
            return count;
        }
        return 0;
    }

    /**
     * Per-table delete for one date; returns 0 without touching the database when the entry has no
     * table name.
     */
    private int delete(DataTableDirectoryDTO table, LocalDate date) throws SQLException {
        int count = 0;
        Map<String, Object> params = buildParamMap(table);
        if (params != null) {
            params.put("date", date);
            count += client.delete("modelspecificcovariance.deleteAllByDate", params);
        }
        return count;
    }
    
    @Override
    public int delete(ModelSpecificCovarianceDTO id) throws SQLException {
        // The DTO's display name is resolved to its table; an unresolved name deletes nothing and
        // returns 0.
        Map<String, Object> params = buildParamMap(id);
        if (params == null) {
            return 0;
        }
        return client.delete("modelspecificcovariance.delete", params);
    }

    @Override
    public int deleteBatch(List<ModelSpecificCovarianceDTO> dtos) throws SQLException{
        // Every delete in the loop runs between startBatch and executeBatch; rows is the sum of
        // the values the per-item delete calls return inside the batch.
        client.startBatch(); 
        LOG.debug("Starting a batch");
        int rows = 0;
        for (ModelSpecificCovarianceDTO dto : dtos) {
            rows += delete(dto);
        }
        LOG.debug("Executing a batch");
        client.executeBatch();
        LOG.debug("Finished Executing a batch");
        return rows;
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ModelSpecificCovarianceDTO saveOrUpdate(ModelSpecificCovarianceDTO dto) throws SQLException {
        LOG.debug(new StringBuilder("saveOrUpdate:").append(dto).toString());
        // An unresolved table display name returns the DTO without writing anything.
        Map<String, Object> params = buildParamMap(dto);
        if (params == null) {
            return dto;
        }
        // findById rebuilds the same parameter map and queries with it; null means no row exists
        // so the save statement runs, otherwise the update statement. Both receive the map, not
        // the DTO, so the display name is never written.
        if (findById(dto) == null) {
            client.insert("modelspecificcovariance.save", params);
        } else {
            client.update("modelspecificcovariance.update", params);
        }
        return dto;
    }

    @Override
    @Save(onUniqueException = Save.Action.THROW_EXCEPTION_NORMALLY)
    public List<ModelSpecificCovarianceDTO> saveOrUpdateBatch(List<ModelSpecificCovarianceDTO> dtos) throws SQLException {
        // A null or empty list skips the batch entirely and is returned as given.
        if (dtos != null && !dtos.isEmpty()) {
            client.startBatch(); 
            LOG.debug("Starting a batch");
            for (ModelSpecificCovarianceDTO dto : dtos) {
                // Each item goes through saveOrUpdate, so every item does its own lookup before
                // its write is queued in the batch.
                saveOrUpdate(dto);
            }
            LOG.debug("Executing a batch");
            client.executeBatch();
            LOG.debug("Finished Executing a batch");
        }
        return dtos;
    }

    @Override
    public ModelSpecificCovarianceDTO findById(ModelSpecificCovarianceDTO dto) throws SQLException{
        Map<String, Object> params = buildParamMap(dto);
        if (params == null) {
            return null;
        }
        // The query must match at most one row; two or more raise an SQLException that names the
        // display name.
        List<ModelSpecificCovarianceDTO> covs = client.queryForList("modelspecificcovariance.find", params);
        ModelSpecificCovarianceDTO result = null;
        if (covs.isEmpty()) {
            result = null;
        } else if (covs.size() > 1) {
            throw new SQLException(
                    new StringBuilder("Data integrity exception. 2 entries found for model specific covariance in table display name: ").append(dto.getTableDisplayName()).toString());
        } else {
            result = covs.get(0);
        }
        
        // Copies the caller's display name onto the found row, since the table does not hold it; a
        // null result stays null.
        resetTableDisplayName(dto.getTableDisplayName(), result);
        
        return result;
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAll() throws SQLException {
        // Always throws, because a read needs a table and this signature names none.
        throw new UnsupportedOperationException("Use findAll(tableDisplayName) instead");
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAll(DataTableConfiguration tableConfiguration) throws SQLException {
        List<ModelSpecificCovarianceDTO> all = Lists.newArrayList();
        // Rows from every table with this type and suffix are gathered into one list, each tagged
        // with its own table's display name.
        List<DataTableDirectoryDTO> tables = dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                                                        tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables) {
            Map<String, Object> params = buildParamMap(table);
            if (params != null) {
                List<ModelSpecificCovarianceDTO> result = client.queryForList("modelspecificcovariance.findAll", params);
                resetTableDisplayName(table.getTableDisplayName(), result);
                all.addAll(result);
            }
        }
        // No directory entries gives null, whereas entries that exist but yield no rows, or have
        // no table name, give an empty list.
        return tables.isEmpty() ? null : all;
    }

    @Override
    public List<ModelSpecificCovarianceDTO> findAllByDate(DataTableConfiguration tableConfiguration, LocalDate date) throws SQLException {
        List<ModelSpecificCovarianceDTO> all = Lists.newArrayList();
        List<DataTableDirectoryDTO> tables = dataTableDirDAO.findAllByTableTypeAndSuffix(tableConfiguration.getTableType(),
                                                                                        tableConfiguration.getSuffix());
        for (DataTableDirectoryDTO table : tables) {
            Map<String, Object> params = buildParamMap(table);
            if (params != null) {
                // Same gathering as findAll, with the date added so each table returns only that
                // day's rows.
                params.put("date", date);
                List<ModelSpecificCovarianceDTO> result = client.queryForList("modelspecificcovariance.findAllByDate", params);
                resetTableDisplayName(table.getTableDisplayName(), result);
                all.addAll(result);
            }
        }
        return tables.isEmpty() ? null : all;
    }
    
    
    // Internal methods
    private Map<String, Object> buildParamMap(DataTableDirectoryDTO table) throws SQLException {
        // A missing entry or one without a table name yields null, which every caller treats as a
        // signal to skip the statement.
        if (table == null || table.getTableName() == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", table.getTableName());
        return params;
    }
    
    private Map<String, Object> buildParamMap(ModelSpecificCovarianceDTO dto) throws SQLException {
        // The map carries the physical table name plus the date, the two symbols and the
        // covariance value; the display name is used only for this lookup.
        String tableName = dataTableDirDAO.findTableNameByTableDisplayName(dto.getTableDisplayName());
        if (tableName == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("tableName", tableName);
        // Don't save the displayName
        params.put("covariance", dto.getCovariance());
        params.put("date", dto.getDate());
        params.put("primarySymbol1", dto.getPrimarySymbol1());
        params.put("primarySymbol2", dto.getPrimarySymbol2());
        return params;
    }
    
    /**
     * Sets the display name in place on every DTO of the list.
     */
    private void resetTableDisplayName(String tableDisplayName, List<ModelSpecificCovarianceDTO> dtos) {
        for (ModelSpecificCovarianceDTO dto : dtos) {
            resetTableDisplayName(tableDisplayName, dto);
        }
    }
    
    private void resetTableDisplayName(String tableDisplayName, ModelSpecificCovarianceDTO dto) {
        if (dto != null) {
            dto.setTableDisplayName(tableDisplayName);
        }
    }
}
