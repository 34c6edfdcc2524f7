package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PortfolioRefValueTypeDTO;

import java.sql.SQLException;

/**
 * Data access for "portfolioRefValueType" table.
 */
public interface PortfolioRefValueTypeDAO extends IBaseDAO<PortfolioRefValueTypeDTO, Integer>
{

    /**
     * Find by name.
     * 
     * @param name {@link String}
     * @return {@link PortfolioRefValueTypeDTO}
     * @throws SQLException
     */
    PortfolioRefValueTypeDTO findByName(String name) throws SQLException;
}
