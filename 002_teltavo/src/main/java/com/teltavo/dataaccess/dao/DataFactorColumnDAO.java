/*
 * Declares reads and writes of DataFactorColumnDTO rows scoped by a model name string, with
 * DataFactorColumnKey as the identifier for the single-row methods inherited from IBaseDAO. Reads
 * return lists, or in one case a map keyed by string, and filter by factor name, by one LocalDate
 * or by a start and end LocalDate. Writes come in list, collection-of-lists and parallel-array
 * forms. Every method declares SQLException, so callers must handle a database failure on each
 * call.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataFactorColumnDTO;
import com.teltavo.dataaccess.key.DataFactorColumnKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Represents a data-access object to manage {@linkplain DataFactorColumnDTO data factor} stored in the 
 * model input table.
 */
public interface DataFactorColumnDAO extends IBaseDAO<DataFactorColumnDTO, DataFactorColumnKey> {

    public List<DataFactorColumnDTO> findAll(final String modelName) throws SQLException;

    public List<DataFactorColumnDTO> findAllByFactorName(final String modelName, final String factorName) throws SQLException;

    public List<DataFactorColumnDTO> findAllByDate(final String modelName, final LocalDate date) throws SQLException;

    public List<DataFactorColumnDTO> findAllByDateRange(String modelName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    public List<DataFactorColumnDTO> findFactorVariancesByDateRange(String modelName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    /**
     * Takes several column display names and one date, and returns a map from string to DTO lists,
     * so one call covers many columns.
     */
    public Map<String, List<DataFactorColumnDTO>> findAllMultipleColumnsByDate(String modelName, List<String> columnDisplayNames,
            LocalDate date) throws SQLException;

    public void saveOrReplaceMultipleColumnsBatch(Collection<List<DataFactorColumnDTO>> dtoCollection) throws SQLException;

    public void saveOrReplaceMultipleColumns(List<DataFactorColumnDTO> LDto) throws SQLException;

    public void saveOrReplaceColumnBatch(String modelName, LocalDate date, List<DataFactorColumnDTO> dtoList) throws SQLException;

    public void updateBatch(final List<DataFactorColumnDTO> dtos) throws SQLException;

    /**
     * The name and value arrays are linked only by their index, so pass them with the same length
     * and in matching order.
     */
    public void updateBatch(final String modelName, final LocalDate date, final String[] factorNames, final double[] factorValues)
            throws SQLException;

    public void replaceBatch(final String modelName, final LocalDate date, final List<DataFactorColumnDTO> dtos) throws SQLException;

    /**
     * Takes the same parallel-array shape as the updateBatch overload above.
     */
    public void replaceBatch(final String modelName, final LocalDate date, final String[] factorNames, final double[] factorValues)
            throws SQLException;

    public void clearForDate(String modelName, LocalDate date) throws SQLException;

    public List<DataFactorColumnDTO> findFactorAttributeForTimeSeries(String modelName, String factorName, LocalDate startDate,
            LocalDate endDate) throws SQLException;

}
