/*
 * Records on which dates each data column holds data, reading and writing occurrence rows through
 * a DataColumnOccurrenceDAO. Date queries are copied into TreeSets, so dates come back in
 * ascending order without duplicates. Lookups by column name either pass the display name straight
 * to the DAO or first resolve it to a column id through DataColumnDirectoryManager. Adding and
 * removing an occurrence both work on the pair of display name and date.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataColumnOccurrenceDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataColumnOccurrenceDTO;
import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;
import com.teltavo.db.commons.type.DataTableType;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.joda.time.LocalDate;

public final class DataColumnOccurrenceManager
{
    private final DataColumnOccurrenceDAO dataColumnOccurrenceDAO_;
    private final DataColumnDirectoryManager dataColumnDirMgr;
    
    @Inject
    private DataColumnOccurrenceManager(DataColumnOccurrenceDAO dataColumnOccurrenceDAO, DataColumnDirectoryManager dataColumnDirMgr)
    {
        this.dataColumnOccurrenceDAO_ = dataColumnOccurrenceDAO;
        this.dataColumnDirMgr = dataColumnDirMgr;
    }

    boolean hasOccurrence(String columnName, LocalDate localDate) throws SQLException
    {
        LocalDate date = localDate;
        // Queries a one-day range from date to date and returns true when any row exists for that
        // column on that day.
        return !dataColumnOccurrenceDAO_.findDatesPresentByColumnDisplayName(columnName, date, date).isEmpty();
    }

    List<Integer> hasOccurrenceById(Collection<Integer> columnIds, LocalDate localDate) throws SQLException
    {
        // Passes all ids and the date to one DAO call and returns that list unchanged.
        return dataColumnOccurrenceDAO_.getOccurrencesByColumnIdsAndDate(columnIds, localDate);
    }

    SortedSet<LocalDate> getOccurrencesByColumnName(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        // The name is resolved through the directory manager's cache and must resolve to an entry,
        // because the result's column id is read directly.
        DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(columnName);
        return new TreeSet<LocalDate>(dataColumnOccurrenceDAO_.findDatesPresentByColumnId(dto.getDataColumnId(), startDate, endDate));
    }
    
    SortedSet<String> getColumnDisplayNamesByDate(LocalDate date) throws SQLException
    {
        // Copies the DAO result into a TreeSet, which sorts the display names alphabetically and
        // drops repeats.
        return new TreeSet<String>(dataColumnOccurrenceDAO_.findAllColumnDisplayNamesByDate(date));
    }
    
    SortedSet<LocalDate> getOccurrencesByTableType(DataTableType type, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        return new TreeSet<LocalDate>(dataColumnOccurrenceDAO_.findDatesPresentByTableType(type, startDate, endDate));
    }
    
    SortedSet<LocalDate> getOccurrencesByTableTypeList(List<DataTableType> types, LocalDate startDate, LocalDate endDate) throws SQLException
    {
        return new TreeSet<LocalDate>(dataColumnOccurrenceDAO_.findDatesPresentByTableTypeList(types, startDate, endDate));
    }
    
    void addOccurrence(String columnName, LocalDate date) throws SQLException
    {
        DataColumnOccurrenceDTO dto = new DataColumnOccurrenceDTO();
        // Only the display name and date are set; the DAO's saveOrUpdate receives that pair.
        dto.setColumnDisplayName(columnName);
        dto.setDate(date);
        
        dataColumnOccurrenceDAO_.saveOrUpdate(dto);
    }
    
    void removeOccurrence(String columnName, LocalDate date) throws SQLException
    {
        // Checks for a row on that single day first, so delete is called only for an occurrence
        // that exists. The key uses the same display name and date pair.
        List<LocalDate> dates = dataColumnOccurrenceDAO_.findDatesPresentByColumnDisplayName(columnName, date, date);
        if (dates.contains(date))
        {
            DataColumnOccurrenceKey key = new DataColumnOccurrenceKey(columnName, date);
            dataColumnOccurrenceDAO_.delete(key);
        }
        dates.remove(date);
    }
    
    void removeAllOccurrences(String columnName) throws SQLException
    {
        // Removes every recorded date for the column in one DAO call, whatever the date range.
        dataColumnOccurrenceDAO_.deleteColumn(columnName);
    }
}
