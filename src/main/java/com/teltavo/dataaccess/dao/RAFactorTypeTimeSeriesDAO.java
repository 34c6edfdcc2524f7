package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAFactorTypeTimeSeriesDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Follows the RA DAO pattern: a list per analysisId from find, with generated fields merged back
 * into the DTOs passed to save and saveBatch.
 */
public interface RAFactorTypeTimeSeriesDAO {

	/**
	 * @param analysisId
	 * @return List of RAFactorTypeTimeSeriesDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RAFactorTypeTimeSeriesDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RAFactorTypeTimeSeriesDTO save(RAFactorTypeTimeSeriesDTO dto) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RAFactorTypeTimeSeriesDTO> saveBatch(List<RAFactorTypeTimeSeriesDTO> dtos) throws SQLException;
}
