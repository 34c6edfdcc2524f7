/*
 * Declares model catalogue lookups by name, by list of names and by column display name, plus a
 * delete by model name, on top of the Integer-keyed base operations. findAllDynamic filters by a
 * model-name prefix together with a start and end date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelDirectoryDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ModelDirectoryDAO extends IBaseDAO<ModelDirectoryDTO,Integer>{
    
    ModelDirectoryDTO findByName(String modelName) throws SQLException;
    
    List<ModelDirectoryDTO> findAllByModelNameList(List<String> modelNames) throws SQLException;
    
    List<ModelDirectoryDTO> findAllByColumnDisplayName(String columnDisplayName) throws SQLException;
    
    int deleteByModelName(String Name) throws SQLException;
        
    List<ModelDirectoryDTO> findAllDynamic(
            String modelNamePrefix,
            LocalDate startDate, LocalDate endDate)  throws SQLException;
}
