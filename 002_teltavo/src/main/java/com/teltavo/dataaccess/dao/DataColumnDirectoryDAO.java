/*
 * Declares access to the data column directory, keyed by Integer, and mixes in IBaseDAO,
 * AuthorizationDAO over String, and GenerationDAO over String keys and values. Queries select
 * directory entries by name, display name, unit type, owner, tag or lists of table types, with
 * summary DTO variants for lighter results. Generation lookups and increments take collections of
 * column names, which ties the directory to generation tracking through IGeneration.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectorySummaryDTO;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public interface DataColumnDirectoryDAO extends IBaseDAO<DataColumnDirectoryDTO, Integer>, AuthorizationDAO<String>, GenerationDAO<String, String>{
	
	public DataColumnDirectoryDTO findByColumnDisplayName(String columnDisplayName) throws SQLException;
	
	public DataColumnDirectoryDTO findByColumnName(String columnName) throws SQLException;
	
	public boolean columnNameExists(String columnName) throws SQLException;
	
	public List<DataColumnDirectoryDTO> findAllByTableDisplayName(String tableDisplayName) throws SQLException;
	
	public List<DataColumnDirectoryDTO> findAllByTableType(DataTableType tableType) throws SQLException;
	
	public List<DataColumnDirectoryDTO> findAllByTableTypeList(List<DataTableType> tableTypeList) throws SQLException;
	
	public List<DataColumnDirectorySummaryDTO> findAllNamesByTableTypeList(List<DataTableType> tableTypeList) throws SQLException;
	
	/**
	 * Unlike findAllByTableTypeList, this variant also narrows the result by a start and end date.
	 */
	public List<DataColumnDirectoryDTO> findAllActiveByTableTypeList(List<DataTableType> tableTypeList, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public List<DataColumnDirectoryDTO> findAllByUnitType(String unitType) throws SQLException;
	
	public List<DataColumnDirectoryDTO> findAllByColumnDisplayNameList(Collection<String> columnDisplayNames) throws SQLException;
	
	/**
	 * superDelete takes one directory id, while deleteByDataTableId takes the id of a data table
	 * and returns an int.
	 */
	public void superDelete(Integer id) throws SQLException;
	
	public int deleteByDataTableId(Integer id) throws SQLException;
	
	public boolean columnDisplayNameExists(String columnDisplayName) throws SQLException;
	
	public List<DataColumnDirectorySummaryDTO> findAllByOwnerAndTableTypeList(String owner, List<DataTableType> tableTypeList) throws SQLException;
	
	public List<String> findNamesByUnitTypeAndOwner(String unitType, String owner) throws SQLException;
	
	public Map<String, IGeneration> findGenerations(Collection<String> columnNames) throws SQLException;
	
	/**
	 * Takes the table name alongside the column names, and pairs with findGenerations, which
	 * returns an IGeneration per column name key.
	 */
	public void increaseGenerations(Collection<String> columnNames, String tableName) throws SQLException;
	
	public List<DataColumnDirectorySummaryDTO> findAllNamesByNameList(Collection<String> names) throws SQLException;
	
	/**
	 * Returns a Set, so duplicate summary entries collapse.
	 */
	public Set<DataColumnDirectorySummaryDTO> findAllByOwnerAndTagDynamic(List<DataTableType> tableTypeList, 
		String owner, String tag) throws SQLException;
}
