/*
 * Data access for CurrencyDTO records keyed by Integer, adding a lookup by three-letter ISO code
 * and two batch inserts.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CurrencyDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface CurrencyDAO extends IBaseDAO<CurrencyDTO, Integer> {

  //Get a currency by 3 letter ISO code
  CurrencyDTO findByIsoCode(String isoCode) throws SQLException;

  void insertBatch(List<CurrencyDTO> currencies) throws SQLException;

  /**
   * Takes the currency fields as separate arrays instead of CurrencyDTO objects.
   */
  void insertBatch(String[] isoCodes, LocalDate[] startDates, LocalDate[] endDates) throws SQLException;

}
