package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAGroupingResultsFactorDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Lookups take an Integer asset id and return a list. Both writes return DTOs rather than void and
 * throw the checked SQLException.
 */
public interface PAGroupingResultsFactorDAO {
	
	/**
	 * Retrieves an PA Grouping Results Factor for a given asset id
	 * 
	 * @param assetId
	 * @return PAGroupingResultsFactorDTO list
	 * @throws SQLException
	 */
	List<PAGroupingResultsFactorDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Grouping Results Factor
     *
     * @param groupingResultsFactorDto
     * @throws SQLException
     */
    PAGroupingResultsFactorDTO save(PAGroupingResultsFactorDTO groupingResultsFactorDto) throws SQLException;
    
    /**
     * Inserts list of an PA Grouping Results Factor
     *
     * @param groupingResultsFactorDtoList
     * @throws SQLException
     */
    List<PAGroupingResultsFactorDTO> saveBatch(List<PAGroupingResultsFactorDTO> groupingResultsFactorDtoList) throws SQLException;

    
}
