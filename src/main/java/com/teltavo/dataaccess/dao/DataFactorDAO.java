/*
 * Declares reads, inserts and deletes for factor entries in a table named on each call, and every
 * method may throw SQLException. Lookups work by key, factor name or date. Inserts take a DTO, a
 * DTO list, or an array of factor names.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.key.DataFactorKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataFactorDAO {

    DataFactorDTO findByKey(DataFactorKey key) throws SQLException;

    List<DataFactorDTO> findAll(String tableName) throws SQLException;

    List<DataFactorDTO> findAllByFactorName(String tableName, String factorName) throws SQLException;

    List<DataFactorDTO> findAllByDate(String tableName, LocalDate date) throws SQLException;

    void insert(DataFactorDTO dataFactor) throws SQLException;

    void insertBatch(List<DataFactorDTO> dataFactors) throws SQLException;

    /**
     * Pairs the factor-name array with a LocalDate array, while the next overload uses one date
     * for all the names.
     */
    void insertBatch(String tableName, String[] factorNames, LocalDate[] dates) throws SQLException;

    void insertBatch(String tableName, String[] factorNames, LocalDate date) throws SQLException;

    int delete(DataFactorKey key) throws SQLException;
    
    int deleteByTableDisplayNameAndDate(String tableDisplayName,LocalDate date) throws SQLException;
    
}
