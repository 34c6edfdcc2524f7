package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioTypeDTO;

import java.sql.SQLException;

/**
 * Data access of "portfolioType" (portfolio type) table.
 */
public interface PortfolioTypeDAO extends IBaseDAO<PortfolioTypeDTO, Integer>
{

    /**
     * Find a portfolio type by name.
     * 
     * @param name name of the portfolio type
     * @return {@link PortfolioTypeDTO} object
     * @throws SQLException
     */
    PortfolioTypeDTO findByName(String name) throws SQLException;

}
