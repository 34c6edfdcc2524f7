/*
 * Declares access to ModelOccurrenceDTO rows keyed by ModelOccurrenceKey. Its GenerationDAO part
 * is keyed by a Pair of LocalDate and Integer with an Integer sub value, so a generation lookup
 * needs both a date and a number. Date queries accept one model name or a collection of names.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ModelOccurrenceDTO;
import com.teltavo.dataaccess.key.ModelOccurrenceKey;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Represents an data-access object to manage {@linkplain ModelOccurrenceDTO model occurrence}.
 */
public interface ModelOccurrenceDAO extends IBaseDAO<ModelOccurrenceDTO, ModelOccurrenceKey>, 
                                            GenerationDAO<Pair<LocalDate,Integer>, Integer> {

    public List<LocalDate> findDatesPresent(String modelName, LocalDate startDate, LocalDate endDate) throws SQLException;

    /**
     * Returns one LocalDate list for all the given names together, not a list per name.
     */
    public List<LocalDate> findDatesPresent(Collection<String> modelNames, LocalDate startDate, LocalDate endDate) throws SQLException;

    public List<ModelOccurrenceDTO> findByDateDynamic(String modelName, LocalDate startDate, LocalDate endDate)
            throws SQLException;

    public List<ModelOccurrenceDTO> findAllByDateDynamic(LocalDate startDate, LocalDate endDate) throws SQLException;

    public Map<String, LocalDate> getDateRange(String modelName, LocalDate startDate, LocalDate endDate) throws SQLException;

    public int deleteFromStartDate(ModelOccurrenceKey startDate) throws SQLException;

}
