/*
 * Declares tag queries for models keyed by ModelTagKey: the tags for one model, the entries for
 * one tag, and a tag search limited to a start and end date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.key.ModelTagKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ModelTagDAO extends IBaseDAO<ModelTagDTO,ModelTagKey>{
    
    List<ModelTagDTO> findAllTagsPresent(String modelName) throws SQLException;
    
    List<ModelTagDTO> findAllByTag(String tag) throws SQLException;
    
    List<ModelTagDTO> findAllActiveByTag(String tag, LocalDate startDate,LocalDate endDate ) throws SQLException;
    
}
