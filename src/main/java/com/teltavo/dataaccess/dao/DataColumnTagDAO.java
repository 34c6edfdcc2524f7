/*
 * Declares tag lookups and deletes for columns, adding them to the base operations keyed by
 * DataColumnTagKey. Tags can be read per column, per tag, or per tag within a list of table types.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataColumnTagDAO extends IBaseDAO<DataColumnTagDTO,DataColumnTagKey>{
    
    List<DataColumnTagDTO> findAllTagsPresent(String columnDisplayName) throws SQLException;
    
    List<DataColumnTagDTO> findAllByTag(String tag) throws SQLException;
    
    List<DataColumnTagDTO> findAllByTagAndTableType(String tag, List<DataTableType> tableTypeList ) throws SQLException;

    /**
     * Adds a start and end date to the tag and table-type filter that findAllByTagAndTableType
     * uses.
     */
    List<DataColumnTagDTO> findAllActiveByTagAndTableType(String tag, List<DataTableType> tableTypeList, LocalDate startDate,LocalDate endDate ) throws SQLException;
    
    int deleteByColumnDisplayName(String columnDisplayName) throws SQLException;
    
    /**
     * Works on a whole table by display name, while deleteByColumnDisplayName works on one column.
     */
    int deleteByTableDisplayName(String tableDisplayName) throws SQLException;

}
