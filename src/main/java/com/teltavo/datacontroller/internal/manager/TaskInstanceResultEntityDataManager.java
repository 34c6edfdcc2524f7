/*
 * Stores, reads and deletes per-entity, per-date result values of task instances, spread over the
 * data tables that each task instance owns. Every operation first resolves the numeric task
 * instance id through the task instance manager. Reads then query the DAO once per table, merge
 * the column-keyed DTO lists, and regroup them by entity and date, by date, or by column and
 * entity. Saves first make sure each entity row exists through a static bounded cache backed by
 * the entity DAO. They then create any missing columns, build one DTO per value and hand all DTO
 * lists to a single batch write. DAO SQLExceptions are logged and rethrown as DataException, which
 * ends the current table loop at the failing table.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.EntityDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultEntityDataColumnDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.EntityDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultEntityDataColumnDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.TaskInstanceResultEntityDataTableConfiguration;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.util.MapUtils;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.UnitType;
import com.teltavo.model.task.PeriodEntityData;
import com.teltavo.model.task.PeriodEntityDataKey;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.googlecode.concurrentlinkedhashmap.ConcurrentLinkedHashMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Works on PeriodEntityData values, each holding an entity name, a period date and a map of column
 * name to value. Column names are stored with a prefix from the superclass and returned without
 * it.
 */
