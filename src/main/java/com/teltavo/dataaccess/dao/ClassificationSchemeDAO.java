package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationHierarchyDTO;
import com.teltavo.dataaccess.dto.ClassificationNodeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeLevelDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeOccurrenceDTO;
import com.teltavo.dataaccess.dto.ClassificationSchemeWithOccurrenceDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * Data access for ClassificationSchemeDTO records keyed by Integer, together with the levels,
 * nodes and hierarchy of a scheme. Levels, nodes and hierarchy are read through a
 * ClassificationSchemeWithOccurrenceDTO and deleted through a ClassificationSchemeOccurrenceDTO,
 * while saves take the level, node and hierarchy DTOs directly. Schemes can also be looked up by
 * name, tested for existence by name, or listed over a date range.
 */
public interface ClassificationSchemeDAO extends IBaseDAO<ClassificationSchemeDTO, Integer> {

  ClassificationSchemeDTO findByName(String name) throws SQLException;

  List<ClassificationSchemeDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException;

  List<ClassificationSchemeWithOccurrenceDTO> findAllDynamicWithOccurrence(String name, LocalDate startDate, LocalDate endDate)
      throws SQLException;

  /**
   * Returns the level names as strings for the given scheme occurrence.
   */
  List<String> findLevels(ClassificationSchemeWithOccurrenceDTO classSchemeWithOcc) throws SQLException;

  boolean classificationSchemeExists(String name) throws SQLException;

  // persist the levels of a classification scheme
  void saveLevels(List<ClassificationSchemeLevelDTO> levels) throws SQLException;

  List<ClassificationNodeDTO> findNodes(ClassificationSchemeWithOccurrenceDTO classScheme) throws SQLException;

  /**
   * Saves one node at a time, unlike levels and hierarchy, which are saved as lists.
   */
  void saveNode(ClassificationNodeDTO node) throws SQLException;

  List<ClassificationHierarchyDTO> findHierarchy(ClassificationSchemeWithOccurrenceDTO classSchemeWithOcc) throws SQLException;

  void saveHierarchy(List<ClassificationHierarchyDTO> hierarchies) throws SQLException;
  
  /**
   * The three delete methods each take the occurrence DTO rather than the scheme id.
   */
  void deleteHierarchy(ClassificationSchemeOccurrenceDTO classSchemeOcc) throws SQLException;
  
  void deleteNodes(ClassificationSchemeOccurrenceDTO classSchemeOcc) throws SQLException;
  
  void deleteLevels(ClassificationSchemeOccurrenceDTO classSchemeOcc) throws SQLException;

}
