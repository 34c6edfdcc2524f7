/*
 * Declares access to country-keyed column values whose DTOs are generic in their value type, so
 * reads return wildcard-typed DTOs and writes are generic methods over T. Reads work by key, by
 * one column over a date range, by the whole table over a range, or by several columns for one
 * country code at once. Writes save one value or replace whole columns in batches. Every method
 * may throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataCountryColumnDTO;
import com.teltavo.dataaccess.key.DataCountryColumnKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public interface DataCountryColumnDAO {

    DataCountryColumnDTO<?> findByKey(DataCountryColumnKey key) throws SQLException;
    
    List<DataCountryColumnDTO<?>> findColumnByKey(String tableName, String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<DataCountryColumnDTO<?>> findAllByDateRange(String tableName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    /**
     * Returns a String-keyed map of DTO lists for the named columns, filtered to one country code
     * between the two dates.
     */
    Map<String, List<DataCountryColumnDTO<?>>> findMultipleColumnsByKey(String tableName, List<String> columnNames, String countryCode, LocalDate startDate, LocalDate endDate) throws SQLException;
            
    <T> void saveOrUpdate(DataCountryColumnDTO<T> dataCountryColumn) throws SQLException;
    
    <T> void saveOrReplaceColumnBatch(String tableName, LocalDate date, List<DataCountryColumnDTO<T>> dataCountryColumns) throws SQLException;
    
    <T> void saveOrReplaceMultipleColumnsBatch(Collection<List<DataCountryColumnDTO<T>>> dataCountryColumnGroups) throws SQLException;
    
    <T> void saveOrReplaceMultipleColumns(List<DataCountryColumnDTO<T>> dataCountryColumns) throws SQLException;
        
    /**
     * Takes a column display name and a date range, while deleteByKey takes a single
     * DataCountryColumnKey.
     */
    int delete(String tableName, String columnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    int deleteByKey(DataCountryColumnKey key) throws SQLException;

}
