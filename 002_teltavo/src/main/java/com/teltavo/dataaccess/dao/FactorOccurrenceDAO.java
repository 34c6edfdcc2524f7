/*
 * Declares access to FactorOccurrenceDTO rows keyed by FactorOccurrenceKey. Queries combine a
 * model or table display name, a factor name, a column display name and a LocalDate range, and
 * return either DTOs or only dates. Writes are a batch save-or-update that returns a list, plus
 * deletes by model name with one date or a start date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.FactorOccurrenceDTO;
import com.teltavo.dataaccess.key.FactorOccurrenceKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Represents an data-access object to manage {@linkplain FactorOccurrenceDTO factor occurrence}.
 */
public interface FactorOccurrenceDAO extends IBaseDAO<FactorOccurrenceDTO, FactorOccurrenceKey> {

    /**
     * Takes a table display name where the other finders take a model name.
     */
    public abstract List<LocalDate> findDatesPresent(String tableDisplayName, String factorName, LocalDate startDate, LocalDate endDate) throws SQLException;

    public abstract List<FactorOccurrenceDTO> findByFactorAndDateDynamic(String modelName, String factorName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    public abstract List<FactorOccurrenceDTO> findByModelAndDateDynamic(String modelName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    public abstract List<FactorOccurrenceDTO> findByColumnDisplayNameAndDate(String columnDisplayName, LocalDate date)
            throws SQLException;

    public abstract List<FactorOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException;

    public abstract List<FactorOccurrenceDTO> saveOrUpdateBatch(List<FactorOccurrenceDTO> modelOccurrencesDTO) throws SQLException;

    public abstract int deleteByModelNameAndDate(String modelName, LocalDate date) throws SQLException;

    public abstract int deleteByModelNameAndStartDate(String modelName, LocalDate startDate) throws SQLException;

    /**
     * Returns a String-keyed map of LocalDate values for one model within the given bounds, not a
     * list of dates.
     */
    public abstract Map<String, LocalDate> getDateRangeForModelName(String modelName, LocalDate startDate, LocalDate endDate) throws SQLException;
}
