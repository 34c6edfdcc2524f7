package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.CurrencyDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * <p>Data access interface for currency data.</p>
 */

public interface CurrencyDAO extends IBaseDAO<CurrencyDTO, Integer> {
	
	/**
	 * Looks up a single currency by ISO code, while IBaseDAO lookups use the Integer id.
	 */
	public CurrencyDTO findByIsoCode(String isoCode) throws SQLException;
	
	/**<p>Inserts list of Currencies in batch, to a single table.</p>*/
	public void insertBatch(List<CurrencyDTO> currencies) throws SQLException;
	
	/**<p>Inserts list of Currencies in batch, to a single table.</p>*/
	public void insertBatch(String[] isoCodes, LocalDate[] startDates, LocalDate[] endDates) throws SQLException;
	
	/**
	 * Deletes by ISO code rather than by the Integer id, and returns nothing.
	 */
	public void deleteByIsoCode(String isoCode) throws SQLException;
}
