/*
 * Declares queries over factor occurrences keyed by FactorOccurrenceKey, listing dates present or
 * occurrence DTOs by model, factor, column display name or date range. saveOrUpdateBatch takes a
 * list of DTOs and returns a list of DTOs. deleteByModelNameAndDate is limited to one model and
 * one date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.key.FactorOccurrenceKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface FactorOccurrenceDAO extends IBaseDAO<FactorOccurrenceDTO,FactorOccurrenceKey>{
    
    List<LocalDate> findDatesPresent(String modelName,String factorName,LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<FactorOccurrenceDTO> findByFactorAndDateDynamic(String modelName,String factorName,LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<FactorOccurrenceDTO> findByModelAndDateDynamic(String modelName,LocalDate startDate, LocalDate endDate) throws SQLException;

    List<FactorOccurrenceDTO> findByColumnDisplayNameAndDate(String columnDisplayName, LocalDate date) throws SQLException;
    
    List<FactorOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException;
        
    List<FactorOccurrenceDTO> saveOrUpdateBatch(List<FactorOccurrenceDTO> factorOccurrences) throws SQLException;

    int deleteByModelNameAndDate(String modelName,LocalDate date) throws SQLException;

}
