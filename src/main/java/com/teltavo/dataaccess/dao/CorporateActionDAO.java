/*
 * Data access for CorporateActionDTO records keyed by CorporateActionKey, adding queries by date,
 * by action name and date range, and by a set of assets and date range, plus a batch save.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public interface CorporateActionDAO extends IBaseDAO<CorporateActionDTO, CorporateActionKey> {

  List<CorporateActionDTO> findAllByDate(LocalDate date) throws SQLException;

  List<CorporateActionDTO> findAllDynamic(String actionName, LocalDate startDate, LocalDate endDate) throws SQLException;

  /**
   * subUniverse is a set of strings naming the assets to include.
   */
  List<CorporateActionDTO> findAllByAssetsAndDateRange(Set<String> subUniverse, LocalDate startDate, LocalDate endDate) throws SQLException;

  void saveBatch(List<CorporateActionDTO> corporateActionBatch) throws SQLException;

}
