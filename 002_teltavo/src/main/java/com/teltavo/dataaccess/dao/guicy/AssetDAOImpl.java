/*
 * Persists assets, which have a generated asset id and are found by their primary symbol, and
 * offers date-range and type queries over them. saveOrUpdate turns an id-less model into an update
 * when its symbol is already stored, by copying the stored id onto the model, and otherwise
 * inserts it. The batch methods run repeated saveOrUpdate calls between startBatch and
 * executeBatch. The array overload first builds the models and then hands them to the list
 * overload.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class AssetDAOImpl extends BaseDAO implements AssetDAO
{
	@Inject
	public AssetDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public AssetDTO saveOrUpdate(AssetDTO model) throws SQLException {

        // A null id means the caller doesn't know whether the symbol is stored, so a lookup
        // decides; a model whose id is set goes straight to update with no lookup.
        if(model.getAssetId() == null){
        	AssetDTO existent = findByPrimarySymbol(model.getPrimarySymbol());
        	if(existent == null){
        		client.insert("asset.save", model);
        	}else{
        		// Copying the stored id makes the update target the existing row, and lets the
        		// caller read that id from the returned model.
        		model.setAssetId(existent.getAssetId());
            	client.update("asset.update", model);
        	}
        }else{
        	client.update("asset.update", model);
        }
        return model;
	}

	@Override
	public void insertBatch(List<AssetDTO> records) throws SQLException {
		client.startBatch();
		// A repeated new primary symbol flushes the pending batch first, so its lookup sees the earlier row.
		Set<String> pendingSymbols = new HashSet<>();
		for (AssetDTO record : records) {
			// Only records without an id are tracked, because the && skips the set for records
			// that have one. Example: symbols X, Y, X with no ids; the second X fails to add, so
			// the pending X and Y are executed, the set restarts as {X}, and saveOrUpdate then
			// finds X and updates it.
			if (record.getAssetId() == null && !pendingSymbols.add(record.getPrimarySymbol())) {
				client.executeBatch();
				client.startBatch();
				pendingSymbols.clear();
				pendingSymbols.add(record.getPrimarySymbol());
			}
			saveOrUpdate(record);
		}
		client.executeBatch();
	}

	@Override
	public void insertBatch(String[] primarySymbols, String[] assetTypes,
			LocalDate[] startDates, LocalDate[] endDates) throws SQLException {
		
		// assetTypes must be at least as long as primarySymbols or the indexing throws. The date
		// arrays may be null or shorter, and missing entries leave those dates unset. Example:
		// three symbols with one start date give only the first asset a start date.
		List<AssetDTO> assetDTOs = new ArrayList<>(primarySymbols.length);
		for (int i = 0; i < primarySymbols.length; i++) {
			AssetDTO assetDTO = new AssetDTO();
			assetDTO.setPrimarySymbol(primarySymbols[i]);
			assetDTO.setAssetType(assetTypes[i]);
			if (startDates != null && startDates.length > i) {
				assetDTO.setStartDate(startDates[i]);
			}
			if (endDates != null && endDates.length > i) {
				assetDTO.setEndDate(endDates[i]);
			}
			assetDTOs.add(assetDTO);
		}
		insertBatch(assetDTOs);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("asset.delete", id);
	}

	@Override
	public int cleanByPrimarySymbolDateAndTableName(String primarySymbol,
			LocalDate lastDate, List<String> columnNames, String dataTableName)
			throws SQLException {
		// The symbol, physical table name, cutoff date and column list all go to a single delete
		// statement, and that call's int result is returned.
		Map<String, Object> params = Maps.newTreeMap();
		params.put("primarySymbol", primarySymbol);
		params.put("tableName", dataTableName);
		params.put("date", lastDate);
		params.put("columns", columnNames);
        return client.delete("asset.cleanByPrimarySymbolDateAndTableName", params);
	}

	@Override
	public AssetDTO findById(Integer id) throws SQLException {
		return (AssetDTO) client.queryForObject("asset.findById", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AssetDTO> findAll() throws SQLException {
		return client.queryForList("asset.findAll");
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, AssetDTO> findAllAsMap() throws SQLException {
		// Reuses the findAll statement with no parameter and keys each asset by its primarySymbol
		// property.
		return client.queryForMap("asset.findAll", null, "primarySymbol");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<AssetDTO> findAllByType(String assetType) throws SQLException {
		return client.queryForList("asset.findAllByType", assetType);
	}

	@Override
	public AssetDTO findByPrimarySymbol(String primarySymbol)
			throws SQLException {
		return (AssetDTO) client.queryForObject("asset.findByPrimarySymbol", primarySymbol);
	}

	@Override
	public List<AssetDTO> findByDateRange(LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, LocalDate> params = Maps.newTreeMap();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return client.queryForList("asset.findByDateRange", params);
	}

	@Override
	public List<AssetDTO> findByDateRangeAndType(LocalDate startDate, LocalDate endDate, String assetType) throws SQLException {
		Map<String, Object> params = Maps.newTreeMap();
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		params.put("assetType", assetType);
		return client.queryForList("asset.findByDateRangeAndType", params);
	}

}
