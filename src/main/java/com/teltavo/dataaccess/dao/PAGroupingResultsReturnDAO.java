package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAGroupingResultsReturnDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads by an Integer asset id return a list. save returns one DTO and saveBatch returns a list,
 * and both throw SQLException.
 */
public interface PAGroupingResultsReturnDAO {
	
	/**
	 * Retrieves an PA Grouping Results Return for a given asset id
	 * 
	 * @param assetId
	 * @return PAGroupingResultsReturnDTO list
	 * @throws SQLException
	 */
	List<PAGroupingResultsReturnDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Grouping Results Return
     *
     * @param grpResultsReturnDto
     * @throws SQLException
     */
	PAGroupingResultsReturnDTO save(PAGroupingResultsReturnDTO grpResultsReturnDto) throws SQLException;
    
    /**
     * Inserts list of an PA Grouping Results Return
     *
     * @param grpResultsReturnDtoList
     * @throws SQLException
     */
    List<PAGroupingResultsReturnDTO> saveBatch(List<PAGroupingResultsReturnDTO> grpResultsReturnDtoList) throws SQLException;

    
}
