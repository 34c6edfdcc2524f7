package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.key.PortfolioDataKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Data access for "portfolioData" table.
 */
public interface PortfolioDataDAO extends IBaseDAO<PortfolioDataDTO, PortfolioDataKey>, GenerationDAO<Pair<LocalDate, Integer>, Integer>
{

    /**
     * Find dates present in portfolioData table for a given portfolio name
     * 
     * @param name
     *            Name of the portfolio
     * @param from
     *            {@link LocalDate}
     * @param to
     *            {@link LocalDate}
     * @return list of {@link LocalDate}
     * @throws SQLException
     */
    List<LocalDate> findDatesPresent(String name, LocalDate from, LocalDate to) throws SQLException;

    /**
     * Find dates present in portfolioData table for the specified portfolio names
     * 
     * @param names
     *            collection of portfolio names
     * @param from
     *            {@link LocalDate}
     * @param to
     *            {@link LocalDate}
     * @return List of {@link LocalDate}
     * @throws SQLException
     */
    List<LocalDate> findDatesPresent(Collection<String> names, LocalDate from, LocalDate to) throws SQLException;

    /**
     * Find all by specified date.
     * 
     * @param date {@link LocalDate}
     * @return List of {@link PortfolioDataDTO}
     * @throws SQLException
     */
    List<PortfolioDataDTO> findAllByDate(LocalDate date) throws SQLException;

    /**
     * Find all portfolioData objects dynamically for portfolio name in given date range evaluating statement only once.
     * Results are ordered by date.
     * 
     * @param portfolioName String portfolio name
     * @param startDate     LocalDate
     * @param endDate       LocalDate
     * @return List of {@link PortfolioDataDTO}
     * @throws SQLException
     */
    List<PortfolioDataDTO> findAllDynamic(String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException;

    /**
     * Check whether portfolioData exists for specified portfolio name.
     * 
     * @param portfolioName as String
     * @return boolean
     * @throws SQLException
     */
    boolean exists(String portfolioName) throws SQLException;

    /**
     * Find latest and earliest for specified {@code portfolioName} and date range
     * 
     * @param portfolioName
     *            name of the portfolio
     * @param startDate
     *            {@link LocalDate}
     * @param endDate
     *            {@link LocalDate}
     * @return {Map} map where index represents dates.
     * @throws SQLException
     */
    Map<String, LocalDate> getDateRange(String portfolioName, LocalDate startDate, LocalDate endDate) throws SQLException;
}
