package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.key.PortfolioTagKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Tag links use the composite PortfolioTagKey.
 */
public interface PortfolioTagDAO extends IBaseDAO<PortfolioTagDTO, PortfolioTagKey> {
	
	/**
	 * @param portfolioName    the NON NULL porfolio name
	 *  
	 * @return       list of portfolio tags, will have 0 or more entries
	 *     
	 * @throws SQLException
	 */
	public List<PortfolioTagDTO> findAllTagsPresent(String portfolioName) throws SQLException;
	
	/**
	 * Reverse of findAllTagsPresent: looks up by tag and returns every matching portfolio-tag row.
	 */
	public List<PortfolioTagDTO> findAllByTag(String tagName) throws SQLException;

	
}
