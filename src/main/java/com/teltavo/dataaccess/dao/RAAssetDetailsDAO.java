package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAAssetDetailsDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Not an IBaseDAO; rows are read by analysisId and written through save or saveBatch only, with no
 * delete here.
 */
public interface RAAssetDetailsDAO {

	/**
	 * @param analysisId
	 * @return List of RAAssetDetailsDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RAAssetDetailsDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RAAssetDetailsDTO save(RAAssetDetailsDTO dto) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RAAssetDetailsDTO> saveBatch(List<RAAssetDetailsDTO> dtos) throws SQLException;
}
