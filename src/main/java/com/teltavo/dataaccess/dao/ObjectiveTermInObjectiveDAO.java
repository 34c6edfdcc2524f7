package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ObjectiveTermInObjectiveDTO;
import com.teltavo.dataaccess.key.ObjectiveKey;
import com.teltavo.dataaccess.key.ObjectiveTermInObjectiveKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data Access for "objTermInObjective" table.
 */
public interface ObjectiveTermInObjectiveDAO extends IBaseDAO<ObjectiveTermInObjectiveDTO, ObjectiveTermInObjectiveKey>
{

    /**
     * Find by {@code objectiveKey}
     *
     * @param objectiveKey
     *            {@link ObjectiveKey}
     * @return list of {@link ObjectiveTermInObjectiveDTO}
     * @throws SQLException
     */
    List<ObjectiveTermInObjectiveDTO> findAllByObjectiveKey(ObjectiveKey objectiveKey) throws SQLException;

    /**
     * Find by strategy name.
     * 
     * @param strategyName strategy name
     * @return list of {@link ObjectiveTermInObjectiveDTO}
     * @throws SQLException
     */
    List<ObjectiveTermInObjectiveDTO> findAllByStrategyName(String strategyName) throws SQLException;

    /**
     * Delete by objective key.
     *
     * @param objectiveKey
     *            {@link ObjectiveKey}
     * @return number of effected rows
     * @throws SQLException
     */
    int deleteByObjectiveKey(ObjectiveKey objectiveKey) throws SQLException;

    /**
     * Delete by strategy name.
     * 
     * @param strategyName strategy name
     * @return number of effected rows
     * @throws SQLException
     */
    int deleteByStrategyName(String strategyName) throws SQLException;

    /**
     * Batch insert {@code objectiveTermInObjectiveList}
     * 
     * @param objectiveTermInObjectiveList list of {@link ObjectiveTermInObjectiveDTO}
     * @throws SQLException
     */
    void saveBatch(List<ObjectiveTermInObjectiveDTO> objectiveTermInObjectiveList) throws SQLException;
}
