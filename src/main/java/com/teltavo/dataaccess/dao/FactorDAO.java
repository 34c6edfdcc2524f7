/*
 * Declares factor lookups by model and name, by model, and by column display name, plus a batch
 * insert and per-model deletes, on top of the Integer-keyed base operations.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.FactorDTO;

import java.sql.SQLException;
import java.util.List;

public interface FactorDAO extends IBaseDAO<FactorDTO, Integer>{

    FactorDTO findByModelNameAndName(String modelName, String name) throws SQLException;

    List<FactorDTO> findAllByModelName(String modelName) throws SQLException;

    List<FactorDTO> findByColumnDisplayName(String columnDisplayName) throws SQLException;

    void insertBatch(List<FactorDTO> factors) throws SQLException;

    int deleteByModelName(String modelName) throws SQLException;

    /**
     * Is limited to one model name and returns an int, like deleteByModelName.
     */
    int deleteFactorsWithNoOccurrence(String modelName) throws SQLException;
    
}
