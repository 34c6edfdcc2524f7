package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioDefaultsDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "portfolioDefault" table
 */
public interface PortfolioDefaultsDAO
{
    /**
     * Find list of {@link PortfolioDefaultsDTO} for specified portfolio.
     * 
     * @param portfolioName FM portfolio name
     * @return List of {@link PortfolioDefaultsDTO}
     * @throws SQLException
     */
    List<PortfolioDefaultsDTO> findByPortfolio(String portfolioName) throws SQLException;

    /**
     * Delete all portfolio defaults for the specified portfolio.
     * 
     * @param portfolioName
     *            name of the portfolio
     * @return number of effected rows
     * @throws SQLException
     */
    int deleteByPortfolio(String portfolioName) throws SQLException;

    /**
     * Save {@link PortfolioDefaultsDTO}.
     * 
     * @param portfolioDefaults {@link PortfolioDefaultsDTO}
     * @return saved {@link PortfolioDefaultsDTO}
     * @throws SQLException
     */
    PortfolioDefaultsDTO save(PortfolioDefaultsDTO portfolioDefaults) throws SQLException;

    /**
     * Batch insert of {@link PortfolioDefaultsDTO} objects.
     * 
     * @param portfolioDefaults List of {@link PortfolioDefaultsDTO}
     * @throws SQLException
     */
    void saveBatch(List<PortfolioDefaultsDTO> portfolioDefaults) throws SQLException;
}
