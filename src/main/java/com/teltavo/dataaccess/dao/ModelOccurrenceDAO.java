/*
 * Declares model occurrence queries keyed by ModelOccurrenceKey. They list the dates present for
 * one model within a range, and the occurrence DTOs for one model or for all models within a
 * range.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ModelOccurrenceDAO extends IBaseDAO<ModelOccurrenceDTO,ModelOccurrenceKey>{
    
    List<LocalDate> findDatesPresent(String modelName,LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<ModelOccurrenceDTO> findByDateDynamic(String modelName,LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<ModelOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException;
        
}
