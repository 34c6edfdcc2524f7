/*
 * Records that a data column, identified by its id, occurs on a date, along with the Integer id of
 * the user who last changed it. toKey yields a DataColumnOccurrenceKey with the id first and the
 * date second. getCacheKey yields a Pair with the date first, so the two forms are not
 * interchangeable.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataColumnOccurrenceKey;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class DataColumnOccurrenceDTO extends BaseDTO implements IInstanceGenerationalDTO{
    private static final long serialVersionUID = 1L;
      private Integer dataColumnId;
      private LocalDate  date;
      private Integer lastModifiedByUser;

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Transform this instance of DataColumnOccurrence into an instance of
     * DataColumnOccurrenceKey.
     * 
     */
    public DataColumnOccurrenceKey toKey() {
        // Reads the fields directly; either is null if its setter was never called.
        return new DataColumnOccurrenceKey(dataColumnId, date);
    }

    @Override
    public Integer getLastModifiedByUser(){
        return lastModifiedByUser; 
    }

    @Override
    public void setLastModifiedByUser(Integer userid){
        this.lastModifiedByUser = userid;
    }

    public Integer getDataColumnId(){
        return dataColumnId;
    }

    public void setDataColumnId(Integer dataColumnId){
        this.dataColumnId=dataColumnId;
    }

    @Override
    public Pair<LocalDate, Integer> getCacheKey() {
        // Built through the getters, e.g. column 12 gives Pair(date, 12).
        return Pair.of(getDate(), getDataColumnId());
    }
}
