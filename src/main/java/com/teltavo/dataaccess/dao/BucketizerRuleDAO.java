package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BucketizerRuleDTO;

import java.sql.SQLException;

/**
 * Data access object for Bucketizer rules.
 */
public interface BucketizerRuleDAO extends IBaseDAO<BucketizerRuleDTO, Integer>
{

	/**
	 * Find a Bucketizer Rule by its name.
	 * 
	 * @param bucketizerName
	 *            the bucketizer rule name to use when searching for a Bucketizer Rule
	 * @return a BucketizerRuleDTO
	 * @throws SQLException
	 *             a SQLException
	 */
	BucketizerRuleDTO findByName(String bucketizerName) throws SQLException;

}
