/*
 * Data access for AssetDTO records keyed by Integer, adding lookups by type, primary symbol and
 * date range, a map of all assets, and batch inserts.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AssetDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public interface AssetDAO extends IBaseDAO<AssetDTO, Integer> {
  List<AssetDTO> findAllByType(String type) throws SQLException;

  AssetDTO findByPrimarySymbol(String primarySymbol) throws SQLException;

  List<AssetDTO> findByDateRange(LocalDate startDate, LocalDate endDate) throws SQLException;

  Map<String, AssetDTO> findAllAsMap() throws SQLException;

  void insertBatch(List<AssetDTO> assets) throws SQLException;

  /**
   * Takes the asset fields as separate arrays instead of AssetDTO objects.
   */
  void insertBatch(String[] primarySymbols, String[] type, LocalDate[] startDates, LocalDate[] endDates) throws SQLException;

}
