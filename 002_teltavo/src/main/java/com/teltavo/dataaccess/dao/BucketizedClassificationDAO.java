package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BucketizedClassificationDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access object for Bucketized Classification.
 */
public interface BucketizedClassificationDAO extends IBaseDAO<BucketizedClassificationDTO, String>
{

	/**
	 * Find a Bucketized Classification by the source attribute name field.
	 * 
	 * @param sourceAttributeName
	 *            the source attribute name to use when searching for a Bucketized Classification
	 * @return a list of BucketizedClassificationDTO
	 * @throws SQLException
	 *             a SQLException
	 */
	List<BucketizedClassificationDTO> findBySourceAttributeName(String sourceAttributeName) throws SQLException;

}
