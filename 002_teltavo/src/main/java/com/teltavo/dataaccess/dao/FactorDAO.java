/*
 * Declares access to FactorDTO rows keyed by Integer id, with finders by model name, factor name
 * and column display name, a batch insert, and int-returning deletes scoped to a model name.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.FactorDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Represents a data-access object <code>FACTOR</code> table.
 */
public interface FactorDAO extends IBaseDAO<FactorDTO, Integer> {

    /**
     * Needs both names and returns one DTO rather than a list.
     */
    public abstract FactorDTO findByModelNameAndName(String modelName, String factorName) throws SQLException;

    public abstract List<FactorDTO> findAllByModelName(String modelName) throws SQLException;

    public abstract List<String> findAllNames() throws SQLException;

    public abstract List<FactorDTO> findByColumnDisplayName(String columnDisplayName) throws SQLException;

    public abstract void insertBatch(List<FactorDTO> factorDTOs) throws SQLException;

    public abstract int deleteByModelName(String modelName) throws SQLException;

    public abstract int deleteFactorsWithNoOccurrence(String modelName) throws SQLException;

}
