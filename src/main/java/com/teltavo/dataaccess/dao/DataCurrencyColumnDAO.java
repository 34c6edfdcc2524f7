/*
 * Declares access to currency-keyed column values in a table named on each call, using DTOs that
 * are generic in their value type. Reads work by key, by whole table, by one date or by a date
 * range. Writes save one value, or update and replace in batches given either as DTO lists or as
 * arrays of currency codes and values.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.key.DataCurrencyColumnKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataCurrencyColumnDAO {

    DataCurrencyColumnDTO<?> findByKey(DataCurrencyColumnKey key) throws SQLException;
    
    List<DataCurrencyColumnDTO<?>> findAll(String tableName) throws SQLException;
    
    List<DataCurrencyColumnDTO<?>> findAllByDate(String tableName, LocalDate date) throws SQLException;
    
    List<DataCurrencyColumnDTO<?>> findAllByDateRange(String tableName, LocalDate startDate, LocalDate endDate) throws SQLException;
            
    <T> void saveOrUpdate(DataCurrencyColumnDTO<T> dataCurrencyColumn) throws SQLException;
    
    <T> void updateBatch(List<DataCurrencyColumnDTO<T>> dataCurrencyColumns) throws SQLException;
    
    <T> void updateBatch(String tableName, LocalDate date, String[] currencyCodes, T[] values) throws SQLException;

    <T> void replaceBatch(String tableName, LocalDate date, List<DataCurrencyColumnDTO<T>> dataCurrencyColumns) throws SQLException;

    <T> void replaceBatch(String tableName, LocalDate date, String[] currencyCodes, T[] values) throws SQLException;
    
    
    /**
     * Returns void, while delete for a single key returns an int.
     */
    void clearForDate(String tableName, LocalDate date) throws SQLException;
    
    int delete(DataCurrencyColumnKey key) throws SQLException;

}
