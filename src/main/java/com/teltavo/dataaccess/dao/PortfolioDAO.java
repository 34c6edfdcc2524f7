package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Standard lookups come from IBaseDAO with an Integer key. The finders below search by other
 * columns instead.
 */
public interface PortfolioDAO extends IBaseDAO<PortfolioDTO, Integer> {
	
	/**
	 * @param portfolioType Portfolio type
	 *
	 * @return List of PortfolioDTO objects for the type
	 *
	 * @throws SQLException if something goes wrong
	 */
	public List<PortfolioDTO> findByType(String portfolioType) throws SQLException;
	
	/**
	 * @param portfolioName Porfolio name
	 *
	 * @return PortfolioDTO object for the name, null if it doesn't exists.
	 *
	 * @throws SQLException if something goes wrong
	 */
	public PortfolioDTO findByPortfolioName(String portfolioName) throws SQLException;
}
