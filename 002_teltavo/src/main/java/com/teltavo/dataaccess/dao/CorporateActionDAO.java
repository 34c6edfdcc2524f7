/*
 * Declares corporate action access on top of IBaseDAO, with lookups by one date, by a symbol and
 * date window, and by a set of symbols and window, plus a list-based batch save.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CorporateActionDTO;
import com.teltavo.dataaccess.key.CorporateActionKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public interface CorporateActionDAO extends IBaseDAO<CorporateActionDTO, CorporateActionKey> {

	public List<CorporateActionDTO> findAllByDate(LocalDate effectiveDate) throws SQLException;

	public List<CorporateActionDTO> findAllDynamic(String primarySymbol, LocalDate startDate, LocalDate endDate) throws SQLException;
	
	/**
	 * The includeBoundaries flag lets the caller choose whether the start and end dates themselves
	 * count as inside the range.
	 */
	public List<CorporateActionDTO> findAllByAssetsAndDateRange(Set<String> assetSymbols, LocalDate startDate, LocalDate endDate, boolean includeBoundaries) throws SQLException;
	
	public void saveBatch(List<CorporateActionDTO> corporateActions) throws SQLException;
}
