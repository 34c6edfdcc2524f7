/*
 * Same shape as ObjectiveDAO, for ObjectiveTermDTO keyed by ObjectiveTermKey: a find and an
 * int-returning delete scoped by strategy name, plus a void batch save.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ObjectiveTermDTO;
import com.teltavo.dataaccess.key.ObjectiveTermKey;

import java.sql.SQLException;
import java.util.List;

public interface ObjectiveTermDAO extends IBaseDAO<ObjectiveTermDTO, ObjectiveTermKey> {

    public List<ObjectiveTermDTO> findAllByStrategyName(String strategyName) throws SQLException;

    public int deleteByStrategyName(String strategyName) throws SQLException;

    public void saveBatch(List<ObjectiveTermDTO> objectiveTermDTOs) throws SQLException;
}
