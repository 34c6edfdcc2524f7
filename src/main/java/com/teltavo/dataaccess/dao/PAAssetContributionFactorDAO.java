package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.PAAssetContributionFactorDTO;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads by an Integer asset id return a list. save and saveBatch return DTOs instead of void, and
 * every call throws the checked SQLException.
 */
public interface PAAssetContributionFactorDAO {
	
	/**
	 * Retrieves an PA Asset Contribution Factor for a given asset id
	 * 
	 * @param assetId
	 * @return PAAssetContributionFactorDTO list
	 * @throws SQLException
	 */
	List<PAAssetContributionFactorDTO> find(Integer assetId) throws SQLException;
	
	/**
	 * Inserts an PA Asset Contribution Factor
     *
     * @param assetContributionFactorDto
     * @throws SQLException
     */
    PAAssetContributionFactorDTO save(PAAssetContributionFactorDTO assetContributionFactorDto) throws SQLException;
    
    /**
     * Inserts list of an PA Asset Contribution Factor
     *
     * @param assetContributionFactorDtoList
     * @throws SQLException
     */
    List<PAAssetContributionFactorDTO> saveBatch(List<PAAssetContributionFactorDTO> assetContributionFactorDtoList) throws SQLException;

}
