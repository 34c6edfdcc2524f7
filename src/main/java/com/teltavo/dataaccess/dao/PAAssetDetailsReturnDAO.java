package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAAssetDetailsReturnDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads by an Integer asset id return a list. Both writes return DTOs rather than void and throw
 * the checked SQLException.
 */
public interface PAAssetDetailsReturnDAO {
	
	/**
	 * Retrieves an PA Asset Details Return for a given asset id
	 * 
	 * @param assetId
	 * @return PAAssetDetailsReturnDTO list
	 * @throws SQLException
	 */
	List<PAAssetDetailsReturnDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Asset Details Return
     *
     * @param assetDetailsReturnDto
     * @throws SQLException
     */
    PAAssetDetailsReturnDTO save(PAAssetDetailsReturnDTO assetDetailsReturnDto) throws SQLException;
    
    /**
     * Inserts list of an PA Asset Details Return
     *
     * @param assetDetailsReturnDtoList
     * @throws SQLException
     */
    List<PAAssetDetailsReturnDTO> saveBatch(List<PAAssetDetailsReturnDTO> assetDetailsReturnDtoList) throws SQLException;

    
}
