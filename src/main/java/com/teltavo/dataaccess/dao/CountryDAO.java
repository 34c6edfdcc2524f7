/*
 * Data access for CountryDTO records keyed by Integer, adding lookups by description and by two-
 * or three-character ISO code, plus batch save-or-update and batch delete by two-character code.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CountryDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface CountryDAO extends IBaseDAO<CountryDTO, Integer> {

  //Get a country by description
  CountryDTO findByDescription(String description) throws SQLException;

  // find by 2 char iso code 
  CountryDTO findByIsoCountryCode2(String iso2) throws SQLException;

  /**
   * Three-character counterpart of findByIsoCountryCode2.
   */
  CountryDTO findByIsoCountryCode3(String iso3) throws SQLException;

  void saveOrUpdateBatch(List<CountryDTO> batch) throws SQLException;

  void deleteByIsoCode2sInBatch(Set<String> isoCode2Set) throws SQLException;

}
