package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Data Access for the entity TaskInstanceResultSummaryDataColumn table. A middle ground DAO between interface based
 * and generic data column access as it is assumed that {@link TaskInstanceResultSummaryDataColumnDTO#getColumnName()}
 * has some business impact.
 */
public interface TaskInstanceResultSummaryDataColumnDAO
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
     * @return
     * @throws SQLException
     */
    List<TaskInstanceResultSummaryDataColumnDTO<?>> findColumnByKey(String column, Integer taskInstanceId,
            LocalDate startDate, LocalDate endDate) throws SQLException;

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
     * @return
     * @throws SQLException
     */
    Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>>
            findMultipleColumnsByKey(String columnFilter, List<String> columnNames,
            Integer taskInstanceId, LocalDate startDate, LocalDate endDate) throws SQLException;

    /**
     * This overload takes the same filters as the findMultipleColumnsByKey above, plus an int
     * limit. The note on that overload warns that its date filtering can return rows outside
     * startDate..endDate. A capped result should therefore not be read as "the newest rows inside
     * the range". This interface does not say whether limit counts rows per column name or in
     * total. It also does not say what zero or a negative value does. Check the implementation
     * before relying on any of these cases.
     */
    Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>>
    findMultipleColumnsByKey(String columnFilter, List<String> columnNames,
                             Integer taskInstanceId, LocalDate startDate, LocalDate endDate, int limit) throws SQLException;

    /**
     * Save or update the object passed, ie, it will create the object if the key is not known or update the entities
     * row if it is known.
     *
     * @param column
     *            Must be a valid column and type
     * @throws SQLException
     */
    void saveOrUpdate(TaskInstanceResultSummaryDataColumnDTO<?> column) throws SQLException;

    /**
     * Batch insertion of multiple DTOs in a single operations. This will insert all columns of all DTOs
     *
     * @param columns
     *            a Nonempty, non null list of DTO(currently TaskInstanceResultSummaryDataColumn(Summary)DTOs)
     * @throws SQLException
     * @see IEntityDataColumnDTO#isCompatible(java.util.Collection) for the specific implementation of DTOs that can be
     *      inserted with this batch insert.
     */
    void insertMultipleColumnsBatch(
            Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> columns)
            throws SQLException;

    /**
     * Inserts the DTOs of one flat list, whereas insertMultipleColumnsBatch takes a collection of
     * such lists. The batch variant requires a nonempty, non-null list, but this method states no
     * rule for empty or null input. Rows with an existing key are covered by saveOrUpdate, not by
     * this method. A failure surfaces as SQLException, so callers needing all-or-nothing writes
     * should use their own transaction.
     */
    void insertMultipleColumns(List<TaskInstanceResultSummaryDataColumnDTO<?>> columns) throws SQLException;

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
     * @param taskInstanceId
     * @param columnFilter
     * @return number of deleted items
     * @throws SQLException
     */
    int delete(String columnFilter, Integer taskInstanceId, LocalDate startDate, LocalDate endDate)
            throws SQLException;

	/**
	 * Copy data columns from one instance to a new task instance that is different.<br>
     * Note: Stored procedure taskInstanceResultSummaryColumn_STORE has to be run in same transaction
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
