/*
 * Extends the generic base DAO for portfolio data rows keyed by PortfolioDataKey with date
 * queries: the dates present for a portfolio in a range, all rows on one date, rows for a named
 * column over a range, and an existence check by portfolio name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioDataDTO;
import com.teltavo.dataaccess.key.PortfolioDataKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface PortfolioDataDAO extends IBaseDAO<PortfolioDataDTO, PortfolioDataKey> {
	
	public List<LocalDate> findDatesPresent(String portfolio, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public List<PortfolioDataDTO> findAllByDate(LocalDate date) throws SQLException;
	
	public List<PortfolioDataDTO> findAllDynamic(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	public boolean exists(String portfolioName) throws SQLException;
	
	
}
