/*
 * Declares data access for classification scheme occurrence records, combining the keyed
 * operations of IBaseDAO with GenerationDAO lookups keyed by a date and integer pair.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public interface ClassificationSchemeOccurrenceDAO extends IBaseDAO<ClassificationSchemeOccurrenceDTO, ClassificationSchemeOccurrenceKey>,
	GenerationDAO<Pair<LocalDate, Integer>, Integer> 
{
	List<LocalDate> findDatesPresent(String scheme, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	/**
	 * Results come back as a map from String keys to LocalDate values rather than as a fixed pair.
	 */
	public Map<String, LocalDate> getDateRange(String classificationSchemeName, LocalDate startDate, LocalDate endDate) throws SQLException;
}
