/*
 * Stores, reads and deletes per-asset, per-date result values of a task instance, held as named
 * columns spread over the result tables of the task's type. Each public or overridden entry point
 * first turns the task instance into its numeric id through TaskInstanceManager, then loops over
 * the tables from getAllTables and calls the column DAO once per table. Saving flattens each
 * PeriodAssetData map into one DTO per column under a prefixed column name, creating any missing
 * column first, and sends everything in a single batch. Reads merge the per-table results into one
 * map keyed by prefixed column name, then regroup it by date and asset, by date for one asset, or
 * by date and symbol for all assets in date chunks.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultAssetDataColumnDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultAssetDataColumnDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.TaskInstanceResultAssetDataTableConfiguration;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.util.MapUtils;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.task.PeriodAssetData;
import com.teltavo.model.task.PeriodAssetDataKey;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.Days;
import org.joda.time.LocalDate;

public class TaskInstanceResultAssetDataManager extends AbstractTaskInstanceResultDataManagerTxTemplate<PeriodAssetData>
{
	private static final Logger LOG = Logger.getLogger(TaskInstanceResultAssetDataManager.class);

	private final TaskInstanceManager taskInstanceManager;
	private final TaskInstanceResultAssetDataColumnDAO taskInstanceResultAssetDataColumnDAO;
	private final AssetManager assetMgr;

	@Inject
	public TaskInstanceResultAssetDataManager(SqlMapClientProvider provider, TaskInstanceManager taskInstanceManager, TaskInstanceResultAssetDataColumnDAO taskInstanceAssetDataColumnDAO, DataTableDirectoryManager dataTableDirMgr,
			DataColumnDirectoryManager dataColDirMgr, AssetManager assetmgr, DataTableDirectoryDAO dataTableDirDAO)
	{
		super(provider, dataTableDirMgr, dataColDirMgr, "asset");
		this.taskInstanceManager = taskInstanceManager;
		this.taskInstanceResultAssetDataColumnDAO = taskInstanceAssetDataColumnDAO;
		this.assetMgr = assetmgr;
	}

	@Override
	protected void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String username, boolean activeTransaction)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");
		String assetSymbol = null;
		executeDelete(taskInstance, startDate, endDate, username, assetSymbol, activeTransaction);
	}

	@Override
	protected void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData)
	{
		// typeOfData is not used at the moment
		executeDelete(taskInstance, startDate, endDate, username, activeTransaction);
	}

	@Override
	protected void executeDelete(TaskInstance taskInstance, PeriodAssetData periodAssetData, String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");
		Preconditions.checkNotNull(periodAssetData, "periodAssetData cannot be null");

		// delete for a single asset

		LocalDate startDate = periodAssetData.getKey().getPeriodDate();
		// A PeriodAssetData whose key has no asset fails here with a NullPointerException before
		// anything is deleted.
		String assetSymbol = periodAssetData.getKey().getAsset().getSymbol();

		// start date and end date are intentionally the same.
		// this will do deletion for 1 asset only
		executeDelete(taskInstance, startDate, startDate, username, assetSymbol, activeTransaction);
	}

	/*
	 * If asset symbol is provided, will only delete that one asset otherwise
	 * will delete all assets.
	 */
	private void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String username, String assetSymbol, boolean activeTransaction)
	{
		// The id lookup comes first so every table's delete targets the same task instance row.
		int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

		LOG.debug("deleting task instance (" + taskInstanceId + ") result asset data for date: " + startDate + " to: " + endDate);

		// The delete is repeated per table; if no table is returned, nothing is deleted and no
		// error is raised.
		List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);

		for (DataTableDirectoryDTO table : tables)
		{
			try
			{
				taskInstanceResultAssetDataColumnDAO.delete(table.getTableDisplayName(), taskInstanceId, startDate, endDate, assetSymbol);
			}
			catch (SQLException e)
			{
				LOG.error("ERROR deleting task instance (" + taskInstanceId + ") result asset data for date: " + startDate + " to: " + endDate, e);
				// The first failing table stops the loop, so tables later in the list are left
				// untouched and earlier ones are already deleted.
				throw new DataException(e);
			}
		}
	}

	@Override
	protected void executeSave(TaskInstance taskInstance, PeriodAssetData periodAssetData, String username, boolean activeTransaction)
	{
		// Wrapping the single item in a set lets single and bulk saves share one code path and one
		// batch call.
		saveResultAssetData(taskInstance, Sets.newHashSet(periodAssetData), username, activeTransaction);
	}

	@Override
	protected void executeSaveSet(TaskInstance taskInstance, Set<? extends PeriodAssetData> periodAssetData, String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData)
	{
		// typeOfData is not used at the moment
		saveResultAssetData(taskInstance, periodAssetData, username, activeTransaction);
	}

	/*
	 * If asset is provided, will only query that one asset otherwise will
	 * query all assets.
	 */
	public Collection<PeriodAssetData> getAssetData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, Asset asset, String username)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");

		// A null column filter asks the DAO for every column, so each stored value of the task
		// instance in the range is returned.
		Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> result = getAssetData(startDate, endDate, asset, taskInstance, username, null);

		Map<Pair<LocalDate, Asset>, PeriodAssetData> assetDataMap = new HashMap<>();

		// Result keys are prefixed column names; the loop pivots them so each date and asset pair
		// gathers all its column values into one PeriodAssetData.
		for (String column : result.keySet())
		{
			List<TaskInstanceResultAssetDataColumnDTO<?>> dtos = result.get(column);
			for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtos)
			{
				LocalDate d = dto.getDate();
				//there is also a nonnull assumption that the asset will always exist
				Asset anAsset = null;
				try
				{
					// One asset lookup is made per value, by symbol and asset type, so a range
					// with many columns issues many lookups for the same asset.
					anAsset = assetMgr.getAsset(dto.getPrimarySymbol(), dto.getAssetType());
				}
				catch (SQLException sqlex)
				{
					throw new DataException(sqlex);
				}
				// For example, values of columns price and volume for the same asset on day d land
				// in one PeriodAssetData holding two entries.
				Pair<LocalDate, Asset> key = new Pair<>(d, anAsset);

				PeriodAssetData assetData;
				if (assetDataMap.containsKey(key))
				{
					assetData = assetDataMap.get(key);	
				}
				else
				{
					assetData = new PeriodAssetData(new PeriodAssetDataKey(anAsset, d), new HashMap<String, Object>());
					assetDataMap.put(key, assetData);
				}

				// The column is stored under its unprefixed name, undoing the prefix added on
				// save, so callers get back the keys they saved.
				assetData.getAssetData().put(getUnprefixedColumnName(taskInstance, column), dto.getValue());
			}
		}

		// The values come from a HashMap, so their order follows no date or asset order.
		return assetDataMap.values();
	}
	
	/*
	 * If columnDisplayNameFilter is not provided then the map will have a list of columns with data for each column.
	 */
	private Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> getAssetData(LocalDate startDate, LocalDate endDate, Asset asset, TaskInstance taskInstance, String username, List<String> columnDisplayNameFilter)
	{
		int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);
		String assetSymbol = null;

		// With no asset the symbol stays null, which the DAO receives as the "all assets" case.
		if (asset != null)
		{
			assetSymbol = asset.getSymbol();
		}
		
		Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> result = Maps.newHashMap(); 

		List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);

		for (DataTableDirectoryDTO table : tables)
		{
			try
			{
				Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> columnsPerTable = taskInstanceResultAssetDataColumnDAO.findMultipleColumnsByKey(table.getTableDisplayName(), columnDisplayNameFilter, taskInstanceId, startDate, endDate,
						assetSymbol);
				// Each table can hold different columns, so per-table results are merged into one
				// map keyed by column name.
				MapUtils.mergeAssetData(result, columnsPerTable);
			}
			catch (SQLException e)
			{
				LOG.error("ERROR reading task instance (" + taskInstanceId + ") result asset data for dates: " + startDate + " to: " + endDate + " for asset: " + assetSymbol, e);
				// A failure in any table aborts the whole read rather than returning partial data.
				throw new DataException(e);
			}
		}

		return result;
	}
	
	private Map<LocalDate, Map<String, ?>> getAssetDataInChunks(LocalDate startDate, LocalDate endDate, Integer daysChunkSize, TaskInstance taskInstance, String username, String columnDisplayName)
	{
		// The filter holds just the one prefixed column, so each chunk query returns only that
		// column.
		String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName);
		List<String> columnDisplayNameFilter = Lists.newArrayList(prefixedColumnDisplayName);
		Map<String, LocalDate> latestAndEarliestDates = null;

		//if startDate or endDate is not provided then gets the latest and earliest dates from DB
		if ((startDate == null) || (endDate == null))
		{
			// The database is asked for the stored date range only when the caller left a bound
			// open.
			latestAndEarliestDates = getLatestAndEarliestDates(taskInstance, username);
		}

		// If the range lookup found no tables it returns an empty map, get yields null, and the
		// null check below returns an empty result.
		LocalDate earliest = startDate != null ? startDate : latestAndEarliestDates.get("mindate");
		LocalDate latest = endDate != null ? endDate : latestAndEarliestDates.get("maxdate");

		// With no stored data there is no date range to read.
		if ((earliest == null) || (latest == null))
		{
			return Maps.newHashMap();
		}

		// The step is the smaller of the span and the chunk size, e.g. day 0 to day 45 with chunk
		// 20 gives a step of 20.
		int daysBetween = Days.daysBetween(earliest, latest).getDays();
		Integer daysInterval = daysBetween < daysChunkSize ? daysBetween : daysChunkSize;

		Map<LocalDate, Map<String, ?>> dtos = Maps.newHashMap();
		LocalDate from = earliest;
		// A reversed range (latest before earliest) gives a negative step, the loop and tail are
		// both skipped, and the result is empty.
		LocalDate to = from.plusDays(daysInterval);

		// Tracing 0 to 45 with step 20: chunks read are 0 to 20 and 21 to 41, then the loop ends
		// with from 42 and to 62.
		while (latest.isAfter(to))
		{
			dtos.putAll(buildLocalDateResultMap(getAssetData(from, to, null, taskInstance, username, columnDisplayNameFilter), prefixedColumnDisplayName));
			// Starting the next chunk the day after the previous end keeps boundary days from
			// being requested twice.
			from = to.plusDays(1);
			to = from.plusDays(daysInterval);
		}

		// The tail chunk reads from 42 up to 45 in the example; when earliest equals latest the
		// loop is skipped and this reads that single day.
		if (from.isBefore(latest) || from.isEqual(latest))
		{
			dtos.putAll(buildLocalDateResultMap(getAssetData(from, latest, null, taskInstance, username, columnDisplayNameFilter), prefixedColumnDisplayName));
		}

		return dtos;
	}

	private Map<String, LocalDate> getLatestAndEarliestDates(TaskInstance taskInstance, String username)
	{
		// The id is resolved before the table check, so an unknown task instance still fails even
		// without tables.
		int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

		List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);

		List<String> tablesNames = Lists.newArrayList();
		for (DataTableDirectoryDTO table : tables)
		{
			// This query takes physical table names, unlike the reads and deletes, which pass
			// display names.
			tablesNames.add(table.getTableName());
		}

		// Without a result table nothing is stored, and the date query would have no table to read.
		if (tablesNames.isEmpty())
		{
			return Maps.newHashMap();
		}

		try
		{
			// The returned map is read by the keys "mindate" and "maxdate" in
			// getAssetDataInChunks.
			return taskInstanceResultAssetDataColumnDAO.findLatestAndEarliestDates(taskInstanceId, tablesNames);
		}
		catch (SQLException e)
		{
			LOG.error("ERROR trying to find Latest And Earliest Dates.", e);
			throw new DataException(e);
		}

	}

	/**
	 * Builds date to symbol to value; two rows with the same date and primary symbol keep only the
	 * one seen last.
	 */
	private Map<LocalDate, Map<String, ?>> buildLocalDateResultMap(Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> dtos, String prefixedColumnDisplayName)
	{
		Map<LocalDate, Map<String, ?>> result = Maps.newHashMap();

		// If the column has no stored values in the range, the result is an empty map.
		if (dtos.containsKey((prefixedColumnDisplayName)))
		{
			List<TaskInstanceResultAssetDataColumnDTO<?>> dtoList = dtos.get(prefixedColumnDisplayName);

			for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtoList)
			{
				if (result.get(dto.getDate()) == null)
				{
					Map<String, Object> internalMap = Maps.newHashMap();
					internalMap.put(dto.getPrimarySymbol(), dto.getValue());
					result.put(dto.getDate(), internalMap);
				}
				else
				{
					// The cast holds because every inner map in result is created just above as a
					// Map<String, Object>.
					Map<String, Object> internalMap = (Map<String, Object>) result.get(dto.getDate());
					internalMap.put(dto.getPrimarySymbol(), dto.getValue());
				}
			}
		}

		return result;
	}

	/**
	 * This method returns a map structure like this {DATE:VALUE, DATE:VALUE ... }
	 * TaskInstance, asset, columnDisplayName and username must not be null
	 */
	public Map<LocalDate, ?> getAssetData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, Asset asset, String columnDisplayName, String username)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");
		Preconditions.checkNotNull(asset, "asset cannot be null");
		Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

		// The asset is required here, so its symbol narrows the query to one asset and the filter
		// narrows it to one column.
		String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName);
		List<String> columnDisplayNameFilter = new ArrayList<>();
		columnDisplayNameFilter.add(prefixedColumnDisplayName);
		Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> dtos = getAssetData(startDate, endDate, asset, taskInstance, username, columnDisplayNameFilter);

		// One value is kept per date; if several rows share a date, the last one read wins.
		return filterByColumnDisplayName(dtos, prefixedColumnDisplayName);
	}

	/**
	 * This method returns a map structure like this { DATE:(SYM1:VALUE, SYM2:VALUE...)
	 * DATE:(SYM1:VALUE, SYM2:VALUE ...) ... } TaskInstance, parametrized columnDisplayName are not null
	 */
	public Map<LocalDate, Map<String, ?>> getAllAssetsData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String columnDisplayName, String username)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");
		Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

		// Bring 20 days data at the time from the data base.
		int daysChunkSize = 20;

		// With the default chunk size, a year of data is read in about 18 queries per result table
		// instead of one large query.
		return getAssetDataInChunks(startDate, endDate, daysChunkSize, taskInstance, username, columnDisplayName);
	}

	private Map<LocalDate, Object> filterByColumnDisplayName(Map<String, List<TaskInstanceResultAssetDataColumnDTO<?>>> dtos, String prefixedColumnDisplayName)
	{
		Map<LocalDate, Object> result = new HashMap<>();

		if (dtos.containsKey((prefixedColumnDisplayName)))
		{
			List<TaskInstanceResultAssetDataColumnDTO<?>> dtoList = dtos.get(prefixedColumnDisplayName);

			for (TaskInstanceResultAssetDataColumnDTO<?> dto : dtoList)
			{
				result.put(dto.getDate(), dto.getValue());
			}
		}

		return result;
	}

	private void saveResultAssetData(TaskInstance taskInstance, Set<? extends PeriodAssetData> periodAssetData, String username, boolean activeTransaction)
	{
		Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
		Preconditions.checkNotNull(username, "username can not be null");
		Preconditions.checkNotNull(periodAssetData, "result cannot be null");

		// The table configuration is taken from the task type, so every column created below
		// belongs to that type's tables.
		DataTableConfiguration tableConfiguration = getDataTableConfiguration(taskInstance);

		int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

		Collection<List<TaskInstanceResultAssetDataColumnDTO<?>>> dtos = Lists.newArrayList();

		for (PeriodAssetData assetData : periodAssetData)
		{
			LocalDate taskDate = assetData.getKey().getPeriodDate();
			Asset asset = assetData.getKey().getAsset();
			Map<String, ?> summaryData = assetData.getAssetData();

			List<TaskInstanceResultAssetDataColumnDTO<?>> dtoList = Lists.newArrayList();

			for (Map.Entry<String, ?> column : summaryData.entrySet())
			{
				// The same prefixing is undone by getUnprefixedColumnName when reading, so both
				// must stay in step.
				String columnName = getPrefixedColumnName(taskInstance, column.getKey());
				try
				{
					// createColumn runs for every value, not once per column name, and gets the
					// key plus " - Asset Data" as its description and a data type derived from the
					// value.
					createColumn(tableConfiguration, columnName, column.getKey() + " - Asset Data", defineColumnDataType(column));
				}
				catch (SQLException sqlex)
				{
					LOG.error("ERROR creating data column: " + column.getKey() + " in table configuration: " + tableConfiguration.toString(), sqlex);
					// A column creation failure aborts before the batch, so none of the values in
					// this call are saved.
					throw new DataException(sqlex);
				}

				// Each DTO carries one column value for one asset on one date; the asset's symbol
				// is the only asset identity stored.
				TaskInstanceResultAssetDataColumnDTO<Object> dto = new TaskInstanceResultAssetDataColumnDTO<>();

				dto.setTaskInstanceId(taskInstanceId);

				dto.setDate(taskDate);

				dto.setPrimarySymbol(asset.getSymbol());
				dto.setAssetDataColumnDisplayName(columnName);
				dto.setValue(column.getValue());

				dtoList.add(dto);
			}

			// One list per PeriodAssetData is added even when its map is empty, giving the batch
			// an empty list for that entry.
			dtos.add(dtoList);
		}

		try
		{
			// All DTOs go in one batch after every column exists, so the insert never targets a
			// missing column.
			taskInstanceResultAssetDataColumnDAO.saveOrReplaceMultipleColumnsBatch(dtos);
		}
		catch (SQLException ex)
		{
			LOG.error("ERROR inserting task instance result asset data", ex);
			throw new DataException("Error saving taskInstanceResultAssetData", ex);
		}
	}

	/**
	 * A new configuration is built on each call from the task type's short name; a task type
	 * without one fails here.
	 */
	@Override
	protected DataTableConfiguration getDataTableConfiguration(TaskInstance taskInstance)
	{
		// the table name is based on the task instance type short name
		return new TaskInstanceResultAssetDataTableConfiguration(taskInstance.getType().getShortName());
	}
}
