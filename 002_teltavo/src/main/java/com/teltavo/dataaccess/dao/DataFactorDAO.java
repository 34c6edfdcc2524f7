/*
 * Declares finders, inserts and deletes for DataFactorDTO rows without extending IBaseDAO, so it
 * has no saveOrUpdate or no-argument findAll. Single lookup uses a DataFactorKey, and list queries
 * take a table name string.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.key.DataFactorKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Represents an data-access system to manage {@linkplain DataFactorDTO data factor} stored in the 
 * model input table.
 */
public interface DataFactorDAO {

    public abstract DataFactorDTO findByKey(DataFactorKey dataFactorDTOKey) throws SQLException;

    public abstract List<DataFactorDTO> findAll(String tableName) throws SQLException;

    public abstract List<DataFactorDTO> findAllByFactorName(String tableName, String factorName) throws SQLException;

    public abstract List<DataFactorDTO> findAllByDate(String tableName, LocalDate date) throws SQLException;

    public abstract void insert(final DataFactorDTO dataFactorDTO) throws SQLException;

    public abstract void insertBatch(final List<DataFactorDTO> dataFactorDTOs) throws SQLException;

    /**
     * Takes parallel factor-name and date arrays, while the overload below takes one date with the
     * array of names.
     */
    public abstract void insertBatch(String tableDisplayName, String[] factorNames, LocalDate[] dates) throws SQLException;
    
    public abstract void insertBatch(final String tableDisplayName, final String[] factorNames, final LocalDate date) throws SQLException;

    /**
     * The delete methods return int, while every insert returns void.
     */
    public abstract int delete(final DataFactorKey dataFactorDTOKey) throws SQLException;

    public abstract int deleteByTableDisplayNameAndDate(String tableDisplayName, LocalDate date) throws SQLException;

    public abstract int deleteByTableDisplayNameAndStartDate(String tableDisplayName, LocalDate startDate) throws SQLException;

}
