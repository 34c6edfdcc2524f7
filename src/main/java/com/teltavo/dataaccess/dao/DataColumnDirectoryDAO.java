/*
 * Declares the catalogue of data columns, with lookups by display name, stored column name, table
 * name, table type, unit type and list of display names, and deletes tied to a data table id. It
 * combines the base contract with the generation contract. findGenerations maps display names to
 * IGeneration values. Every method may throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Integer is the identifier type for the base operations, and both GenerationDAO type arguments
 * are String.
 */
public interface DataColumnDirectoryDAO extends IBaseDAO<DataColumnDirectoryDTO, Integer>, GenerationDAO<String, String>{
        
    DataColumnDirectoryDTO findByColumnDisplayName(String columnName) throws SQLException;
    
    DataColumnDirectoryDTO findByColumnName(String columnName) throws SQLException;
    
    /**
     * Answers existence as a boolean, so callers need not fetch a DTO and test it.
     */
    boolean columnNameExists(String columnName) throws SQLException;
    
    List<DataColumnDirectoryDTO> findAllByTableName(String tableName) throws SQLException;
            
    List<DataColumnDirectoryDTO> findAllByTableType(DataTableType tableType)  throws SQLException;

    List<DataColumnDirectoryDTO> findAllByTableTypeList(List<DataTableType> tableTypeList)  throws SQLException;

    /**
     * Narrows the table-type list query to a start and end date, which the unbounded
     * findAllByTableTypeList does not take.
     */
    List<DataColumnDirectoryDTO> findAllActiveByTableTypeList(List<DataTableType> tableTypeList, LocalDate startDate,LocalDate endDate)  throws SQLException;
    
    List<DataColumnDirectoryDTO> findAllByUnitType(String UnitType) throws SQLException;
    
    List<DataColumnDirectoryDTO> findAllByColumnDisplayNameList(List<String> columnDisplayNames) throws SQLException;
    
    /**
     * This method and deleteByDataTableId both take a data table id, but only deleteByDataTableId
     * returns an int.
     */
    void superDelete(Integer dataTableId) throws SQLException;
    
    int deleteByDataTableId(Integer dataTableId) throws SQLException;

    /**
     * The generations of the columns with the given display names; names with no column are absent.
     */
    Map<String, IGeneration> findGenerations(Collection<String> columnDisplayNames) throws SQLException;
}
