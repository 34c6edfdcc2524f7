package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAPortResultsDecompFactorDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Unlike the other PA DAOs, find here takes a result id, not an asset id. save and saveBatch
 * return DTOs rather than void.
 */
public interface PAPortResultsDecompFactorDAO {
	
	/**
	 * Retrieves an PA Port Results Decomp Factor list for a given result id
	 * 
	 * @param resultId
	 * @return PAPortResultsDecompFactorDTO list
	 * @throws SQLException
	 */
	List<PAPortResultsDecompFactorDTO> find(Integer resultId) throws SQLException;
	
	/**
	 * Inserts an PA Port Results Decomp Factor
     *
     * @param portResultsDecompFactorDto
     * @throws SQLException
     */
    PAPortResultsDecompFactorDTO save(PAPortResultsDecompFactorDTO portResultsDecompFactorDto) throws SQLException;
    
    /**
     * Inserts list of an PA Port Results Decomp Factor
     *
     * @param portResultsDecompFactorDtoList
     * @throws SQLException
     */
    List<PAPortResultsDecompFactorDTO> saveBatch(List<PAPortResultsDecompFactorDTO> portResultsDecompFactorDtoList) throws SQLException;

    
}
