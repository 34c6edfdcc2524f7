/*
 * Declares access to ModelSpecificCovarianceDTO rows, using the DTO type itself as the IBaseDAO
 * identifier, so findById and the inherited delete both take a DTO. Reads and deletes are scoped
 * by a DataTableConfiguration or by a model name string, in some cases together with a LocalDate.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Represents a data-access object to manage {@linkplain ModelSpecificCovarianceDTO model specific variance } stored in the 
 * model input table.
 */
public interface ModelSpecificCovarianceDAO extends IBaseDAO<ModelSpecificCovarianceDTO, ModelSpecificCovarianceDTO> {

    public List<ModelSpecificCovarianceDTO> findAllByDate(final DataTableConfiguration dataTableConfiguration, final LocalDate date)
            throws SQLException;

    public List<ModelSpecificCovarianceDTO> findAll(final DataTableConfiguration dataTableConfiguration) throws SQLException;

    /**
     * The date-scoped deletes and deleteBatch return int, while the configuration-only and
     * model-name-only delete forms return void.
     */
    public int delete(final DataTableConfiguration dataTableConfiguration, final LocalDate date) throws SQLException;

    public void delete(final DataTableConfiguration dataTableConfiguration) throws SQLException;

    public int delete(final String modelName, final LocalDate endDate) throws SQLException;

    public int deleteFromStartDate(final String modelName, final LocalDate startDate) throws SQLException;

    public void delete(String modelName) throws SQLException;

    public int deleteBatch(final List<ModelSpecificCovarianceDTO> dtos) throws SQLException;

    public List<ModelSpecificCovarianceDTO> saveOrUpdateBatch(final List<ModelSpecificCovarianceDTO> dtos) throws SQLException;

}
