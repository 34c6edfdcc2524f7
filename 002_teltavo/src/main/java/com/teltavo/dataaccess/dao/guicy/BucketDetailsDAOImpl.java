/*
 * Persists the buckets of a classification, each row identified by classification name and bucket
 * position id. Lookups and deletes take either that composite key or just the classification name,
 * and saveOrUpdate probes with findById to choose between insert and update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketDetailsDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BucketDetailsDTO;
import com.teltavo.dataaccess.key.BucketDetailsKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketDetailsDAOImpl extends BaseDAO implements BucketDetailsDAO
{

	@Inject
	public BucketDetailsDAOImpl(SqlMapClient client) {
		super(client);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BucketDetailsDTO> findByClassificationName(String name) throws SQLException {
		return client.queryForList("bucketdetails.findByClassificationName", name);
	}

	@Override
	public int delete(BucketDetailsKey id) throws SQLException {
		return client.delete("bucketdetails.delete", id);
	}

	@Override
	public int deleteByClassificationName(String id) throws SQLException {
		// The id argument is a classification name, and every bucket row of that classification is
		// removed in one statement.
		return client.delete("bucketdetails.deleteByClassificationName", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<BucketDetailsDTO> findAll() throws SQLException {
		return client.queryForList("bucketdetails.findAll");
	}

	@Override
	public BucketDetailsDTO findById(BucketDetailsKey id) throws SQLException {
		return (BucketDetailsDTO) client.queryForObject("bucketdetails.findById", id);
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public BucketDetailsDTO saveOrUpdate(BucketDetailsDTO model) throws SQLException {
		
        // The key is rebuilt from the model's two key fields, so no other field affects whether
        // the row counts as existing; the whole model is what gets written.
        BucketDetailsKey key = new BucketDetailsKey();
        key.setClassificationName(model.getClassificationName());
        key.setBucketPositionId(model.getBucketPositionId());
		if(findById(key)==null){
			client.insert("bucketdetails.save", model);
		}else{
			client.update("bucketdetails.update", model);
		}
        return model;
	}
}