public class TaskInstanceResultEntityDataManager extends
        AbstractTaskInstanceResultDataManagerTxTemplate<PeriodEntityData> {
    private static final Logger LOG = Logger.getLogger(TaskInstanceResultEntityDataManager.class);

    // caches the entity dto so the database is not queried for it
    // every single time.
    private static final transient Map<String, EntityDTO> ENTITY_CACHE = new ConcurrentLinkedHashMap.Builder<String, EntityDTO>().maximumWeightedCapacity(5000)
            .build();

    /**
     * Turns a TaskInstance plus username into the numeric id that keys every DAO call in this
     * class.
     */
    private final TaskInstanceManager taskInstanceManager;

    /**
     * Every query and delete here names a single table, so methods loop over the task instance's
     * tables and call it once per table.
     */
    private final TaskInstanceResultEntityDataColumnDAO taskInstanceResultEntityDataColumnDAO;

    /**
     * Backs the entity cache: entities are looked up by name, and missing ones are inserted before
     * their values are saved.
     */
    private final EntityDAO entityDAO;

    /**
     * The provider and both directory managers are only passed to the superclass, together with
     * the "entity" string.
     */
    @Inject
    public TaskInstanceResultEntityDataManager(SqlMapClientProvider provider, TaskInstanceManager taskInstanceManager,
            TaskInstanceResultEntityDataColumnDAO taskInstanceEntityDataColumnDAO,
            DataTableDirectoryManager dataTableDirMgr, DataColumnDirectoryManager dataColDirMgr,
            DataTableDirectoryDAO dataTableDirDAO, EntityDAO entityDAO) {
        super(provider, dataTableDirMgr, dataColDirMgr, "entity");
        this.taskInstanceManager = taskInstanceManager;
        this.taskInstanceResultEntityDataColumnDAO = taskInstanceEntityDataColumnDAO;
        this.entityDAO = entityDAO;
    }

    @Override
    protected UnitType defineColumnDataType(Map.Entry<String, ?> column) throws SQLException {
        UnitType dataType;
        // A null value has nothing to inspect, so a column first seen with a null value is created
        // as NUMBER; any other value is typed by the superclass rule.
        if (column.getValue() == null) {
            dataType = UnitType.NUMBER; // null values default to NUMBER
        } else {
            dataType = super.defineColumnDataType(column);
        }
        return dataType;
    }

    /**
     * Removes the whole date range for every entity, since the entity argument to the DAO is null.
     * The tables come from getAllTables for the given type of data, which may be null. The first
     * failing table stops the loop with a DataException, so later tables are not touched.
     */
    @Override
    protected void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String username,
            boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        LOG.debug("deleting task instance (" + taskInstanceId + ") result entity data for date: " + startDate + " to: "
                + endDate);

        // delete from every table of the task instance
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance, typeOfData);
        for (DataTableDirectoryDTO table : tables) {
            try {
                taskInstanceResultEntityDataColumnDAO.delete(table.getTableDisplayName(), taskInstanceId, startDate,
                        endDate, null);
            } catch (SQLException e) {
                LOG.error("ERROR deleting task instance (" + taskInstanceId + ") result entity data for date: "
                        + startDate + " to: " + endDate, e);
                throw new DataException(e);
            }
        }
    }

    /**
     * Passes a null type of data straight on to getAllTables and the delete loop.
     */
    @Override
    protected void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate, String username,
            boolean activeTransaction) {
        executeDelete(taskInstance, startDate, endDate, username, activeTransaction, null);
    }

    /**
     * Removes one entity on one date: the period date is used as both range ends, and the entity
     * name narrows the DAO delete.
     */
    @Override
    protected void executeDelete(TaskInstance taskInstance, PeriodEntityData periodEntityData, String username,
            boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(periodEntityData, "periodEntityData cannot be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        LocalDate startDate = null;
        String entityName = null;

        if (periodEntityData != null) {
            startDate = periodEntityData.getKey().getPeriodDate();
            entityName = periodEntityData.getKey().getEntityName();
        }

        // delete from every table of the task instance
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance, typeOfData);
        for (DataTableDirectoryDTO table : tables) {
            try {
                taskInstanceResultEntityDataColumnDAO.delete(table.getTableDisplayName(), taskInstanceId, startDate,
                        startDate, entityName);
            } catch (SQLException e) {
                LOG.error("ERROR deleting task instance (" + taskInstanceId + ") result entity (" + entityName
                        + ") data for date: " + startDate, e);
                throw new DataException(e);
            }
        }
    }

    /**
     * Wraps the single value in a set and uses a null type of data, so the default table
     * configuration and column prefix apply.
     */
    @Override
    protected void executeSave(TaskInstance taskInstance, PeriodEntityData periodEntityData, String username,
            boolean activeTransaction) {
        saveResultEntityData(taskInstance, Sets.newHashSet(periodEntityData), username, activeTransaction, null);
    }

    @Override
    protected void executeSaveSet(TaskInstance taskInstance, Set<? extends PeriodEntityData> periodEntityData,
            String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData) {
        saveResultEntityData(taskInstance, periodEntityData, username, activeTransaction, typeOfData);
    }

    /**
     * Returns every matching row in the range as PeriodEntityData, using a null type of data;
     * entityName is passed to the DAO unchanged, null included.
     */
    public Collection<PeriodEntityData> getEntityData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate,
            String entityName, String username, int rowLimit) {
        return getEntityDataByType(taskInstance, startDate, endDate, entityName, username, null, rowLimit);
    }

    /**
     * Like the range read, but the DAO receives a count of dates ending at endDate instead of a
     * start date.
     */
    public Collection<PeriodEntityData> getEntityDataWithDateLimit(TaskInstance taskInstance, LocalDate endDate,
            String entityName, String username, int dateLimit) {
        return getEntityDataByTypeWithDateLimit(taskInstance, endDate, entityName, username, null, dateLimit);
    }

    /**
     * The type of data picks both the tables that are read and the prefix that is stripped from
     * column names in the result.
     */
    public Collection<PeriodEntityData> getEntityDataByType(TaskInstance taskInstance, LocalDate startDate,
            LocalDate endDate, String entityName, String username, IDataControllerTask.TypeOfData typeOfData,
            int rowLimit) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance, typeOfData);
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result = getAssetData(taskInstance, null,
                taskInstanceId, startDate, endDate, entityName, username, typeOfData, rowLimit, tables);

        return parseEntityResultData(taskInstance, typeOfData, result);
    }

    /**
     * Date-limit form of the typed read; the tables and the prefix stripping follow the type of
     * data in the same way.
     */
    public Collection<PeriodEntityData> getEntityDataByTypeWithDateLimit(TaskInstance taskInstance, LocalDate endDate,
            String entityName, String username, IDataControllerTask.TypeOfData typeOfData, int dateLimit) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance, typeOfData);
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result = getAssetData(taskInstance, null,
                taskInstanceId, endDate, entityName, username, typeOfData, dateLimit, tables);

        return parseEntityResultData(taskInstance, typeOfData, result);
    }

    /**
     * Files each DTO under its (entity, date) pair and stores its value under the unprefixed
     * column name. Example: {P_a: [(E1,d1,5)], P_b: [(E1,d1,7), (E2,d1,3)]} with prefix P_ gives
     * E1/d1 {a:5, b:7} and E2/d1 {b:3}. Grouping depends on Pair comparing equal on both parts.
     */
    private Collection<PeriodEntityData> parseEntityResultData(TaskInstance taskInstance,
            IDataControllerTask.TypeOfData typeOfData,
            Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result) {
        Map<Pair<String, LocalDate>, Map<String, Object>> entityDataMap = new HashMap<Pair<String, LocalDate>, Map<String, Object>>();
        Map<String, Object> eDataMap = null;
        LocalDate date = null;

        for (String column : result.keySet()) {
            List<TaskInstanceResultEntityDataColumnDTO<?>> dtos = result.get(column);
            for (TaskInstanceResultEntityDataColumnDTO<?> dto : dtos) {
                date = dto.getDate();
                String entity = dto.getEntityName();

                Pair<String, LocalDate> key = new Pair<String, LocalDate>(entity, date);

                if (entityDataMap.containsKey(key)) {
                    eDataMap = entityDataMap.get(key);
                } else {
                    eDataMap = new HashMap<String, Object>();
                    entityDataMap.put(key, eDataMap);
                }
                // When two columns unprefix to the same name for one entity and date, the one
                // reached later in HashMap iteration overwrites the other.
                eDataMap.put(getUnprefixedColumnNameForImporter(taskInstance, column, typeOfData), dto.getValue());

            }
        }

        // The pairs are already distinct, so each one yields one element, in unspecified order.
        Collection<PeriodEntityData> col = new HashSet<PeriodEntityData>();

        for (Map.Entry<Pair<String, LocalDate>, Map<String, Object>> e : entityDataMap.entrySet()) {
            col.add(new PeriodEntityData(new PeriodEntityDataKey(e.getKey().getFirst(), e.getKey().getSecond()), e
                    .getValue()));
        }

        return col;
    }

    /**
     * Date-limit counterpart of the range getAssetData. Each table's column-keyed result is
     * combined into one map by MapUtils.mergeAssetData.
     */
    private Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> getAssetData(TaskInstance taskInstance,
            List<String> columnDisplayNameFilter, int taskInstanceId, LocalDate endDate, String entityName,
            String username, IDataControllerTask.TypeOfData typeOfData, int dateLimit,
            Collection<DataTableDirectoryDTO> tables) {
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result = Maps.newHashMap();
        for (DataTableDirectoryDTO table : tables) {
            try {
                Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> columnsPerTable = taskInstanceResultEntityDataColumnDAO
                        .findMultipleColumnsByKeyWithDateLimit(table.getTableDisplayName(), columnDisplayNameFilter,
                                taskInstanceId, endDate, entityName, dateLimit);
                MapUtils.mergeAssetData(result, columnsPerTable);
            } catch (SQLException e) {

                // dateLimit fills the %d slot, because it is a number of dates, not a date.
                LOG.error(String.format(
                        "ERROR reading task instance (%s) result entity data for %d of dates ending on: %s to for entity %s",
                        taskInstanceId, dateLimit, endDate, entityName), e);
                throw new DataException(e);
            }
        }
        return result;
    }

    /**
     * Range read over the given tables. The column filter is null for whole-row reads and a list
     * of prefixed names for column reads; rowLimit goes to the DAO unchanged.
     */
    private Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> getAssetData(TaskInstance taskInstance,
            List<String> columnDisplayNameFilter, int taskInstanceId, LocalDate startDate, LocalDate endDate,
            String entityName, String username, IDataControllerTask.TypeOfData typeOfData, int rowLimit,
            Collection<DataTableDirectoryDTO> tables) {
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result = Maps.newHashMap();
        for (DataTableDirectoryDTO table : tables) {
            try {
                Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> columnsPerTable = taskInstanceResultEntityDataColumnDAO
                        .findMultipleColumnsByKey(table.getTableDisplayName(), columnDisplayNameFilter,
                                taskInstanceId, startDate, endDate, entityName, rowLimit);
                MapUtils.mergeAssetData(result, columnsPerTable);
            } catch (SQLException e) {

                LOG.error(String.format(
                        "ERROR reading task instance (%s) result entity data for dates: %s to %s for entity %s",
                        taskInstanceId, startDate, endDate, entityName), e);
                throw new DataException(e);
            }
        }
        return result;
    }

    /**
     * @return column name without the prefix; with a type of data the prefix of that type is removed.
     */
    protected String getUnprefixedColumnNameForImporter(TaskInstance taskInstance, String prefixedColumnName,
            IDataControllerTask.TypeOfData typeOfData) {
        // With a type of data, removeStart strips that type's prefix and leaves a name without it
        // unchanged. For example, prefix "X_" turns "X_speed" into "speed" and leaves "speed" as
        // it is. Without a type, the superclass's default unprefixing applies.
        if (typeOfData != null) {
            return StringUtils.removeStart(prefixedColumnName, getColumnPrefix(taskInstance, typeOfData));
        } else {
            return getUnprefixedColumnName(taskInstance, prefixedColumnName);
        }
    }

    /**
     * Builds a date-to-value series for one entity and one column. The column name is prefixed
     * with no type of data, used as the only filter, and read from every table of the task
     * instance.
     */
    public Map<LocalDate, Object> getEntityData(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate,
            String entityName, String columnDisplayName, String username, int rowLimit) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(entityName, "entity name cannot be null");
        Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName);
        List<String> columnDisplayNameFilter = new ArrayList<String>();
        columnDisplayNameFilter.add(prefixedColumnDisplayName);
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos = getAssetData(taskInstance,
                columnDisplayNameFilter, taskInstanceId, startDate, endDate, entityName, username, null, rowLimit,
                tables);

        // Only the list under the exact prefixed name is used; if no table returns that key, the
        // map is empty.
        return filterByColumnDisplayName(prefixedColumnDisplayName, dtos);
    }

    /**
     * Date-limit form of the single-column series, read through
     * findMultipleColumnsByKeyWithDateLimit.
     */
    public Map<LocalDate, Object> getEntityDataWithDateLimit(TaskInstance taskInstance, LocalDate endDate,
            String entityName, String columnDisplayName, String username, int dateLimit) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(entityName, "entity name cannot be null");
        Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName);
        List<String> columnDisplayNameFilter = new ArrayList<String>();
        columnDisplayNameFilter.add(prefixedColumnDisplayName);
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos = getAssetData(taskInstance,
                columnDisplayNameFilter, taskInstanceId, endDate, entityName, username, null, dateLimit, tables);

        return filterByColumnDisplayName(prefixedColumnDisplayName, dtos);
    }

    /**
     * Makes one findColumnByKey call with the prefixed column name and a null entity, rather than
     * a call per table. It builds date to entity to value and skips null values, so a date whose
     * values are all null does not appear.
     */
    public Map<LocalDate, Map<String, ?>> getEntityStatisticData(TaskInstance taskInstance, LocalDate startDate,
            LocalDate endDate, String columnDisplayName, String username) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);
        String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName);
        try {
            List<TaskInstanceResultEntityDataColumnDTO<?>> result = taskInstanceResultEntityDataColumnDAO
                    .findColumnByKey(prefixedColumnDisplayName, taskInstanceId, startDate, endDate, null);

            Map<LocalDate, Map<String, ?>> resultMap = Maps.newHashMap();

            for (TaskInstanceResultEntityDataColumnDTO<?> dto : result) {
                if (dto.getValue() != null) {
                    LocalDate date = dto.getDate();
                    // The cast matches the inner maps created just below as Map<String, Object>,
                    // since the outer map's value type is only Map<String, ?>.
                    Map<String, Object> dateMap = (Map<String, Object>) resultMap.get(date);

                    if (dateMap == null) {
                        dateMap = Maps.newHashMap();
                        resultMap.put(date, dateMap);
                    }
                    dateMap.put(dto.getEntityName(), dto.getValue());
                }
            }

            return resultMap;

        } catch (SQLException e) {
            LOG.error("ERROR reading task instance (" + taskInstanceId + ") result entity data for dates: " + startDate
                    + " to " + endDate + " for statistic: " + columnDisplayName, e);
            throw new DataException(e);
        }

    }

    /**
     * Keys the values by date; if a date repeats in the list, the last value wins.
     */
    private Map<LocalDate, Object> filterByColumnDisplayName(String prefixedColumnDisplayName,
            Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos) {
        Map<LocalDate, Object> result = new HashMap<LocalDate, Object>();
        if (dtos.containsKey(prefixedColumnDisplayName)) {
            List<TaskInstanceResultEntityDataColumnDTO<?>> dtoList = dtos.get(prefixedColumnDisplayName);
            for (TaskInstanceResultEntityDataColumnDTO<?> dto : dtoList) {
                result.put(dto.getDate(), dto.getValue());
            }
        }
        return result;

    }

    /**
     * Reads several columns for one date across all entities: the date is used as both range ends
     * and the entity is null. Every table gets the same list of prefixed names, and the result
     * maps the unprefixed column name to entity to value.
     */
    public Map<String, Map<String, ?>> getEntityData(TaskInstance taskInstance, LocalDate date,
            Set<String> columnDisplayNames, String username, int rowLimit) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(columnDisplayNames, "column display name cannot be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);
        List<String> prefixColumnDisplayNameFilter = getPrefixedColumnNames(taskInstance, columnDisplayNames);

        Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos = Maps.newHashMap();
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
        for (DataTableDirectoryDTO table : tables) {
            try {
                Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> result = taskInstanceResultEntityDataColumnDAO
                        .findMultipleColumnsByKey(table.getTableDisplayName(), prefixColumnDisplayNameFilter,
                                taskInstanceId, date, date, null, rowLimit);
                MapUtils.mergeAssetData(dtos, result);
            } catch (SQLException e) {
                LOG.error("ERROR reading task instance (" + taskInstanceId + ") result entity data for dates: " + date
                        + " statistic: " + columnDisplayNames, e);
                throw new DataException(e);
            }
        }

        return populateEntityDataResult(taskInstance, dtos);
    }

    /**
     * Columns whose DTO list is empty are left out, so a requested column with no rows is absent
     * rather than mapped to an empty inner map.
     */
    private Map<String, Map<String, ?>> populateEntityDataResult(TaskInstance taskInstance,
            Map<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos) {
        Map<String, Map<String, ?>> result = Maps.newHashMap();
        for (Map.Entry<String, List<TaskInstanceResultEntityDataColumnDTO<?>>> entry : dtos.entrySet()) {
            List<TaskInstanceResultEntityDataColumnDTO<?>> dtoList = entry.getValue();
            if (!dtoList.isEmpty()) {
                String nameWithoutPrefix = getUnprefixedColumnName(taskInstance, entry.getKey());
                Map<String, Object> innerMap = Maps.newHashMap();
                result.put(nameWithoutPrefix, innerMap);
                for (TaskInstanceResultEntityDataColumnDTO<?> dto : dtoList) {
                    innerMap.put(dto.getEntityName(), dto.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Prefixes each name with no type of data, in the set's iteration order.
     */
    private List<String> getPrefixedColumnNames(TaskInstance taskInstance, Set<String> columnDisplayName) {
        List<String> columnDisplayNameFilter = Lists.newArrayList();
        for (Iterator<String> i = columnDisplayName.iterator(); i.hasNext();) {
            String element = i.next();
            String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, element);
            columnDisplayNameFilter.add(prefixedColumnDisplayName);
        }
        return columnDisplayNameFilter;
    }

    /**
     * Saves the whole set after resolving the task instance id once.
     */
    private void saveResultEntityData(TaskInstance taskInstance,
            Set<? extends PeriodEntityData> periodEntityData, String username, boolean activeTransaction,
            IDataControllerTask.TypeOfData typeOfData) {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");

        int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);

        saveEntityDataInChunks(taskInstance, periodEntityData, taskInstanceId, typeOfData);

    }

    /**
     * Computes the table configuration once, since it depends only on the task instance and the
     * type of data. It then checks or creates each entity before building that entity's DTO list,
     * so entity rows exist before the single batch write.
     */
    protected void saveEntityDataInChunks(TaskInstance taskInstance,
            Set<? extends PeriodEntityData> periodEntityDataSet, int taskInstanceId,
            IDataControllerTask.TypeOfData typeOfData) {
        // estimate the size of the row list for memory allocation
        int estimatedEntriesPerPED = estimateEntriesPerPed(periodEntityDataSet);
        // The capacity is the number of PeriodEntityData times the value count of the first one;
        // for example, 100 items with 12 values reserve 1200 slots, and an empty set reserves 0.
        Collection<List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos = Lists
                .newArrayListWithCapacity(periodEntityDataSet.size() * estimatedEntriesPerPED);
        
        // reuse table config
        DataTableConfiguration tableConfig = getDataTableConfiguration(taskInstance, typeOfData);

        for (PeriodEntityData periodEntityData : periodEntityDataSet) {
            String entityName = periodEntityData.getKey().getEntityName();
            
            // make sure the entity exists
            createEntity(entityName);

            // create dtolist for ped
            List<TaskInstanceResultEntityDataColumnDTO<?>> dtoList = 
                    createDTOListForPeriodEntityData(taskInstance, taskInstanceId, tableConfig, periodEntityData, typeOfData);
            dtos.add(dtoList);
        }

        // An empty input set never reaches the DAO.
        if (!dtos.isEmpty()) {
            saveEntityDataBatch(dtos);
        }
    }

    /**
     * Uses the value count of whichever element the set's iterator returns first, or 0 when the
     * set is empty.
     */
    private int estimateEntriesPerPed(Set<? extends PeriodEntityData> periodEntityDataSet) {
        int countForTheFirst = 0;
        // get first ped from collection
        for (Iterator<? extends PeriodEntityData> iterator = periodEntityDataSet.iterator(); iterator
                .hasNext();) {
            PeriodEntityData ped = iterator.next();
            countForTheFirst = ped.getEntityData().size();
            // only the first ped is needed, so break immediately
            break;
        }
        return countForTheFirst;
    }

    /**
     * The batch receives one DTO list per PeriodEntityData; a SQLException becomes a DataException
     * carrying a fixed message.
     */
    private void saveEntityDataBatch(Collection<List<TaskInstanceResultEntityDataColumnDTO<?>>> dtos) {
        try {
            taskInstanceResultEntityDataColumnDAO.saveOrReplaceMultipleColumnsBatch(dtos);
        } catch (SQLException ex) {
            LOG.error("ERROR inserting task instance result entity data", ex);
            throw new DataException("Error saving task Instance Result entity Data", ex);
        }
    }

    /**
     * Calls the two-argument form with a fixed description and turns its SQLException into a
     * DataException.
     */
    private void createEntity(String entityName) {
        try {
            createEntity(entityName, "Entity Name for Task Instance Result");
        } catch (SQLException e) {
            LOG.error("ERROR creating entity entry:" + entityName, e);
            throw new DataException("ERROR creating entity entry:" + entityName, e);
        }
    }

    /**
     * For each value, prefixes the column name with the type of data and creates the column if
     * needed. It then builds a DTO that shares the task instance id, period date and entity name
     * with all other DTOs in the list.
     */
    private List<TaskInstanceResultEntityDataColumnDTO<?>> createDTOListForPeriodEntityData(
            TaskInstance taskInstance, int taskInstanceId, DataTableConfiguration tableConfig, PeriodEntityData periodEntityData,
            IDataControllerTask.TypeOfData typeOfData) {
        // create dto for ped and columns
        Map<String, Object> entityData = periodEntityData.getEntityData();
        String entityName = periodEntityData.getKey().getEntityName();
        LocalDate taskDate = periodEntityData.getKey().getPeriodDate();
        List<TaskInstanceResultEntityDataColumnDTO<?>> dtoList = Lists
                .newArrayListWithCapacity(entityData.size());
        for (Map.Entry<String, Object> column : entityData.entrySet()) {
            String columnName = getPrefixedColumnName(taskInstance, typeOfData, column.getKey());

            // The column is created before its DTO is queued, so it exists by the time the batch
            // write runs.
            createEntityDataColumn(tableConfig, columnName, column);

            TaskInstanceResultEntityDataColumnDTO<Object> dto =
                    new TaskInstanceResultEntityDataColumnDTO<Object>();
            dto.setTaskInstanceId(taskInstanceId);
            dto.setDate(taskDate);
            dto.setEntityName(entityName);
            dto.setEntityDataColumnDisplayName(columnName);
            dto.setValue(column.getValue());

            dtoList.add(dto);
        }
        return dtoList;
    }

    /**
     * The column description is the unprefixed key plus " - Entity Data", and its type comes from
     * defineColumnDataType, so a null value gives NUMBER.
     */
    private void createEntityDataColumn(DataTableConfiguration tableConfig, String columnName,
            Map.Entry<String, Object> column) {
        try {
            createColumn(tableConfig, columnName, column.getKey() + " - Entity Data", defineColumnDataType(column));
        } catch (SQLException sqlex) {
            LOG.error("ERROR creating data column: " + column.getKey() + " in table: " + tableConfig, sqlex);
            throw new DataException(sqlex);
        }
    }

    /**
     * Inserts an entity only when neither the cache nor the database knows the name; an existing
     * entity keeps its stored description. After an insert, the DTO is cached so later values for
     * the same entity skip the lookup.
     */
    private void createEntity(String entityName, String description) throws SQLException {
        EntityDTO entityDTO = retrieveEntityDTO(entityName);

        if (entityDTO == null) {
            entityDTO = new EntityDTO();
            entityDTO.setDescription(description);
            entityDTO.setEntityName(entityName);

            // go to the db and insert the entity
            entityDAO.saveOrUpdate(entityDTO);
            ENTITY_CACHE.put(entityName, entityDTO);
        }
    }

    /**
     * Checks the cache first and falls back to the DAO. Only entities that are found get cached,
     * so an unknown name is looked up again on each call until it is created.
     */
    private EntityDTO retrieveEntityDTO(String entityName) throws SQLException {
        EntityDTO entityDTO = ENTITY_CACHE.get(entityName);

        if (entityDTO == null) {
            entityDTO = entityDAO.findByName(entityName);
            if (entityDTO != null) {
                ENTITY_CACHE.put(entityName, entityDTO);
            }
        }
        return entityDTO;
    }

    /**
     * Empties the static cache that every instance shares, just as clearEntityCache does.
     */
    public void clearCaches() {
        ENTITY_CACHE.clear();
    }

    /**
     * Static form of the cache reset for callers that hold no instance.
     */
    public static void clearEntityCache() {
        ENTITY_CACHE.clear();
    }

    /**
     * Builds the configuration from the task type's short name alone.
     */
    @Override
    protected DataTableConfiguration getDataTableConfiguration(TaskInstance taskInstance) {
        return new TaskInstanceResultEntityDataTableConfiguration(taskInstance.getType().getShortName());
    }

    @Override
    protected DataTableConfiguration getDataTableConfiguration(TaskInstance taskInstance,
            IDataControllerTask.TypeOfData typeOfData) {
        // With a type of data, its toString value is added to the configuration; a null type falls
        // back to the short-name-only configuration.
        if (typeOfData != null) {
            return new TaskInstanceResultEntityDataTableConfiguration(taskInstance.getType().getShortName(),
                    typeOfData.toString());
        } else {
            return getDataTableConfiguration(taskInstance);
        }

    }

}
