/*
 * Declares access to DataTableDirectoryDTO entries keyed by Integer id, with lookups by display
 * name and by DataTableType. It also extends GenerationDAO with String for both value types, so
 * implementers must supply findGeneration and increaseGeneration too.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents an data-access system to manage {@linkplain DataTableDirectoryDTO data table directory} stored in the 
 * teltavo portfolio schema.
 */
public interface DataTableDirectoryDAO extends IBaseDAO<DataTableDirectoryDTO, Integer>, GenerationDAO<String, String> {

    public abstract DataTableDirectoryDTO findByTableDisplayName(String tableDisplayName) throws SQLException;

    public abstract List<DataTableDirectoryDTO> findAllByTableType(DataTableType tableType) throws SQLException;

    public abstract List<DataTableDirectoryDTO> findAllByTableTypeAndSuffix(DataTableType tableType, String suffix) throws SQLException;

    /**
     * Takes the same Integer id type as the inherited delete, but returns void rather than int.
     */
    public abstract void superDelete(final Integer dataTableId) throws SQLException;

    /**
     * Drops the data table described by the given directory entry.
     */
    public abstract void dropDataTable(DataTableDirectoryDTO dataTableDirectoryDTO) throws SQLException;

    public abstract String findTableNameByTableDisplayName(String tableDisplayName) throws SQLException;

    public abstract List<String> findAllTableNamesByTableType(DataTableType tableType) throws SQLException;

    public abstract int deleteDataTableDirectory(Integer id) throws SQLException;

    public abstract int deleteDataTableIndex(DataTableType dataTableType, String dataTableName) throws SQLException;

    /**
     * Uses the same type-and-name pair as deleteDataTableIndex and returns a boxed Integer, so
     * check for null before unboxing.
     */
    public abstract Integer findCurrentTableIndex(DataTableType dataTableType, String dataTableName) throws SQLException;

    /**
     * This limit is per table type, while the current count below is per table name.
     */
    public Integer getMaxNumberOfColumns(DataTableType tableType) throws SQLException;
    
    public Integer getCurrentNumberOfColumns(String tableName) throws SQLException;
}
