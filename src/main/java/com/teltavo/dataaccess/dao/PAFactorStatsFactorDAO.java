package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAFactorStatsFactorDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads by an Integer asset id return a list. save and saveBatch return DTOs instead of void and
 * throw SQLException.
 */
public interface PAFactorStatsFactorDAO {
	
	/**
	 * Retrieves an PA Factor Stats Factor for a given asset id
	 * 
	 * @param assetId
	 * @return PAFactorStatsFactorDTO list
	 * @throws SQLException
	 */
	List<PAFactorStatsFactorDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Factor Stats Factor
     *
     * @param factorStatsFactorDto
     * @throws SQLException
     */
    PAFactorStatsFactorDTO save(PAFactorStatsFactorDTO factorStatsFactorDto) throws SQLException;
    
    /**
     * Inserts list of an PA Factor Stats Factor
     *
     * @param factorStatsFactorDtoList
     * @throws SQLException
     */
    List<PAFactorStatsFactorDTO> saveBatch(List<PAFactorStatsFactorDTO> factorStatsFactorDtoList) throws SQLException;

    
}
