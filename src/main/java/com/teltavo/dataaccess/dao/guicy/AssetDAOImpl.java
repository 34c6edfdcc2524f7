/*
 * Handles asset persistence through the "asset" statements: single save or update, batched
 * inserts, delete, and lookups by id, type, primary symbol and date range. The array form of
 * insertBatch turns parallel arrays into DTOs and hands them to the list form. The list form wraps
 * the asset.saveBatch inserts between startBatch and executeBatch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AssetDAO;
import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class AssetDAOImpl extends BaseDAO implements AssetDAO {

	@Inject
	public AssetDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public AssetDTO saveOrUpdate(AssetDTO model) throws SQLException {

		AssetDTO result = null;

		if (model.getAssetId() == null) {
			clientProvider.get().insert("asset.save", model);
			result = model;
		} else {
			clientProvider.get().update("asset.update", model);
			result = model;
		}
		return result;
	}

	@Override
	public void insertBatch(List<AssetDTO> dtos) throws SQLException {
		// The inserts are queued between startBatch and executeBatch. An empty list still starts
		// and executes a batch with no statements.
		clientProvider.get().startBatch();
		for (AssetDTO dto : dtos) {
			clientProvider.get().insert("asset.saveBatch", dto);
		}
		clientProvider.get().executeBatch();
	}

	@Override
	public void insertBatch(String[] primarySymbols, String[] assetTypes, LocalDate[] startDates, LocalDate[] endDates)
			throws SQLException {
		List<AssetDTO> assetDTOs = new ArrayList<AssetDTO>(primarySymbols.length);

		// The arrays are read by position, so assetTypes must be at least as long as
		// primarySymbols. Dates are optional: a null or shorter date array leaves later assets
		// without that date. For example, three symbols with two start dates give the third asset
		// no start date.
		for (int i = 0; i < primarySymbols.length; i++) {
			AssetDTO dto = new AssetDTO();
			dto.setPrimarySymbol(primarySymbols[i]);
			dto.setAssetType(assetTypes[i]);
			if (startDates != null && startDates.length > i) {
				dto.setStartDate(startDates[i]);
			}
			if (endDates != null && endDates.length > i) {
				dto.setEndDate(endDates[i]);
			}
			assetDTOs.add(dto);
		}

		insertBatch(assetDTOs);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return clientProvider.get().delete("asset.delete", id);
	}

	@Override
	public AssetDTO findById(Integer id) throws SQLException {
		return (AssetDTO) clientProvider.get().queryForObject("asset.findById", id);
	}

	@Override
	public List<AssetDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("asset.findAll");
	}

	@Override
	public Map<String, AssetDTO> findAllAsMap() throws SQLException {
		// Reuses the asset.findAll statement with no parameter and keys the result by each asset's
		// primarySymbol property.
		return clientProvider.get().queryForMap("asset.findAll", null, "primarySymbol");
	}

	@Override
	public List<AssetDTO> findAllByType(String type) throws SQLException {
		return clientProvider.get().queryForList("asset.findAllByType", type);
	}

	@Override
	public AssetDTO findByPrimarySymbol(String symbol) throws SQLException {
		return (AssetDTO) clientProvider.get().queryForObject("asset.findByPrimarySymbol", symbol);
	}

	@Override
	public List<AssetDTO> findByDateRange(LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, LocalDate> params = new HashMap<String, LocalDate>(2);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		return clientProvider.get().queryForList("asset.findByDateRange", params);
	}
}
