package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BucketDetailsDTO;
import com.teltavo.dataaccess.key.BucketDetailsKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access object for Bucket Details.
 */
public interface BucketDetailsDAO extends IBaseDAO<BucketDetailsDTO, BucketDetailsKey>
{

	/**
	 * Find all bucket details dtos for the given Classification Name.
	 * 
	 * @param classificationName
	 *            the classification Name field to search for a BucketDetailsDTO by
	 * @return a list of BucketDetailsDTO records
	 * @throws SQLException
	 *             a SQLException
	 */
	List<BucketDetailsDTO> findByClassificationName(String classificationName) throws SQLException;

	/**
	 * Deletes all bucket details dtos for the given Classification Name.
	 * 
	 * @param classificationName
	 *            the classification name to delete Bucket Details records by
	 * @return the number of BucketDetails records deleted
	 * @throws SQLException
	 *             a SQLException
	 */
	int deleteByClassificationName(String classificationName) throws SQLException;
}
