/*
 * Declares country access keyed by Integer, with single-result lookups by description and by two-
 * or three-letter ISO code, a set-filtered query, and batch save-or-update and delete.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CountryDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

public interface CountryDAO extends IBaseDAO<CountryDTO, Integer> {
	
	public List<CountryDTO> findFilteredByIsoCode3(Set<String> isoCode3s) throws SQLException;
	
	public CountryDTO findByDescription(String description) throws SQLException;
	
	public CountryDTO findByIsoCountryCode2(String isoCode2) throws SQLException;
	
	public CountryDTO findByIsoCountryCode3(String isoCode3) throws SQLException;
	
	public void saveOrUpdateBatch(List<CountryDTO> countries) throws SQLException;
	
	/**
	 * Deletion takes a set of ISO-2 codes, while the filtered query at the top takes ISO-3 codes.
	 */
	public void deleteByIsoCode2sInBatch(Set<String> isoCode2s) throws SQLException;
}
