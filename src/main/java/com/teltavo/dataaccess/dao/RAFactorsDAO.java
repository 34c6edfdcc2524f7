package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RAFactorsDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Unlike the other RA DAOs, find returns one DTO per analysisId, and there is no saveBatch; batch
 * methods here only read.
 */
public interface RAFactorsDAO {

	/**
	 * @param analysisId
	 * @return RAFactorsDTO object for the given analysisId.
	 *
	 * @throws SQLException
	 */
	public RAFactorsDTO find(Integer analysisId) throws SQLException;

	/**
	 * @param factorName
	 * @return List of RAFactorsDTO objects for the given factor name, empty list if factor name is not found.
	 *
	 * @throws SQLException
	 */
	public List<RAFactorsDTO> findByName(String factorName) throws SQLException;
	
	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RAFactorsDTO save(RAFactorsDTO dto) throws SQLException;
	
	/**
	 * Takes a Set, so each id is looked up once even if callers collect duplicates.
	 */
	public List<RAFactorsDTO> findByFactorIdsBatch(Set<Integer> factorIds) throws SQLException;
	
	/**
	 * Same as findByFactorIdsBatch but matched by name; duplicate names are collapsed by the Set.
	 */
	public List<RAFactorsDTO> findByFactorNamesBatch(Set<String> factorNames) throws SQLException;
	
	/**
	 * Keys are names and values are ids, so each name can carry only one id.
	 */
	public List<RAFactorsDTO> findByFactorsBatch(Map<String,Integer> factorIdAndNames) throws SQLException;
	
}
