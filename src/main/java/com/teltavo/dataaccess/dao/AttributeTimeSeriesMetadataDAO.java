/*
 * Declares metadata lookups by attribute series name, or by name and column name, plus a delete by
 * column name; the generic finders let each caller choose the value type T of the returned DTOs.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.key.AttributeTimeSeriesMetadataKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Interface for attribute time series metadata DAO's.
 * 
 */
public interface AttributeTimeSeriesMetadataDAO extends IBaseDAO<AttributeTimeSeriesMetadataDTO<?>, AttributeTimeSeriesMetadataKey>
{
	<T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByName(String attributeSeriesName) throws SQLException;

	<T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByNameAndColumnName(String name, String columnName)
			throws SQLException;

	int deleteAllByColumnName(String columnName) throws SQLException;
}
