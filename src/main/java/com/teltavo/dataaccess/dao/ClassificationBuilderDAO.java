package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationBuilderDTO;
import com.teltavo.dataaccess.key.ClassificationBuilderKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access object for ClassificationBuilderDTO cache DTOs.
 * 
 */
public interface ClassificationBuilderDAO extends IBaseDAO<ClassificationBuilderDTO, ClassificationBuilderKey>
{
	/**
	 * Finds a list of classification builder objects based on a classification name.
	 * 
	 * @param classificationName
	 *            the classificationName to search by
	 * @return a list of classification builders
	 * @throws SQLException
	 *             a database exception
	 */
	List<ClassificationBuilderDTO> findByClassificationName(String classificationName) throws SQLException;

	/**
	 * Delete classification builder constructs given a classification name.
	 * 
	 * @param classificationName
	 *            the classification name to search against when deleting
	 * @return the number of records deleted
	 * @throws SQLException
	 *             a database exception
	 */
	int deleteByClassificationName(String classificationName) throws SQLException;
}
