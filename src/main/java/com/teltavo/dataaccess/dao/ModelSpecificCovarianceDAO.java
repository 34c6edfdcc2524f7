/*
 * Declares covariance storage in which the DTO type is also the base key type, so a DTO serves as
 * its own key. Reads and deletes address the data through either a DataTableConfiguration or a
 * model name, optionally limited to one date. The batch calls delete or save lists of DTOs.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelSpecificCovarianceDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * DAO for Model-specific Covariance.
 */
public interface ModelSpecificCovarianceDAO extends IBaseDAO<ModelSpecificCovarianceDTO,ModelSpecificCovarianceDTO>{
    
    List<ModelSpecificCovarianceDTO> findAllByDate(DataTableConfiguration configuration,LocalDate date) throws SQLException;
    
    List<ModelSpecificCovarianceDTO> findAll(DataTableConfiguration configuration) throws SQLException;
           
    /**
     * The delete overloads that take a date return an int, and the ones without a date return
     * void.
     */
    int delete(DataTableConfiguration configuration, LocalDate date) throws SQLException;
    
    void delete(DataTableConfiguration configuration) throws SQLException;
    
    int delete(String modelName, LocalDate date) throws SQLException;

    void delete(String modelName) throws SQLException;

    int deleteBatch(List<ModelSpecificCovarianceDTO> covs) throws SQLException;
    
    List<ModelSpecificCovarianceDTO> saveOrUpdateBatch(List<ModelSpecificCovarianceDTO> covs) throws SQLException;   

}
