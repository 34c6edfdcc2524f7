/*
 * Keeps the last known date and identifiers per primary symbol, stored by asset. get groups the
 * requested columns by data table, runs one dynamic query per table and merges rows for the same
 * symbol into one DTO whose identifiers are keyed by column display name. The list saveOrUpdate
 * loads every existing key once, inserts unknown symbols at once, and queues existing assets whose
 * date should advance. It then writes them with updateAll statements grouped by date and split
 * into chunks. The single saveOrUpdate looks up one key and updates or inserts without comparing
 * dates.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.LastKnownIdentifierDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.LastKnownIdentifierDTO;
import com.teltavo.dataaccess.key.LastKnownIdentifierKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Implementation of the LastKnownIdentifierDAO
 * 
 *
 */
public class LastKnownIdentifierDAOImpl extends BaseDAO implements LastKnownIdentifierDAO {

    /**
     * Most asset ids sent in one updateAll statement; 65000 ids go out as chunks of 30000, 30000
     * and 5000.
     */
    private static final int DRIVER_COMPLEX_LIMIT = 30000;
    /**
     * The same key names the symbol column in query rows and the symbol parameter on insert.
     */
    private static final String PRIMARY_SYMBOL_KEY = "primarysymbol";
    
    /**
     * Should be used for Injection only
     * 
     * @param client
     */
    @Inject
    public LastKnownIdentifierDAOImpl(SqlMapClient client) {
        super(client);
    }
    
    @Override
    public Set<LastKnownIdentifierDTO> get(Set<DataColumnDirectoryDTO> columnDirectoryDTOs) throws SQLException {
        // Null or empty input fails here with IllegalArgumentException before any query runs.
        Preconditions.checkArgument(columnDirectoryDTOs != null, "DataColumnDirectoryDTO's cannot be null");
        Preconditions.checkArgument(!columnDirectoryDTOs.isEmpty(), "DataColumnDirectoryDTO's cannot be empty");
        
        ArrayListMultimap<String, DataColumnDirectoryDTO> tableNameMultiMap = buildTableNameMultiMap(columnDirectoryDTOs);
        
        // Using a Map in order to facilitate the management of the same asset, referenced in two distinct tables
        Map<String, LastKnownIdentifierDTO> result = Maps.newHashMap();
        // One query per dynamic table
        for (String tableName : tableNameMultiMap.keySet()) {
            // Maps column name to display name; the key set is the column list selected from that
            // table.
            Map<String, String> columnNamesMap = buildColumnNameMap(tableNameMultiMap.get(tableName));
            List<Map<String, Object>> queryResult = queryLastKnownIdentifiers(tableName, columnNamesMap.keySet());
            for (Map<String, Object> row : queryResult) {
                // A symbol already built from an earlier table only gains this table's
                // identifiers; its date stays the one from the row that first created it.
                if (result.containsKey(row.get(PRIMARY_SYMBOL_KEY))) {
                    LastKnownIdentifierDTO lastKnownIdentifierDTO = result.get(row.get(PRIMARY_SYMBOL_KEY));
                    Map<String, String> identifiersMap = buildIdentifiersMap(row, columnNamesMap);
                    lastKnownIdentifierDTO.putAllIdentifiers(identifiersMap);
                } else {
                    LastKnownIdentifierDTO dto = buildLastKnownIdentifierDTO(row, columnNamesMap);
                    result.put(dto.getPrimarySymbol(), dto);
                }
            }
        }
        // Returns a new set of the merged DTOs, one per primary symbol, in no defined order.
        return Sets.newHashSet(result.values());        
    }
    
