/*
 * Declares queries over column occurrences keyed by DataColumnOccurrenceKey, linking column ids or
 * display names to dates. Callers can test whether one date is present for a column, list the
 * dates present between a start and end date by column, table type or table-type list, or list the
 * occurrences and display names for one date. The deletes take either a column display name or a
 * table display name with a date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataColumnOccurrenceDAO extends IBaseDAO<DataColumnOccurrenceDTO, DataColumnOccurrenceKey>{    
    
    boolean isDatePresentByColumnId(Integer columnId, LocalDate date) throws SQLException;
    
    /**
     * Accepts any Collection of column ids and returns Integer values for the given date instead
     * of DTOs.
     */
    List<Integer> getOccurrencesByColumnIdsAndDate(Collection<Integer> columnIds, LocalDate date) throws SQLException;
    
    List<LocalDate> findDatesPresentByColumnDisplayName(String columnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<LocalDate> findDatesPresentByTableType(DataTableType tableType, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<LocalDate> findDatesPresentByTableTypeList(List<DataTableType> tableTypeList, LocalDate startDate, LocalDate endDate) throws SQLException;
    
    List<DataColumnOccurrenceDTO> findAllByDate(LocalDate date) throws SQLException;
    
    List<String> findAllColumnDisplayNamesByDate(LocalDate date) throws SQLException;
    
    int deleteColumn(String columnDisplayName) throws SQLException;
    
    int deleteByTableDisplayNameAndDateDynamic(String tableDisplayName,LocalDate date) throws SQLException;

    /**
     * Searches a date range like findDatesPresentByColumnDisplayName, but addresses the column by
     * its numeric id.
     */
    List<LocalDate> findDatesPresentByColumnId(Integer columnId, LocalDate startDate, LocalDate endDate) throws SQLException;
}
