/*
 * Declares database access for subperiod return records: a lookup by integer id returns a list of
 * period DTOs rather than one record, alongside single and batch saves, and every operation may
 * throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PASubperiodResultsReturnPeriodDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 *         DAO layer for PASubperiodResultsReturn
 *
 */
public interface PASubperiodResultsReturnDAO {
	
	public List<PASubperiodResultsReturnPeriodDTO> find(Integer parId) throws SQLException;
	
	public PASubperiodResultsReturnPeriodDTO save(PASubperiodResultsReturnPeriodDTO paSubperiodResultsFactor) throws SQLException;
	
	public List<PASubperiodResultsReturnPeriodDTO> saveBatch(List<PASubperiodResultsReturnPeriodDTO> paSubperiodResultsFactor) throws SQLException;

}
