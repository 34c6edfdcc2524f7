package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RARiskDecompositionDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Keyed by analysisId. find returns a list, and saves merge generated fields into the supplied
 * DTOs.
 */
public interface RARiskDecompositionDAO {

	/**
	 * @param analysisId
	 * @return List of RARiskDecompositionDTO objects for the given analysisId, empty list if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public List<RARiskDecompositionDTO> find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RARiskDecompositionDTO save(RARiskDecompositionDTO dto) throws SQLException;
	
	/**
	 * 
	 * @param dtos
	 * @return the exact same list that was passed in, with any db generated fields merged back into the original entities
	 * @throws SQLException
	 */
	public List<RARiskDecompositionDTO> saveBatch(List<RARiskDecompositionDTO> dtos) throws SQLException;

}
