/*
 * IBaseDAO over ObjectiveDTO keyed by ObjectiveKey, with a find and an int-returning delete scoped
 * by strategy name and a void batch save, matching LocalUniverseDAO.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ObjectiveDTO;
import com.teltavo.dataaccess.key.ObjectiveKey;

import java.sql.SQLException;
import java.util.List;

public interface ObjectiveDAO extends IBaseDAO<ObjectiveDTO, ObjectiveKey> {

    public List<ObjectiveDTO> findAllByStrategyName(String strategyName) throws SQLException;

    public int deleteByStrategyName(String strategyName) throws SQLException;

    public void saveBatch(List<ObjectiveDTO> objectiveDTOs) throws SQLException;
}
