/*
 * Stores entries of a combined classification, each identified by a classification name plus a
 * position id, and reads or deletes them singly or by name. Saving is an upsert: it inserts when
 * the key is absent and otherwise updates the existing row.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CombinedClassificationDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.CombinedClassificationDTO;
import com.teltavo.dataaccess.key.CombinedClassificationKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class CombinedClassificationDAOImpl extends BaseDAO implements CombinedClassificationDAO {

	@Inject
	public CombinedClassificationDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public List<CombinedClassificationDTO> findByClassificationName(
			String name) throws SQLException {
		return client.queryForList("combinedclassification.findByClassificationName", name);
	}

	@Override
	public int delete(CombinedClassificationKey key) throws SQLException {
		return client.delete("combinedclassification.delete", key);
	}

	@Override
	public int deleteByClassificationName(String name) throws SQLException {
		// Removes every position stored under the name in one statement and returns the count
		// reported by the client.
		return client.delete("combinedclassification.deleteByClassificationName", name);
	}

	@Override
	public List<CombinedClassificationDTO> findAll() throws SQLException {
		return client.queryForList("combinedclassification.findAll");
	}

	@Override
	public CombinedClassificationDTO findById(CombinedClassificationKey key)
			throws SQLException {
		return (CombinedClassificationDTO) client.queryForObject("combinedclassification.findById", key);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public CombinedClassificationDTO saveOrUpdate(CombinedClassificationDTO dto)
			throws SQLException {
		// The key is rebuilt from the DTO's name and position id, so only these two fields decide
		// insert or update; for example, ("Mix", 2) already stored leads to an update.
		CombinedClassificationKey key = new CombinedClassificationKey();
		key.setClassificationName(dto.getClassificationName());
		key.setPositionId(dto.getPositionId());
		if (findById(key) == null) {
			// The lookup and insert are separate statements, so a concurrent insert of the same
			// key can hit the unique key; the annotation declares RETRY for that.
			client.insert("combinedclassification.save", dto);
		} else {
			client.update("combinedclassification.update", dto);
		}
		return dto;
	}

}
