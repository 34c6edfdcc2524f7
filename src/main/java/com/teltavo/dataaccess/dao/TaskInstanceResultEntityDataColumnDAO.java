package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultEntityDataColumnDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Same argument shape as the asset column DAO: column name, task instance id, inclusive dates with
 * null as open-ended, and a String id. The multi-column finders return the latest data first. Two
 * overloads also take an int limit. The batch replace clears everything between the earliest and
 * latest dates of each batch before inserting, so a batch with rows only for days 1 and 10 also
 * drops stored rows for days 2 to 9. Use saveOrReplaceMultipleColumns to replace column by column.
 */
public interface TaskInstanceResultEntityDataColumnDAO {

	/**
	 * @param columnName - data column to specifically query, non null required.
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param startDate - start date for retrieving data, inclusive, null starts query from the earliest date
	 * @param endDate - end date for data retrieval, inclusive, null ends query with the last date
	 * 
	 * @return list of objects matching the query
	 * 
	 * @throws SQLException
	 */
	public List<TaskInstanceResultEntityDataColumnDTO<?>> findColumnByKey(String columnName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id) throws SQLException;

	/**
	 * @param masterColumnName - master data column to query, everything extracted using the master columns dates is dependent on these dates
	 * 									Takes parameter columnName to allow for querying across partitions.
	 * @param columnNames - additional predefined columns to query
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param startDate - start date for retrieving data, inclusive, null starts query from the earliest date
	 * @param endDate - end date for data retrieval, inclusive, null ends query with the last date
	 * 
	 * @return map of column names and associated objects matching the query (latest data first)
	 * 
	 * @throws SQLException
	 */
	public Map<String,List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKey(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id) throws SQLException;
	
	/**
	 * @param masterColumnName - master data column to query, everything extracted using the master columns dates is dependent on these dates
	 * 									Takes parameter columnName to allow for querying across partitions.
	 * @param columnNames - additional predefined columns to query
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param endDate - end date for data retrieval
	 * 
	 * @param limit - the limit
	 * 
	 * @return map of column names and associated objects matching the query (latest data first)
	 */
	public Map<String,List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKey(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id, int limit) throws SQLException;
	
	/**
	 * Has no start date; the range is bounded only by endDate and limit. Results come back latest
	 * first, like the other multi-column finders.
	 */
	public Map<String,List<TaskInstanceResultEntityDataColumnDTO<?>>> findMultipleColumnsByKeyWithDateLimit(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate endDate, String id, int limit) throws SQLException;

	/**
	 * @param dto - DTO to save or update
	 * 
	 * @throws SQLException
	 */
	public void saveOrUpdate(TaskInstanceResultEntityDataColumnDTO<?> dto) throws SQLException;
	
	/**
	 * @param columnBatches - Fast batch save for tabular data idenfied by a natural key, uses the latest and earliest dates in the tabular data to delete old data 
	 * 						and a batchUpdate to save new data. Assumed the tabular data is dependent on the zeroeth column name for keying.
	 * 
	 * 						WARNING: Does not support selective editing of tabular data, if the latest/earliest dates are within the supplied date range,
	 * 									they will be replaced.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumnsBatch(Collection<List<TaskInstanceResultEntityDataColumnDTO<?>>> columnBatches) throws SQLException;
	
	/**
	 * @param columns - Slower save, manually replaces columns 1 column at a time.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumns(List<TaskInstanceResultEntityDataColumnDTO<?>> columns) throws SQLException;
	
	/**
	 * @param columnName - column to specifically query, non null required.
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param startDate - start date for retrieving data, inclusive, null starts query from the earliest date
	 * @param endDate - end date for data retrieval, inclusive, null ends query with the last date
	 * 
	 * @return number of rows deleted
	 * 
	 * @throws SQLException
	 */
	public int delete(String columnName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id) throws SQLException;
	
}
