package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultCompositeAssetDataColumnDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Dataaccess for the entity TaskInstanceResultCompositeAssetDataColumn table. A middle ground DAO between interface based and
 * generic data column access as it is assumed that
 * {@link TaskInstanceResultCompositeAssetDataColumnDTO#getColumnName()} has some business impact.
 */
public interface TaskInstanceResultCompositeAssetDataColumnDAO
{

    /**
     * Single search is intended for trivial use only
     *
     * @param column
     *            must be valid object (not null)
     * @param taskInstanceId
     * @param startDate
     *            from DTO
     * @param endDate
     *            from DTO
     * @param symbolFilter
     *            restricts the search to a single symbol
     * @param attributeFilters
     *            restricts to those columns with the given attributes
     * @return
     * @throws SQLException
     */
    List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> findColumnByKey(String column, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
            String symbolFilter, Map<String, String> attributeFilters) throws SQLException;

    /**
     *
     * <p>
     * <b>Note:</b> Due to semantic differences getting to much is better then getting to little, so the filtering will
     * also bring back DTOs that satisfy only one of [startDate|accountingPeriodDate]<= || >=[endDate|atWhen]. Indeed
     * even DTOs that satisfy none can get returned! So be careful using this to return a single result!
     * </p>
     *
     * @param columnFilter
     *            Arguments are resolved as {@code AND{arg}} useful for lazy columns
     * @param taskInstanceId
     * @param startDate
     *            from DTO
     * @param endDate
     *            from DTO
     * @param symbolFilter
     *            restricts the search to a single symbol
     * @param attributeFilters
     *            restricts to those columns with the given attributes
     * @return
     * @throws SQLException
     */
    Map<String, List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> findMultipleColumnsByKey(String columnFilter, List<String> columnNames,
            Integer taskInstanceId, LocalDate startDate, LocalDate endDate, String symbolFilter, Map<String, String> attributeFilters) throws SQLException;

    /**
     * Save or update the object passed, ie, it will create the object if the key is not known or update the entities
     * row if it is known.
     *
     * @param column
     *            Must be a valid column and type
     * @throws SQLException
     */
    void saveOrUpdate(TaskInstanceResultCompositeAssetDataColumnDTO<?> column) throws SQLException;

    /**
     * Batch insertion of multiple DTOs in a single operations. This will insert all columns of all DTOs
     *
     * @param columns
     *            a Nonempty, non null list of DTO(currently TaskInstanceResultCompositeAssetDataColumn(Summary)DTOs)
     * @throws SQLException
     * @see IEntityDataColumnDTO#isCompatible(java.util.Collection) for the specific implementation of DTOs that can be
     *      inserted with this batch insert.
     */
    void insertMultipleColumnsBatch(Collection<List<TaskInstanceResultCompositeAssetDataColumnDTO<?>>> columns)
            throws SQLException;

    void insertMultipleColumns(List<TaskInstanceResultCompositeAssetDataColumnDTO<?>> columns) throws SQLException;

    /**
     * IMPORTANT!!!! This will delete MULTIPLE columns in one call. The parameter filters are all mandatory.
     *
     * Deletes all columns described by the parameters. See below for concrete semantics:
     *
     * <pre>
     * result == null : the filter is treated literally and Empty sets and nulls are undefined
     * result == "*" : any entry found for that column is accepted. Only valid if the passed column is mandatory in the
     *                 entity.
     * result == Comparable : DB should apply its default lower case rules for distinctness of Strings
     * result == ArrayList<Comparable> : contains filter strings are treated literally
     * result == <other type> : undefined
     * </pre>
     *
     * For spatial and temporal semantics see a concrete type.
     * 
     * If you pass, for instance, startDate, but a subclass has no temporal semantics the date range will be ignored.
     * 
     * @param symbolFilter
     *            restricts the search to a single symbol
     * @param taskInstanceId
     * @param columnFilter
     * @param attributeFilters
     *            restricts to those columns with the given attributes
     * @return number of deleted items
     * @throws SQLException
     */
    int delete(String columnFilter, Integer taskInstanceId, LocalDate startDate, LocalDate endDate,
            String symbolFilter, Map<String, String> attributeFilters) throws SQLException;

    /**
     * Retrieves both the latest and earliest dates in the table for each symbol in the {@code symbols} list.
     *
     * @param taskInstanceId
     *            task instance id for the results
     * @param symbols
     *            whose dates are to be found
     * @return map of the found dates
     * @throws SQLException
     */
    Map<String, LocalDate> findLatestAndEarliestDates(Integer taskInstanceId, List<String> symbols)
            throws SQLException;

    /**
     * Deletes all columns for each {@code symbol} in the {@code symbols} list.
     *
     * @param columnFilter
     *            to be used
     * @param taskInstanceId
     *            the id of the task instance
     * @param startDate
     *            as {@link LocalDate}
     * @param endDate
     *            as {@link LocalDate}
     * @param symbols
     *            list of symbols
     * @return number of affected rows
     * @throws SQLException
     */
    int deleteForSymbols(String columnFilter, Integer taskInstanceId,
            LocalDate startDate, LocalDate endDate, Collection<String> symbols) throws SQLException;

    /**
     * Copy data columns from one instance to a new task instance that is different.<br>
     * Note: Stored procedure taskInstanceResultCompositeAssetColumn_STORE has to be run in same transaction
     * 
     * @param columnFilter String column filter
     * @param sourceInstanceId Integer
     * @param date1 LocalDate
     * @param date2 LocalDate
     * @param targetInstanceId Integer
     * @return numberOfCopiedItems
     * @throws SQLException
     */
    int copy(String columnFilter, Integer sourceInstanceId, LocalDate date1, LocalDate date2,
            Integer targetInstanceId) throws SQLException;
}
