/*
 * Data access for factor rows kept in per-table physical tables, where callers name a table by its
 * display name and each method first resolves that name to the physical table name through the
 * injected directory cache. The resolved name and the key fields go into parameter maps keyed
 * "tableName", "factorName" and "date", which are handed to named statements on the SQL map
 * client. Read methods stamp the caller's display name onto every returned DTO. The array-based
 * batch inserts build DTOs and pass them to the list-based batch, which runs repeated single
 * inserts between startBatch and executeBatch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.key.DataFactorKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Implementation of DataFactorDAO
 */
public class DataFactorDAOImpl extends BaseDAO implements DataFactorDAO {

    /**
     * Maps a table display name to the physical table name; every statement here needs the
     * physical name, so no query runs without a lookup through this cache.
     */
    private final IDataTableDirectoryCache cache;
    
    @Inject
    public DataFactorDAOImpl(SqlMapClient client, IDataTableDirectoryCache cache) {
        super(client);
        this.cache = cache;
    }

    @Override
    public DataFactorDTO findByKey(DataFactorKey key) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        
        // The key carries only the display name; the statement receives the resolved physical name
        // under "tableName".
        final String tableName = cache.getTableName(key.getTableDisplayName());
        params.put("tableName", tableName);
        params.put("factorName", key.getFactorName());
        params.put("date", key.getDate());
        
        DataFactorDTO dto = (DataFactorDTO)client.queryForObject("datafactor.findByKey", params);
        // A missing row comes back as null and is returned as is; only a found DTO gets the
        // display name.
        if (dto != null) {
          dto.setTableDisplayName(key.getTableDisplayName());
        }
        
        return dto;
    }

    @Override
    public List<DataFactorDTO> findAll(String tableDisplayName) throws SQLException {
        List<DataFactorDTO> result = null;
        
        final String tableName = cache.getTableName(tableDisplayName);
        result = client.queryForList("datafactor.findAll", tableName);
        
        // Rows are tagged with the display name passed in, so they can be handed back to insert,
        // which resolves the physical table from that name again.
        for (DataFactorDTO dto : result) {
          dto.setTableDisplayName(tableDisplayName);
        }
        
        return result;
    }

    @Override
    public List<DataFactorDTO> findAllByFactorName(String tableDisplayName, String factorName) throws SQLException {
        List<DataFactorDTO> result = null;
        Map<String, String> params = new HashMap<String, String>(2);
        
        final String tableName = cache.getTableName(tableDisplayName);
        params.put("tableName", tableName);
        params.put("factorName", factorName);
        result = client.queryForList("datafactor.findAllByFactorName", params);
        
        for (DataFactorDTO dto : result) {
          dto.setTableDisplayName(tableDisplayName);
        }
        
        return result;
    }

    @Override
    public List<DataFactorDTO> findAllByDate(String tableDisplayName, LocalDate date) throws SQLException {
        List<DataFactorDTO> result = null;
        Map<String, Object> params = new HashMap<String, Object>(2);
        
        final String tableName = cache.getTableName(tableDisplayName);
        params.put("tableName", tableName);
        params.put("date", date);
        result = client.queryForList("datafactor.findAllByDate", params);
        
        for (DataFactorDTO dto : result) {
          dto.setTableDisplayName(tableDisplayName);
        }
        
        return result;
    }

    /**
     * The Save action for unique-key failures here is IGNORE_EXCEPTION, unlike the RETRY used by
     * the directory and entity saveOrUpdate methods.
     */
    @Override
    @Save(onUniqueException = Save.Action.IGNORE_EXCEPTION)
    public void insert(DataFactorDTO dto) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        
        // The DTO must carry a display name the cache can resolve, since the physical table is
        // looked up from it on every insert.
        params.put("tableName", cache.getTableName(dto.getTableDisplayName()));
        params.put("factorName", dto.getFactorName());
        params.put("date", dto.getDate());
        
        client.insert("datafactor.save", params);
    }

    @Override
    public void insertBatch(List<DataFactorDTO> dtos) throws SQLException {
        // Each insert runs between startBatch and executeBatch, so the statements go through the
        // client's batch rather than one call at a time.
        client.startBatch();
        for (DataFactorDTO dto : dtos) {
            insert(dto);
        }
        client.executeBatch();
    }

    @Override
    public void insertBatch(String tableDisplayName, String[] factorNames, LocalDate[] dates) throws SQLException {
        // Names and dates are paired by index, so unequal lengths are rejected before any DTO is
        // built or any statement is sent.
        if (factorNames.length != dates.length) {
            throw new IllegalArgumentException("Error, factorNames and dates arrays must have equal length.");
        }

        List<DataFactorDTO> dtos = new ArrayList<DataFactorDTO>(factorNames.length);
        DataFactorDTO dto = null;
        
        // Example: names {"a","b"} with dates {d1,d2} give DTOs (a,d1) and (b,d2), both in the
        // given display table.
        for (int i=0; i<factorNames.length; i++) {
            dto = new DataFactorDTO();
            dto.setDate(dates[i]);
            dto.setFactorName(factorNames[i]);
            dto.setTableDisplayName(tableDisplayName);
            
            dtos.add(dto);
        }
        
        insertBatch(dtos);
    }

	@Override
	public void insertBatch(String tableDisplayName, String[] factorNames,
			LocalDate date) throws SQLException {
		List<DataFactorDTO> dtos = new ArrayList<DataFactorDTO>(factorNames.length);
        DataFactorDTO dto = null;
        
        // Every factor name gets the same date; names {"a","b"} with date d give (a,d) and (b,d).
        for (String factorName : factorNames) {
            dto = new DataFactorDTO();
            dto.setDate(date);
            dto.setFactorName(factorName);
            dto.setTableDisplayName(tableDisplayName);
            
            dtos.add(dto);
        }
        
        insertBatch(dtos);		
	}

    @Override
    public int delete(DataFactorKey key) throws SQLException {
        Map<String, Object> params = new HashMap<String, Object>(3);
        
        final String tableName = cache.getTableName(key.getTableDisplayName());
        params.put("tableName", tableName);
        params.put("factorName", key.getFactorName());
        params.put("date", key.getDate());
        
        // Returns the client's affected-row count, so 0 means no row matched the key.
        return client.delete("datafactor.delete", params);
    }

	@Override
	public int deleteByTableDisplayNameAndDate(String tableDisplayName,
			LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(3);
        
        final String tableName = cache.getTableName(tableDisplayName);
        params.put("tableName", tableName);
        params.put("date", date);
        
        return client.delete("datafactor.deleteByDate", params);
	}

	@Override
	public int deleteByTableDisplayNameAndStartDate(String tableDisplayName,
			LocalDate startDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>(3);
        
        final String tableName = cache.getTableName(tableDisplayName);
        params.put("tableName", tableName);
        // The start date goes in under the same "date" key that deleteByTableDisplayNameAndDate
        // uses; only the statement name differs.
        params.put("date", startDate);
        
        return client.delete("datafactor.deleteByStartDate", params);
	}

}
