/*
 * Manages tags through the tag statements of the injected SqlMapClient, looked up either by
 * numeric id or by name. saveOrUpdate uses findByName to turn a save without an id into an update
 * of the tag already stored under that name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.TagDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class TagDAOImpl extends BaseDAO implements TagDAO {
	@Inject
	public TagDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public TagDTO saveOrUpdate(TagDTO model) throws SQLException {
		// A null id with a known name copies the stored id into the model before updating, so the
		// returned model carries that id. A new name is inserted instead.
		if (model.getTagId() == null) {
			TagDTO existent = findByName(model.getName());

			if (existent == null) {
				client.insert("tag.save", model);
			} else {
				model.setTagId(existent.getTagId());
				client.update("tag.update", model);
			}
		} else {
			client.update("tag.update", model);
		}
		return model;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return client.delete("tag.delete", id);
	}

	@Override
	public int deleteByTagName(String tagName) throws SQLException {
		return client.delete("tag.deleteByTagName", tagName);
	}

	@Override
	public TagDTO findById(Integer id) throws SQLException {
		return (TagDTO) client.queryForObject("tag.findById", id);
	}

	@Override
	public List<TagDTO> findAll() throws SQLException {
		return (List<TagDTO>) client.queryForList("tag.findAll");
	}

	@Override
	public TagDTO findByName(String name) throws SQLException {
		return (TagDTO) client.queryForObject("tag.findByName", name);
	}

	@Override
	public boolean hasUsages(String name) throws SQLException {
		// Any non-null result counts as a usage, whatever the query returns; only a null result
		// gives false.
		if (client.queryForObject("tag.hasUsages", name) != null) {
			return true;
		} else {
			return false;
		}
	}
}
