package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RATimeSeriesPeriodDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Rows are periods under an analysisId. They are read per analysis, per single period, or per set
 * of periods.
 */
public interface RATimeSeriesDAO {

	/**
	 * @param analysisId
	 * @return List of RATimeSeriesPeriodDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RATimeSeriesPeriodDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param periodId
	 * @return RATimeSeriesPeriodDTO object for the given periodId, null if periodId is not found.
	 * 
	 * @throws SQLException
	 */
	public RATimeSeriesPeriodDTO findByPeriodId(Integer periodId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RATimeSeriesPeriodDTO save(RATimeSeriesPeriodDTO dto) throws SQLException;
	
	/**
	 * Batch form of findByPeriodId; the Set collapses repeated ids before lookup.
	 */
	public List<RATimeSeriesPeriodDTO> findByPeriodIdsBatch(Set<Integer> periodIds) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RATimeSeriesPeriodDTO> saveBatch(List<RATimeSeriesPeriodDTO> dtos) throws SQLException;
	
}
