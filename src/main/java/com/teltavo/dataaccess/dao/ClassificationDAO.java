package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationConstituentsDTO;
import com.teltavo.dataaccess.dto.ClassificationDTO;
import com.teltavo.dataaccess.dto.ClassificationWithOccurrenceDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Constituents are deleted by classification id and date, but read through a classification with
 * its occurrence.
 */
public interface ClassificationDAO extends IBaseDAO<ClassificationDTO, Integer> {

  //Get all classifications of a specific type
  List<ClassificationDTO> findByType(String type) throws SQLException;

  //Get a classification by name
  ClassificationDTO findByName(String name) throws SQLException;

  //Get dynamic classifications within a date range
  List<ClassificationDTO> findAllDynamic(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;

  //Get dynamic classifications with their occurrences
  List<ClassificationWithOccurrenceDTO> findAllDynamicWithOccurrence(String classificationName, LocalDate startDate, LocalDate endDate)
      throws SQLException;

  // delete constituents
  void deleteConstituents(Integer classificationId, LocalDate evalDate) throws SQLException;

  // save the constituents
  void saveConstituents(List<ClassificationConstituentsDTO> constituents) throws SQLException;

  // find the constituents
  List<ClassificationConstituentsDTO> findConstituents(ClassificationWithOccurrenceDTO classWithOcc) throws SQLException;

}
