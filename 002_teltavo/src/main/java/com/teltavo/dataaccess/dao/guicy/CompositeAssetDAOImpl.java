/*
 * Saves and reads composite assets keyed by primary symbol and can look one up by composition
 * attribute name. Saving upserts on the primary symbol, and the list method repeats that upsert
 * for each element.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CompositeAssetDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.CompositeAssetDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class CompositeAssetDAOImpl extends BaseDAO implements CompositeAssetDAO {
	
	@Inject
	public CompositeAssetDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public int delete(String id) throws SQLException {
		return client.delete("compositeasset.delete", id);
	}

	@Override
	public List<CompositeAssetDTO> findAll() throws SQLException {
		return client.queryForList("compositeasset.findAll");
	}

	@Override
	public CompositeAssetDTO findById(String id) throws SQLException {
		return (CompositeAssetDTO) client.queryForObject("compositeasset.findById", id);
	}

	@Override
	public CompositeAssetDTO findByCompositionAttributeName(
			String compositionAttributeName) throws SQLException {
		return (CompositeAssetDTO) client.queryForObject("compositeasset.findByCompositionAttributeName", compositionAttributeName);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public CompositeAssetDTO saveOrUpdate(CompositeAssetDTO model)
			throws SQLException {
		// The primary symbol acts as the key, and its presence decides between insert and update.
		CompositeAssetDTO exists = findById(model.getPrimarySymbol());
		if (exists == null) {
			client.insert("compositeasset.save", model);
		} else {
			client.update("compositeasset.update", model);
		}
		return model;
	}

	@Override
	public void insertBatch(List<CompositeAssetDTO> dtos)
			throws SQLException {
		// This is not one batch statement: each element costs a lookup plus an insert or update,
		// in list order, so a later DTO with an earlier one's symbol updates the row just written.
		for (CompositeAssetDTO dto : dtos) {
			saveOrUpdate(dto);
		}
	}

}
