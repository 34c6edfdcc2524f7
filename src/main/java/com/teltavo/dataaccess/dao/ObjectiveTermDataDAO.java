package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ObjectiveTermDataDTO;
import com.teltavo.dataaccess.key.ObjectiveTermKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access for "objTermData" table.
 */
public interface ObjectiveTermDataDAO extends IBaseDAO<ObjectiveTermDataDTO, Integer>
{

    /**
     * Find by objective term key.
     * 
     * @param objectiveTermKey {@link ObjectiveTermKey}
     * @return List of {@link ObjectiveTermDataDTO}
     * @throws SQLException
     */
    List<ObjectiveTermDataDTO> findAllByObjectiveTermKey(ObjectiveTermKey objectiveTermKey) throws SQLException;

    /**
     * Find by strategy name.
     * 
     * @param name strategy name
     * @return List of {@link ObjectiveTermDataDTO}
     * @throws SQLException
     */
    List<ObjectiveTermDataDTO> findAllByStrategyName(String name) throws SQLException;

    /**
     * Delete by objective term key.
     * 
     * @param objectiveTermKey {@link ObjectiveTermKey}
     * @return number of deleted rows
     * @throws SQLException
     */
    int deleteByObjectiveTermKey(ObjectiveTermKey objectiveTermKey) throws SQLException;

    /**
     * Delete by strategy name.
     * 
     * @param name strategy name
     * @return number of deleted rows
     * @throws SQLException
     */
    int deleteByStrategyName(String name) throws SQLException;

    /**
     * Save a list of {@link ObjectiveTermDataDTO} objects.
     *
     * @param objectiveTermDataList
     *            {@link ObjectiveTermDataDTO} list
     *
     * @throws SQLException
     */
    List<ObjectiveTermDataDTO> save(List<ObjectiveTermDataDTO> objectiveTermDataList) throws SQLException;

}
