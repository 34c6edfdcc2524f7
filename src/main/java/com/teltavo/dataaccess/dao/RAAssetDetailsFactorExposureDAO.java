package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAAssetDetailsFactorExposureDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Same contract as the other RA detail DAOs: find by analysisId returns a list, and saves merge
 * generated fields back into the inputs.
 */
public interface RAAssetDetailsFactorExposureDAO {

	/**
	 * @param analysisId
	 * @return List of RAAssetDetailsFactorExposureDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RAAssetDetailsFactorExposureDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RAAssetDetailsFactorExposureDTO save(RAAssetDetailsFactorExposureDTO dto) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RAAssetDetailsFactorExposureDTO> saveBatch(List<RAAssetDetailsFactorExposureDTO> dtos) throws SQLException;
}
