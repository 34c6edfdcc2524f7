/*
 * Data access for ClassificationSchemeOccurrenceDTO records keyed by
 * ClassificationSchemeOccurrenceKey, adding a query for the dates present for a name between two
 * dates.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ClassificationSchemeOccurrenceDAO extends IBaseDAO<ClassificationSchemeOccurrenceDTO, ClassificationSchemeOccurrenceKey> {

  List<LocalDate> findDatesPresent(String classificationName, LocalDate startDate, LocalDate endDate) throws SQLException;
  
}
