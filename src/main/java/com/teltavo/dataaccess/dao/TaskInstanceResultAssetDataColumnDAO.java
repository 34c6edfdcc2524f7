package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultAssetDataColumnDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Every finder and delete takes column name, task instance id, an inclusive date range where null
 * means open-ended, and a trailing String id. Of the two replace paths, the batch path deletes the
 * whole span between the earliest and latest dates in each batch before inserting. A batch holding
 * only days 1 and 10 also clears stored rows for days 2 to 9. The per-column path replaces one
 * column at a time.
 */
public interface TaskInstanceResultAssetDataColumnDAO {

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
	public List<TaskInstanceResultAssetDataColumnDTO<?>> findColumnByKey(String columnName, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id) throws SQLException;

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
	public Map<String,List<TaskInstanceResultAssetDataColumnDTO<?>>> findMultipleColumnsByKey(String masterColumnName, List<String> columnNames, Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String id) throws SQLException;

	/**
	 * @param dto - DTO to save or update
	 * 
	 * @throws SQLException
	 */
	public void saveOrUpdate(TaskInstanceResultAssetDataColumnDTO<?> dto) throws SQLException;
	
	/**
	 * @param columnBatches - Fast batch save for tabular data idenfied by a natural key, uses the latest and earliest dates in the tabular data to delete old data 
	 * 						and a batchUpdate to save new data. Assumed the tabular data is dependent on the zeroeth column name for keying.
	 * 
	 * 						WARNING: Does not support selective editing of tabular data, if the latest/earliest dates are within the supplied date range,
	 * 									they will be replaced.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumnsBatch(Collection<List<TaskInstanceResultAssetDataColumnDTO<?>>> columnBatches) throws SQLException;
	
	/**
	 * @param columns - Slower save, manually replaces columns 1 column at a time.
	 * 
	 * @throws SQLException
	 */
	public void saveOrReplaceMultipleColumns(List<TaskInstanceResultAssetDataColumnDTO<?>> columns) throws SQLException;
	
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
	
	/**
	 * Takes several column names for one task instance, but the result holds at most one date per
	 * map key.
	 */
	public Map<String,LocalDate> findLatestAndEarliestDates(Integer taskInstanceId, List<String> columnNames) throws SQLException;

}
