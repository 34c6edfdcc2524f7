package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CombinedClassificationDTO;
import com.teltavo.dataaccess.key.CombinedClassificationKey;

import java.sql.SQLException;
import java.util.List;

/**
 * <p>Data Access interface for combinated classification related data.</p>
 */

public interface CombinedClassificationDAO extends IBaseDAO<CombinedClassificationDTO, CombinedClassificationKey>
{
	/**
	 * <p>Find CombinedClassificationDTO by classificationName</p>
	 */
	public List<CombinedClassificationDTO> findByClassificationName(String classificationName) throws SQLException;

	/**
	 * <p>Delete CombinedClassificationDTO by classificationName</p>
	 */
	public int deleteByClassificationName(String classificationName) throws SQLException;
}
