/*
 * Data access for ClassificationOccurrenceDTO records keyed by ClassificationOccurrenceKey, adding
 * a query for the dates present for a classification name between two dates.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationOccurrenceDTO;
import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ClassificationOccurrenceDAO extends IBaseDAO<ClassificationOccurrenceDTO, ClassificationOccurrenceKey> {

  List<LocalDate> findDatesPresent(String classificationName, LocalDate startDate, LocalDate endDate) throws SQLException;
  
}
