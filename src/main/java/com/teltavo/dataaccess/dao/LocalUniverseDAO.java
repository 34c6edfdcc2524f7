/*
 * IBaseDAO over LocalUniverseDTO keyed by LocalUniverseStrategyKey, plus a find and an
 * int-returning delete scoped by strategy name and a void batch save, the same shape ObjectiveDAO
 * and ObjectiveTermDAO follow.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.LocalUniverseDTO;
import com.teltavo.dataaccess.key.LocalUniverseStrategyKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents an data-access object to manage {@linkplain LocalUniverseDTO local universe}.
 */
public interface LocalUniverseDAO extends IBaseDAO<LocalUniverseDTO, LocalUniverseStrategyKey> {

    public List<LocalUniverseDTO> findAllByStrategyName(String strategyName) throws SQLException;

    public int deleteByStrategyName(String strategyName) throws SQLException;

    public void saveBatch(List<LocalUniverseDTO> localUniverseDTOs) throws SQLException;
}
