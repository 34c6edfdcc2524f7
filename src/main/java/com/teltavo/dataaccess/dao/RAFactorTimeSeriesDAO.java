package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAFactorTimeSeriesPeriodDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Rows are per period and per analysisId. find gives all periods, and saves write generated fields
 * back into the supplied DTOs.
 */
public interface RAFactorTimeSeriesDAO {

	/**
	 * @param analysisId
	 * @return List of RAFactorTimeSeriesPeriodDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RAFactorTimeSeriesPeriodDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RAFactorTimeSeriesPeriodDTO save(RAFactorTimeSeriesPeriodDTO dto) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RAFactorTimeSeriesPeriodDTO> saveBatch(List<RAFactorTimeSeriesPeriodDTO> dtos) throws SQLException;

}
