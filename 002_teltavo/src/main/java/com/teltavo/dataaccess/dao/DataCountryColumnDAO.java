/*
 * Declares access to per-country column values, with wildcard DTO types so that one interface
 * serves values of any type. Reads take a column name, ISO-2 codes and date windows, and writes
 * save or replace whole lists.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.key.DataCountryColumnKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public interface DataCountryColumnDAO extends IBaseDAO<DataCountryColumnDTO<?>, DataCountryColumnKey> {
	
	public List<DataCountryColumnDTO<?>> findColumnByKey(String dataColumnName, String isoCountryCode2, LocalDate startDate, LocalDate endDate) throws SQLException;
		
	public List<DataCountryColumnDTO<?>> findAllByDateRange(String dataColumnName, LocalDate startDate, LocalDate endDate) throws SQLException; 
		
	/**
	 * Results come back as a map from String to lists of values, and the method takes a list of
	 * ISO-2 codes and an attribute name in addition to the column name.
	 */
	public Map<String, List<DataCountryColumnDTO<?>>> findMultipleColumnsByKey(String dataColumnName, 
		List<String> isoCountryCodes2, String attributeName, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public <T> void saveOrReplaceColumnBatch(String dataColumnName, LocalDate startDate, List<DataCountryColumnDTO<T>> values) 
		throws SQLException;
	
	public <T> void saveOrReplaceMultipleColumnsBatch(Collection<List<DataCountryColumnDTO<T>>> values) throws SQLException;
		
	public <T> void saveOrReplaceMultipleColumns(List<DataCountryColumnDTO<T>> values) throws SQLException;
	
	public int delete(String columnName, String isoCountryCode, LocalDate startDate, LocalDate endDate) throws SQLException;
}
