/*
 * Stores bucketized classifications keyed by classification name, with a lookup by source
 * attribute name. saveOrUpdate looks the name up with findById, then inserts when it is absent or
 * updates when it is present. The model is written in both cases and the same object is returned.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketizedClassificationDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketizedClassificationDAOImpl extends BaseDAO implements BucketizedClassificationDAO
{
	@Inject
	public BucketizedClassificationDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public BucketizedClassificationDTO findById(String name) throws SQLException {
		return (BucketizedClassificationDTO) client.queryForObject("bucketizedclassification.findById", name);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BucketizedClassificationDTO> findAll() throws SQLException {
		return client.queryForList("bucketizedclassification.findAll");
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BucketizedClassificationDTO> findBySourceAttributeName(String attributeName) throws SQLException {
		return client.queryForList("bucketizedclassification.findBySourceAttributeName", attributeName);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public BucketizedClassificationDTO saveOrUpdate(BucketizedClassificationDTO model) throws SQLException {
		// Only the classification name decides whether the row exists; a stored row with that name
		// is updated from the model.
		BucketizedClassificationDTO exists = this.findById(model.getClassificationName());
		if (exists == null) {
			client.insert("bucketizedclassification.save", model);
		} else {
			client.update("bucketizedclassification.update", model);
		}
		return model;
	}

	@Override
	public int delete(String id) throws SQLException {
		return client.delete("bucketizedclassification.delete", id);
	}

}
