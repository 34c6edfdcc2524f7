/*
 * Handles bucket details persistence through the "bucketdetails" statements, keyed by
 * classification name plus bucket position id, with lookups and deletes by key or by
 * classification name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.BucketDetailsDAO;
import com.teltavo.dataaccess.dto.BucketDetailsDTO;
import com.teltavo.dataaccess.key.BucketDetailsKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class BucketDetailsDAOImpl extends BaseDAO implements BucketDetailsDAO {
	
	@Inject
	public BucketDetailsDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}
	
	@Override
	public List<BucketDetailsDTO> findByClassificationName(String name) throws SQLException {
		return clientProvider.get().queryForList("bucketdetails.findByClassificationName",name);
	}

	@Override
	public int delete(BucketDetailsKey key) throws SQLException {
		return clientProvider.get().delete("bucketdetails.delete",key);
	}

	@Override
	public int deleteByClassificationName(String name) throws SQLException {
		return clientProvider.get().delete("bucketdetails.deleteByClassificationName", name);
	}

	@Override
	public List<BucketDetailsDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("bucketdetails.findAll");
	}

	@Override
	public BucketDetailsDTO findById(BucketDetailsKey key) throws SQLException {
		return (BucketDetailsDTO) clientProvider.get().queryForObject("bucketdetails.findById", key);
	}

	@Override
	public BucketDetailsDTO saveOrUpdate(BucketDetailsDTO dto) throws SQLException {
		BucketDetailsKey key = new BucketDetailsKey();
		key.setClassificationName(dto.getClassificationName());
		key.setBucketPositionId(dto.getBucketPositionId());
		// When findById finds no row for the classification and position, the whole DTO is
		// inserted; otherwise the whole DTO updates the existing row, so fields beyond the key are
		// written in both cases. The check and the write are two separate statements, and the DTO
		// is returned as given.
		if (findById(key) == null) {
			clientProvider.get().insert("bucketdetails.save", dto);
		} else {
			clientProvider.get().update("bucketdetails.update", dto);
		}
		return dto;
	}
	
}
