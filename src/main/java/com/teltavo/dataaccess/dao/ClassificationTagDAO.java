/*
 * Tag data access for classifications, adding to ITagDAO a query for the tags with a given value
 * that fall between a start and an end date.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.key.ClassificationTagKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface ClassificationTagDAO extends ITagDAO<ClassificationTagDTO, ClassificationTagKey> {

  /**
   * Find all tags between (startdate, enddate)
   */
  List<ClassificationTagDTO> findAllActiveByTag(String tag, LocalDate start, LocalDate end) throws SQLException;
  
}
