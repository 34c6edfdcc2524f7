package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.StrategyDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "strategy" table.
 */
public interface StrategyDAO extends IBaseDAO<StrategyDTO, String>, AuthorizationDAO<String>
{

    /**
     * Find all strategies by the name of the owner.
     * 
     * @param owner
     *            the name of the owning {@link UserDAO}
     * @return List of {@link StrategyDTO}
     * @throws SQLException
     */
    List<StrategyDTO> findAllByOwner(String owner) throws SQLException;

    /**
     * Check if a strategy with the specified name exists.
     * 
     * @param strategyName String
     * @return boolean
     * @throws SQLException
     */
    boolean exists(String strategyName) throws SQLException;

    /**
     * Rename strategy.
     * 
     * @param strategy
     *            {@link StrategyDTO}
     * @throws SQLException
     */
    void rename(StrategyDTO strategy) throws SQLException;
}
