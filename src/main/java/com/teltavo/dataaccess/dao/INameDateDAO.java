package com.teltavo.dataaccess.dao;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface INameDateDAO<D, I> extends IBaseDAO<D, I> {


    /**
     * Get a series of dates that corresponds to the dates this entity occurred in, within a date intervals. <br/>
     * To obtain all dates an entity occurred in, pass <code>null</code> in for <code>startDate</code> and/or <code>endDate</code>.
     */
    public abstract List<LocalDate> findDatesPresent(String name, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    /**
     * Get a series of names that corresponds to the names an entity occurred in, within a date intervals. <br/>
     * To obtain all names an entity occurred in, pass <code>null</code> in for <code>startDate</code> and/or <code>endDate</code>.
     */
    public abstract List<String> findNamesPresent(LocalDate startDate, LocalDate endDate)
            throws SQLException;

    /**
     * Takes one name and one date and returns a single D.
     */
    public abstract D findByNameAndDate(String name, LocalDate date) throws SQLException;

    /**
     * Returns every D for one date, with no name filter.
     */
    public abstract List<D> findAllByDate(LocalDate date) throws SQLException;

    /**
     * Takes a name together with both ends of a date range.
     */
    public List<D> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException;
}
