/*
 * Manages future asset rows keyed by primary symbol and resolves a future's underlying benchmark
 * or composite symbol on a given date. saveOrUpdate always looks the asset up by primary symbol
 * before choosing insert or update, and insertBatch simply applies that to each item. Each
 * underlying-symbol lookup first asks the data column directory which table holds a given column.
 * It then passes that table name with the symbol and date to its query, and fails with
 * SQLException before querying if the directory has no entry.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.FutureAssetDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.FutureAssetDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class FutureAssetDAOImpl extends BaseDAO implements FutureAssetDAO {

    @Inject
    public FutureAssetDAOImpl(final SqlMapClient client) {
        super(client);
    }

    @Override
    public int delete(final String key) throws SQLException {
        return client.delete("futureasset.delete", key);

    }

    @Override
    public List<FutureAssetDTO> findAll() throws SQLException {
        return client.queryForList("futureasset.findAll");
    }

    @Override
    public FutureAssetDTO findById(final String primarySymbol) throws SQLException {
        return (FutureAssetDTO) client.queryForObject("futureasset.findById", primarySymbol);
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public FutureAssetDTO saveOrUpdate(final FutureAssetDTO model) throws SQLException {
        // The lookup runs on every call, so each save costs one query plus one write.
        FutureAssetDTO exists = findById(model.getPrimarySymbol());

        if (exists == null) {
            client.insert("futureasset.save", model);

        } else {
            client.update("futureasset.update", model);
        }

        return model;
    }

    @Override
    public void insertBatch(final List<FutureAssetDTO> batch) throws SQLException {
        // No startBatch or executeBatch here: each element goes through saveOrUpdate on its own,
        // with its own lookup and write, and an exception stops the loop with earlier elements
        // already written.
        for (FutureAssetDTO dto : batch) {
            saveOrUpdate(dto);
        }

    }

    @Override
    public String getUnderlyingBenchmarkSymbol(String futureAssetName, LocalDate date) throws SQLException {
        // The table is resolved again on every call; an unknown column raises SQLException here
        // and the benchmark query is never run.
        String table = findTableNameByColumnName("market_distributed_index");
        Map<String, Object> params = new HashMap<String, Object>();
        // add future asset name
        params.put("primarySymbol", futureAssetName);
        params.put("date", date);
        // The resolved table name reaches the statement as an ordinary parameter under the key
        // "table".
        params.put("table", table);

        return (String) client.queryForObject("futureasset.findUnderlyingBenchmark", params);
    }

    @Override
    public String getUnderlyingCompositeSymbol(String futureAssetName, LocalDate date) throws SQLException {
        // Same flow as getUnderlyingBenchmarkSymbol, but the table is resolved from a different
        // column and a different statement is queried.
        String table = findTableNameByColumnName("market_composite_teltavo_");
        Map<String, Object> params = new HashMap<String, Object>();
        // add future asset name
        params.put("primarySymbol", futureAssetName);
        params.put("date", date);
        params.put("table", table);

        return (String) client.queryForObject("futureasset.findUnderlyingCompositeAsset", params);
    }

    /**
     * Find the table name that this column lives in by querying the
     * DataColumnDirectory table.
     *
     * @param columnName
     *            a column name.
     * @return the name of the table holding the column
     * @throws SQLException
     *             if no table is found or the query fails
     */
    public String findTableNameByColumnName(final String columnName) throws SQLException {
        // Add Column Name to query parameters
        Map<String, String> params = new HashMap<String, String>(2);
        params.put("columnName", columnName);

        DataColumnDirectoryDTO result = (DataColumnDirectoryDTO) client.queryForObject("datacolumndirectory.findByColumnName",
                params);

        // A missing directory entry becomes an SQLException naming the column, so callers never
        // receive a null table name.
        if (result != null) {
            return result.getDataTableName();
        } else {
            throw new SQLException("Cannot find the table for column " + columnName);
        }
    }
}
