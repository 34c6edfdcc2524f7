/*
 * Reads and writes corporate action records through named statements on the injected SqlMapClient.
 * saveOrUpdate builds a composite key from primary symbol, date and sequence number, looks the
 * record up, and then either inserts or updates it. saveBatch sends each record through
 * saveOrUpdate inside a chunked SQLBatchStrategy. The finders pass their filters as parameter
 * maps. The Save annotations set the unique-exception policy: RETRY for single saves and
 * THROW_EXCEPTION_NORMALLY for batches.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CorporateActionDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;
import com.teltavo.dataaccess.util.SQLBatchStrategy;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class CorporateActionDAOImpl extends BaseDAO implements
		CorporateActionDAO {

	/**
	 * Chunk size handed to the SQLBatchStrategy that saveBatch creates.
	 */
	private static final int BATCH_CHUNK_SIZE = 1000;
	
	@Inject
	public CorporateActionDAOImpl(SqlMapClient client) {
		super(client);
	}
	
	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public CorporateActionDTO saveOrUpdate(CorporateActionDTO dto)
			throws SQLException {
		// The key uses the same three fields the DTO carries, so the existence check matches the
		// row that the update statement would target.
		CorporateActionKey key = new CorporateActionKey();
		key.setPrimarySymbol(dto.getPrimarySymbol());
		key.setDate(dto.getDate());
		key.setSequenceNumber(dto.getSequenceNumber());
		
		// The lookup and the write are separate statements, so another writer can insert the same
		// key in between; the RETRY policy on this method covers that unique-key case.
		if (findById(key) == null)
			client.insert("corporateaction.save", dto);
		else
			client.update("corporateaction.update", dto);
		// Returns the same instance it was given, not a reloaded copy.
		return dto;
	}

	@Override
	public int delete(CorporateActionKey key) throws SQLException {
		return client.delete("corporateaction.delete", key);
	}

	@Override
	public CorporateActionDTO findById(CorporateActionKey key)
			throws SQLException {
		return (CorporateActionDTO) client.queryForObject("corporateaction.findById", key);
	}

	@Override
	public List<CorporateActionDTO> findAll() throws SQLException {
		return client.queryForList("corporateaction.findAll");
	}

	@Override
	public List<CorporateActionDTO> findAllByDate(LocalDate date)
			throws SQLException {
		Map<String, Object> params = new HashMap<>(2);
		
		params.put("date", date);
		
		return client.queryForList("corporateaction.findAllByDate", params);
	}
	

	@Override
	public List<CorporateActionDTO> findAllDynamic(String primarySymbol,	LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<>(2);
		
		params.put("primarySymbol", primarySymbol);
		params.put("startDate", startDate);
		params.put("endDate", endDate);
		
		return client.queryForList("corporateaction.findAllDynamic", params);
	}
	
	@Override
	public List<CorporateActionDTO> findAllByAssetsAndDateRange(Set<String> primarySymbols, LocalDate startDate,	LocalDate endDate, boolean customOnly) throws SQLException {
		Map<String, Object> params = new HashMap<>();

		// A null or empty set leaves the primarySymbols key out of the map entirely, rather than
		// passing an empty collection to the query.
		if (!CollectionUtils.isEmpty(primarySymbols)) {
			params.put("primarySymbols", primarySymbols);
		}

		params.put("startDate", startDate);
		params.put("endDate", endDate);

		// The encrypted flag is only added when customOnly is true; when it is false the map has
		// no encrypted key at all.
		if (customOnly)
			params.put("encrypted", Boolean.FALSE);
		
		return client.queryForList("corporateaction.findAllByAssetsAndDateRange", params);
	}

	@Override
	@Save(onUniqueException=Save.Action.THROW_EXCEPTION_NORMALLY)
	public void saveBatch(List<CorporateActionDTO> dtos) throws SQLException {
		// A new batcher is made per call and tagged with this class's name, so no batch state is
		// shared between calls.
		SQLBatchStrategy batcher = new SQLBatchStrategy(BATCH_CHUNK_SIZE, client, getClass().getName());
		for (CorporateActionDTO dto : dtos) {
			// Each record is bracketed by beforeSave and afterSave, and afterAll runs once after
			// the loop; each saveOrUpdate still does its own findById before writing.
			batcher.beforeSave();
			saveOrUpdate(dto);
			batcher.afterSave();
		}
		
		batcher.afterAll();
	}


}
