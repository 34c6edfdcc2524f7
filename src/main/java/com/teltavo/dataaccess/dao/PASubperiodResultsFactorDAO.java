/*
 * Declares database access for subperiod factor records: a lookup by integer id returns a list of
 * period DTOs rather than one record, alongside single and batch saves, and every operation may
 * throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PASubperiodResultsFactorPeriodDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 *         DAO layer for PASubperiodResultsFactor
 *
 */
public interface PASubperiodResultsFactorDAO {
	
	public List<PASubperiodResultsFactorPeriodDTO> find(Integer parId) throws SQLException;
	
	public PASubperiodResultsFactorPeriodDTO save(PASubperiodResultsFactorPeriodDTO paSubperiodResultsFactor) throws SQLException;
	
	public List<PASubperiodResultsFactorPeriodDTO> saveBatch(List<PASubperiodResultsFactorPeriodDTO> paSubperiodResultsFactor) throws SQLException;

}
