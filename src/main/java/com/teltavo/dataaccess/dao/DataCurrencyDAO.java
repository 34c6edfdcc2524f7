/*
 * Declares finders, inserts and a delete for DataCurrencyDTO rows without extending IBaseDAO.
 * Single lookup uses a DataCurrencyKey, and list queries are scoped by a model name string and
 * filtered by ISO code or by date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataCurrencyDTO;
import com.teltavo.dataaccess.key.DataCurrencyKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Represents an data-access system to manage {@linkplain DataCurrencyDTO data currency} stored in the 
 * model input table.
 */
public interface DataCurrencyDAO {

    public abstract DataCurrencyDTO findByKey(DataCurrencyKey dataCurrencyKey) throws SQLException;

    public abstract List<DataCurrencyDTO> findAll(String modelName) throws SQLException;

    public abstract List<DataCurrencyDTO> findAllByIsoCode(String modelName, String isoCode) throws SQLException;

    public abstract List<DataCurrencyDTO> findAllByDate(String modelName, LocalDate date) throws SQLException;

    public abstract void insert(final DataCurrencyDTO dataCurrencyDTO) throws SQLException;

    public abstract void insertBatch(final List<DataCurrencyDTO> dataCurrencyDTOs) throws SQLException;

    /**
     * Takes parallel ISO-code and date arrays, while the overload below takes one date with the
     * array of codes.
     */
    public abstract void insertBatch(String modelName, String[] isoCodes, LocalDate[] dates) throws SQLException;

    public abstract void insertBatch(final String modelName, final String[] isoCodes, final LocalDate date) throws SQLException;

    public abstract int delete(final DataCurrencyKey dataCurrencyKey) throws SQLException;
    
}
