/*
 * Declares access to factor-keyed column values in a table named on each call. Reads work by key,
 * factor name, date or date range, and the interface adds a variance query over a range and a
 * multi-factor query for one date that returns a map of lists. Writes save one value, replace one
 * column or several groups of columns, or update and replace in batches given either as DTO lists
 * or as a factor-name array with a double array. clearForDate and delete remove data, and every
 * method may throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.key.DataFactorColumnKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public interface DataFactorColumnDAO {

    DataFactorColumnDTO findByKey(DataFactorColumnKey key) throws SQLException;
    
    List<DataFactorColumnDTO> findAll(String tableName) throws SQLException;
    
    List<DataFactorColumnDTO> findAllByFactorName(String tableName, String factorName) throws SQLException;
    
    List<DataFactorColumnDTO> findAllByDate(String tableName, LocalDate date) throws SQLException;
    
    List<DataFactorColumnDTO> findAllByDateRange(String tableName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<DataFactorColumnDTO> findFactorVariancesByDateRange(String tableName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    /**
     * Returns a String-keyed map of DTO lists for the given factor names on a single date.
     */
    Map<String, List<DataFactorColumnDTO>> findAllMultipleColumnsByDate(String tableName, List<String> factorNames, LocalDate date) throws SQLException;
            
    void saveOrUpdate(DataFactorColumnDTO dataFactorColumn) throws SQLException;
    
    /**
     * Takes a collection of DTO lists, while saveOrReplaceMultipleColumns takes one flat list.
     */
    void saveOrReplaceMultipleColumnsBatch(Collection<List<DataFactorColumnDTO>> dataFactorColumnGroups) throws SQLException;
    
    void saveOrReplaceMultipleColumns(List<DataFactorColumnDTO> dataFactorColumns) throws SQLException;
    
    void saveOrReplaceColumnBatch(String tableName, LocalDate date, List<DataFactorColumnDTO> dataFactorColumns) throws SQLException;
    
    void updateBatch(List<DataFactorColumnDTO> dataFactorColumns) throws SQLException;
    
    /**
     * The factorNames and values arrays are separate parameters with primitive double values, and
     * the signature does not make their lengths equal.
     */
    void updateBatch(String tableName, LocalDate date, String[] factorNames, double[] values) throws SQLException;

    void replaceBatch(String tableName, LocalDate date, List<DataFactorColumnDTO> dataFactorColumns) throws SQLException;
    
    void replaceBatch(String tableName, LocalDate date, String[] factorNames, double[] values) throws SQLException;
    
    
    
    void clearForDate(String tableName, LocalDate date) throws SQLException;
        
    int delete(DataFactorColumnKey key) throws SQLException;

}
