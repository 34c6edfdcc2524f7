/*
 * Declares the catalogue of data tables, with lookups by display name, table type and suffix, and
 * deletes of directory and index entries. It also offers dropDataTable, a current table index
 * query and column-count queries. It combines the Integer-keyed base operations with the
 * String-typed generation contract, and every method may throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.List;

public interface DataTableDirectoryDAO extends IBaseDAO<DataTableDirectoryDTO, Integer>, GenerationDAO<String, String>{
        
    DataTableDirectoryDTO findByTableDisplayName(String tableDisplayName) throws SQLException;
    
    /**
     * Returns only the stored table name as a String, not the whole DTO.
     */
    String findTableNameByTableDisplayName(String tableDisplayName) throws SQLException;
    
    List<DataTableDirectoryDTO> findAllByTableType(DataTableType tableType) throws SQLException;
    
    List<DataTableDirectoryDTO> findAllByTableTypeAndSuffix(DataTableType tableType, String suffix) throws SQLException;    
    
    void superDelete(Integer dataTableId) throws SQLException;
    
    void dropDataTable(DataTableDirectoryDTO tableDirectory) throws SQLException;
    
    int deleteDataTableDirectory(Integer dataTableId) throws SQLException;
    
    int deleteDataTableIndex(DataTableType tableType, String suffix) throws SQLException;
    
    Integer findCurrentTableIndex(DataTableType tableType, String suffix) throws SQLException;
    
    Integer getMaxNumberOfColumns(DataTableType tableType) throws SQLException;
    
    /**
     * Takes the table type as a String, while getMaxNumberOfColumns takes a DataTableType.
     */
    Integer getCurrentNumberOfColumns(String tableType) throws SQLException;
    

}
