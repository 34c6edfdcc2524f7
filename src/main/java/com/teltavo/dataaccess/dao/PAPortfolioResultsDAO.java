/*
 * Declares database access for portfolio result records: a lookup by integer id that returns one
 * DTO, plus single and list saves that return DTOs, each able to throw SQLException.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAPortfolioResultsDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * 
 *         DAO layer for PAPortfolioResults
 *
 */
public interface PAPortfolioResultsDAO {
	
	public PAPortfolioResultsDTO find(Integer parId) throws SQLException;
	
	public PAPortfolioResultsDTO save(PAPortfolioResultsDTO paPortfolioResults) throws SQLException;
	
	public List<PAPortfolioResultsDTO> saveBatch(List<PAPortfolioResultsDTO> paPortfolioResults) throws SQLException;

}
