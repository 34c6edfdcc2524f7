/*
 * Declares access to data column occurrence records keyed by DataColumnOccurrenceKey, with
 * GenerationDAO values keyed by a date and integer pair. Queries report which dates are present
 * for a column id, a table type, a list of table types or display names within a start and end
 * date. Deletes work by column, by table display name with a date or a start date, or by id.
 * Generation lookups and increments are scoped to one occurrence date and a set of column names.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public interface DataColumnOccurrenceDAO extends IBaseDAO<DataColumnOccurrenceDTO, DataColumnOccurrenceKey>,
	GenerationDAO<Pair<LocalDate, Integer>, Integer> {
	public boolean isDatePresentByColumnId(Integer columnId, LocalDate date) throws SQLException;
	
	/**
	 * Returns a List<Integer> for the given ids on one date, rather than the single boolean that
	 * isDatePresentByColumnId gives.
	 */
	public List<Integer> getOccurrencesByColumnIdsAndDate(Collection<Integer> columnIds, LocalDate date) throws SQLException;
	
	public List<LocalDate> findDatesPresentByTableType(DataTableType tableType, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public List<LocalDate> findDatesPresentByTableTypeList(List<DataTableType> tableTypeList, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public List<LocalDate> findDatesPresentByColumnDisplayNames(Collection<String> columnDisplayNames, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public List<DataColumnOccurrenceDTO> findAllByDate(LocalDate date) throws SQLException;
	
	public List<String> findAllColumnDisplayNamesByDate(LocalDate date) throws SQLException;
	
	public int deleteColumn(String columnName) throws SQLException;
	
	public int deleteByTableDisplayNameAndDateDynamic(String tableName, LocalDate date) throws SQLException;
	public int deleteByTableDisplayNameAndStartDateDynamic(String tableDisplayName, LocalDate startDate) throws SQLException;
	
	public List<LocalDate> findDatesPresentByColumnId(Integer columnId, LocalDate startDate, LocalDate endDate) throws SQLException;
	
    public Map<String, LocalDate> getDateRange(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    /**
     * Both getDateRange forms return a map from String to LocalDate; this one spans a list of
     * names instead of a single name.
     */
    public Map<String, LocalDate> getDateRangeBetweenNames(List<String> columnNames, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public int deleteAll(Integer id) throws SQLException;
	
	/**
	 * Map keys pair the given occurrence date with a column name, matching the per-date scope of
	 * increaseGenerations below.
	 */
	public Map<Pair<LocalDate, String>, IGeneration> findGenerations(Set<String> columnNames, LocalDate occurrence) throws SQLException;
	
	public void increaseGenerations(Set<String> columnNames, LocalDate occurrence, String tableName) throws SQLException;
}
