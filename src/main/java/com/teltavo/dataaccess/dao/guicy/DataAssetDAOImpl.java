/*
 * Data asset rows, each a primary symbol and a date, stored in one of several physical tables that
 * callers name by a display name. Every method first resolves that display name to the real table
 * name through getTableName, then places it in a parameter map with the key fields for the
 * statements in the dataasset namespace. getTableName asks the data table directory DAO only on a
 * cache miss, and keeps the answer in a concurrent map shared by all calls on this instance. Read
 * methods stamp the requested display name onto each returned DTO. The array-based insertBatch
 * overloads build DTOs and hand them to the list form.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataAssetDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.key.DataAssetKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.joda.time.LocalDate;

/**
 * The default implementation of the DataAssetDAO interface.
 */
public class DataAssetDAOImpl
        extends BaseDAO
        implements DataAssetDAO {

    /**
     * Data Table Directory DAO.
     */
    private final DataTableDirectoryDAO dataTableDirDAO;

    /**
     * The data table name map.
     */
    private final Map<String, String> tableNameMap;

    /**
     * Injectable constructor.
     *
     * @param sqlMapClientProvider        The SQL Map Client provider (i.e.
     *                                    connection pool).
     *
     * @param dataTableDirectoryDAOImpl   The data table directory DAO.
     */
    @Inject
    public DataAssetDAOImpl(SqlMapClientProvider sqlMapClientProvider,
            DataTableDirectoryDAO dataTableDirectoryDAOImpl) {
        super(sqlMapClientProvider);
        this.dataTableDirDAO = dataTableDirectoryDAOImpl;
        // Entries are added on first lookup and never removed for the life of this DAO. The
        // concurrent map lets several threads share one instance.
        this.tableNameMap = new ConcurrentHashMap<String, String>(1000);
    }

    @Override
    public DataAssetDTO findByKey(DataAssetKey key) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        // Resolving the table name may call the directory DAO before the query runs.
        params.put("tableName", getTableName(key.getTableDisplayName()));
        params.put("primarySymbol", key.getPrimarySymbol());
        params.put("date", key.getDate());
        DataAssetDTO dto = (DataAssetDTO) clientProvider.get().queryForObject("dataasset.findByKey", params);
        // The display name is set only when a row was found; a miss returns null as is.
        if (dto != null) {
            dto.setTableDisplayName(key.getTableDisplayName());
        }
        return dto;
    }

    @Override
    public List<DataAssetDTO> findAll(String tableDisplayName) throws SQLException {
        List<DataAssetDTO> result = null;
        // The table name alone is the statement's parameter, so every row of that table is
        // returned and labelled with the caller's display name.
        result = clientProvider.get().queryForList("dataasset.findAll", getTableName(tableDisplayName));
        for (DataAssetDTO dto : result) {
            dto.setTableDisplayName(tableDisplayName);
        }
        return result;
    }

    @Override
    public List<DataAssetDTO> findAllByPrimarySymbol(String tableDisplayName, String primarySymbol)
            throws SQLException {
        List<DataAssetDTO> result = null;
        // A map typed String to String works here because both the table name and the symbol are
        // strings.
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("primarySymbol", primarySymbol);

        result = clientProvider.get().queryForList("dataasset.findAllByPrimarySymbol", params);

        for (DataAssetDTO dto : result) {
            dto.setTableDisplayName(tableDisplayName);
        }

        return result;
    }

    @Override
    public List<DataAssetDTO> findAllByDate(String tableDisplayName, LocalDate date)
            throws SQLException {
        List<DataAssetDTO> result = null;
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("date", date);
        // Only the table name and date are sent, so all rows for that date in the table are
        // returned.
        result = clientProvider.get().queryForList("dataasset.findAllByDate", params);
        for (DataAssetDTO dto : result) {
            dto.setTableDisplayName(tableDisplayName);
        }
        return result;
    }

    @Override
    public void insert(DataAssetDTO model) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", getTableName(model.getTableDisplayName()));
        params.put("primarySymbol", model.getPrimarySymbol());
        params.put("date", model.getDate());
        // The DTO itself is not passed; only the table name, symbol and date reach the statement,
        // so any other DTO field is not written.
        clientProvider.get().insert("dataasset.save", params);
    }

    @Override
    public void insertBatch(List<DataAssetDTO> dtos) throws SQLException {
        // One map is refilled for every DTO, and all three keys are overwritten before each
        // insert. No startBatch or executeBatch is called here, so each insert runs as its own
        // statement. Each DTO may name a different table.
        Map<String, Object> params = new HashMap<String, Object>(3);
        for (DataAssetDTO dto : dtos) {
            params.put("tableName", getTableName(dto.getTableDisplayName()));
            params.put("primarySymbol", dto.getPrimarySymbol());
            params.put("date", dto.getDate());
            clientProvider.get().insert("dataasset.save", params);
        }

    }

    @Override
    public void insertBatch(String dataTableName, String[] primarySymbols,
            LocalDate dates[]) throws SQLException {
        // The two arrays must be the same length; for example, two symbols with three dates throws
        // before any DTO is built or any database call is made.
        if (primarySymbols.length != dates.length) {
            throw new IllegalArgumentException("Error, primarySymbols and " + "dates arrays must have equal length.");
        }

        List<DataAssetDTO> dtos = new ArrayList<DataAssetDTO>(primarySymbols.length);
        DataAssetDTO dto = null;
        for (int i = 0; i < primarySymbols.length; i++) {
            dto = new DataAssetDTO();
            dto.setDate(dates[i]);
            dto.setPrimarySymbol(primarySymbols[i]);
            // The display name is resolved later, once per DTO, inside insertBatch; after the
            // first lookup it comes from the cache.
            dto.setTableDisplayName(dataTableName);
            dtos.add(dto);
        }
        insertBatch(dtos);
    }

    @Override
    public void insertBatch(String tableDisplayName, String[] primarySymbols, LocalDate date)
            throws SQLException {

        // Every symbol gets the same date; an empty array inserts nothing.
        List<DataAssetDTO> dtos = new ArrayList<DataAssetDTO>(primarySymbols.length);
        DataAssetDTO dto = null;
        for (String primarySymbol : primarySymbols) {
            dto = new DataAssetDTO();
            dto.setDate(date);
            dto.setPrimarySymbol(primarySymbol);
            dto.setTableDisplayName(tableDisplayName);
            dtos.add(dto);
        }
        insertBatch(dtos);
    }

    @Override
    public int delete(DataAssetKey key) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", getTableName(key.getTableDisplayName()));
        params.put("primarySymbol", key.getPrimarySymbol());
        params.put("date", key.getDate());
        // Returns the number of rows the delete statement reports for this table, symbol and date.
        return clientProvider.get().delete("dataasset.delete", params);
    }

    @Override
    public int deleteByTableDisplayNameAndDate(String tableDisplayName, LocalDate date)
                                              throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        params.put("tableName", getTableName(tableDisplayName));
        params.put("date", date);
        // Only the table name and date are passed, so the statement works at the level of a whole
        // date in that table; the returned count is the client's row count.
        return clientProvider.get().delete("dataasset.deleteByDate", params);
    }

    /**
     * Helper method to obtain the data table name.
     *
     * @param dataTableDisplayName - The user friendly data table name.
     * @return The actual data table name in the database.
     * @throws SQLException - A generalSQL exception.
     */
    private String getTableName(String dataTableDisplayName) throws SQLException {
        // On a hit the cached name is returned with no database call.
        String tableName = null;
        // The check and the put are separate steps, so two threads that both miss may each query
        // the directory; the later put wins.
        if (tableNameMap.containsKey(dataTableDisplayName)) {
            tableName = tableNameMap.get(dataTableDisplayName);
        } else {
            tableName = dataTableDirDAO.findTableNameByTableDisplayName(dataTableDisplayName);
            // ConcurrentHashMap rejects null keys and values, so a null display name, or a
            // directory lookup that returns null, makes this lookup throw NullPointerException
            // instead of caching.
            tableNameMap.put(dataTableDisplayName, tableName);
        }
        return tableName;
    }

}
