package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Summary columns are addressed by column name, task instance id and an inclusive date range,
 * where null means open-ended. Unlike the asset and entity DAOs, no String id is passed. The
 * limited overload applies its limit to the master column. The batch save deletes all stored rows
 * between the earliest and latest dates of each batch and then inserts, keyed on the first column
 * in the batch. A batch covering only days 1 and 10 therefore also removes stored rows for days 2
 * to 9. Use saveOrReplaceMultipleColumns when only selected columns should be replaced.
 */
public interface TaskInstanceResultSummaryDataColumnDAO {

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
	public List<TaskInstanceResultSummaryDataColumnDTO<?>> findColumnByKey(String columnName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * @param masterColumnName - master data column to query, everything extracted using the master columns dates is dependent on these dates
	 * 									Takes parameter columnName to allow for querying across partitions.
	 * @param columnNames - additional predefined columns to query
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param startDate - start date for retrieving data, inclusive, null starts query from the earliest date
	 * @param endDate - end date for data retrieval, inclusive, null ends query with the last date
	 * 
	 * @return map of column names and associated objects matching the query
	 * 
	 * @throws SQLException
	 */
	public Map<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * @param masterColumnName - master data column to query, everything extracted using the master columns dates is dependent on these dates
	 * Takes parameter columnName to allow for querying across partitions.
	 * @param columnNames - additional predefined columns to query
	 * @param taskInstanceId - task instance id for the record to retrieve, non null required
	 * @param startDate - start date for retrieving data, inclusive, null starts query from the earliest date
	 * @param endDate - end date for data retrieval, inclusive, null ends query with the last date
	 * @param limit - the limit of rows returned, it will be applied to the master column only with column count of columnNames is multiplied
	 * 
	 * @return map of column names and associated objects matching the query
	 * 
	 * @throws SQLException
	 */
	public Map<String,List<TaskInstanceResultSummaryDataColumnDTO<?>>> findMultipleColumnsByKey(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, int limit) throws SQLException;

	/**
	 * @param dto - DTO to save or update
	 * 
	 * @throws SQLException
	 */
	public void saveOrUpdate(TaskInstanceResultSummaryDataColumnDTO<?> dto) throws SQLException;
	
	/**
	 * @param columnBatches - Fast batch save for tabular data idenfied by a natural key, uses the latest and earliest dates in the tabular data to delete old data 
	 * 						and a batchUpdate to save new data. Assumed the tabular data is dependent on the zeroeth column name for keying.
	 * 
	 * 						WARNING: Does not support selective editing of tabular data, if the latest/earliest dates are within the supplied date range,
	 * 									they will be replaced.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumnsBatch(Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> columnBatches) throws SQLException;
	
	/**
	 * @param columns - Slower save, manually replaces columns 1 column at a time.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumns(List<TaskInstanceResultSummaryDataColumnDTO<?>> columns) throws SQLException;
	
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
	public int delete(String columnName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException;

}