    @Override
    public void deleteAll(Set<String> assets) throws SQLException {
        // One delete statement per asset; an empty set issues none.
        for (String asset : assets) {
            client.delete("lastknownidentifier.delete", asset);
        }        
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public void saveOrUpdate(List<LastKnownIdentifierDTO> lastKnownIdentifiers) throws SQLException {
        // All stored keys are loaded in one query and mapped by primarySymbol. The map is not
        // refreshed after inserts, so a new symbol that appears twice in the list is inserted
        // twice.
        Map<String, LastKnownIdentifierKey> existentKeys = 
                client.queryForMap("lastknownidentifier.findAllKeys", null, "primarySymbol");
        Map<Integer, LocalDate> assetsIdToUpdate = Maps.newHashMap();
        for (LastKnownIdentifierDTO dto : lastKnownIdentifiers) {
            // Only the insert branch uses this map; updates are deferred and built in updateDates.
            Map<String, Object> params = Maps.newTreeMap();
            params.put("date", dto.getDate());
            LastKnownIdentifierKey key = existentKeys.get(dto.getPrimarySymbol());
            if (key != null) {
                // If the date is newer than the curret last know identifier, then add the asset to be updated
                if (dto.getDate().isAfter(key.getDate())) {
                    LocalDate queued = assetsIdToUpdate.get(key.getAssetId());
                    // Keeps the newest date when several DTOs map to one asset. Example: stored
                    // D1, incoming D3 then D2 leaves D3 queued, since D2 is not after D3.
                    if (queued == null || dto.getDate().isAfter(queued)) {
                        assetsIdToUpdate.put(key.getAssetId(), dto.getDate());
                    }
                }
            } else {
                // Unknown symbols are inserted at once with their own date; no updateAll is needed
                // for them.
                params.put(PRIMARY_SYMBOL_KEY, dto.getPrimarySymbol());
                client.insert("lastknownidentifier.insert", params);
            }
        }
        if (!assetsIdToUpdate.isEmpty()) {
            // Every queued asset gets its own newest date. Assets sharing a date are updated
            // together, one batch per distinct date.
            ArrayListMultimap<LocalDate, Integer> idsByDate = ArrayListMultimap.create();
            for (Map.Entry<Integer, LocalDate> entry : assetsIdToUpdate.entrySet()) {
                idsByDate.put(entry.getValue(), entry.getKey());
            }
            for (LocalDate newDate : idsByDate.keySet()) {
                // Each distinct date gets its own call, which updateDates splits further into
                // chunks.
                updateDates(Sets.newHashSet(idsByDate.get(newDate)), newDate);
            }
        }
    }

    /**
     * Note: The asset id from the {@link LastKnownIdentifierDTO} is irrelevant!
     */
    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public void saveOrUpdate(LastKnownIdentifierDTO lastKnownIdentifier) throws SQLException {
    	
        // Unlike the list overload, this writes the given date whether or not it is newer than the
        // stored one.
        Map<String, Object> params = Maps.newTreeMap();
        params.put("date", lastKnownIdentifier.getDate());

        
        // Looks up the stored key by symbol; only its asset id is used, never the DTO's own asset
        // id.
        LastKnownIdentifierKey key = (LastKnownIdentifierKey) client
                .queryForObject("lastknownidentifier.findIdentifierKeyByPrimarySymbol", lastKnownIdentifier.getPrimarySymbol());
        
        if (key != null) {
        	// The update targets the asset id from the stored key.
        	params.put("assetId", key.getAssetId());
            client.update("lastknownidentifier.update", params);  
        } else {
        	// Without a stored key, the symbol itself is inserted along with the date.
        	params.put(PRIMARY_SYMBOL_KEY, lastKnownIdentifier.getPrimarySymbol());
            client.insert("lastknownidentifier.insert", params);  
        }
		
    }

    private LastKnownIdentifierDTO buildLastKnownIdentifierDTO(Map<String, Object> row, Map<String, String> columnNamesMap) {
        Map<String, String> identifiersMap = buildIdentifiersMap(row, columnNamesMap);
        LastKnownIdentifierDTO dto = new LastKnownIdentifierDTO();
        // The date column is read as java.util.Date and converted to a Joda LocalDate.
        dto.setDate(LocalDate.fromDateFields((Date) row.get("date")));
        dto.setPrimarySymbol((String) row.get(PRIMARY_SYMBOL_KEY));
        dto.setIdentifiersMap(identifiersMap);
        return dto;
    }

    /**
     * Builds the identifiers map using column display names as key and the identifier as value.
     */
    private Map<String, String> buildIdentifiersMap(Map<String, Object> row, Map<String, String> columnNamesMap) {
        Map<String, String> identifiersMap = Maps.newHashMap();
        for (Map.Entry<String, String> entry : columnNamesMap.entrySet()) {
            // Missing columns yield null identifiers; each value is cast to String, so a
            // non-String column would throw ClassCastException.
            identifiersMap.put(entry.getValue(), (String) row.get(entry.getKey()));
        }
        return identifiersMap;
    }

    private Map<String, String> buildColumnNameMap(List<DataColumnDirectoryDTO> list) {
        Map<String, String> columnNamesMap = Maps.newHashMap();
        for (DataColumnDirectoryDTO dataColumnDirectoryDTO : list) {
            // If two entries share a column name, the later display name overwrites the earlier
            // one.
            columnNamesMap.put(dataColumnDirectoryDTO.getColumnName(), dataColumnDirectoryDTO.getColumnDisplayName());
        }
        return columnNamesMap;
    }

    /**
     * Multi map useful to perform one query per dynamic table
     */
    private ArrayListMultimap<String, DataColumnDirectoryDTO> buildTableNameMultiMap(Set<DataColumnDirectoryDTO> columnDirectoryDTOs) {
        ArrayListMultimap<String, DataColumnDirectoryDTO> tableNameMultiMap = ArrayListMultimap.create();
        for (DataColumnDirectoryDTO dataColumnDirectoryDTO : columnDirectoryDTOs) {
            // Groups columns under their data table so get issues one query per table.
            tableNameMultiMap.put(dataColumnDirectoryDTO.getDataTableName(), dataColumnDirectoryDTO);
        }
        return tableNameMultiMap;
    }

    private List<Map<String, Object>> queryLastKnownIdentifiers(String tableName, Set<String> columnsNames) throws SQLException {
        Map<String, Object> params = Maps.newTreeMap();
        // The dynamic statement receives the table and the set of column names to select.
        params.put("tableName", tableName);
        params.put("columnNames", columnsNames);
        return client.queryForList("lastknownidentifier.findDynamic", params);
    }
    
    private void updateDates(Set<Integer> assetsIdToUpdate, LocalDate newDate) throws SQLException {
        // Splits the ids into lists of at most DRIVER_COMPLEX_LIMIT, each written with one
        // updateAll carrying the same date.
        Iterable<List<Integer>> partitions = Iterables.partition(assetsIdToUpdate, DRIVER_COMPLEX_LIMIT);
        for (List<Integer> singlePartition : partitions) {
            Map<String, Object> params = Maps.newTreeMap();
            params.put("date", newDate);
            params.put("assetIdCollection", singlePartition);
            client.update("lastknownidentifier.updateAll", params);
        }
    }

}
