package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.RASummaryDTO;

import java.sql.SQLException;

/**
 * One summary per analysisId; find returns null rather than an empty result, and there is no batch
 * save.
 */
public interface RASummaryDAO {

	/**
	 * @param analysisId
	 * @return RASummaryDTO object for the given analysisId, null if analysisId is not found.
	 *
	 * @throws SQLException
	 */
	public RASummaryDTO find(Integer analysisId) throws SQLException;

	/**
	 * @param dto
	 * @return returns the same DTO that was used as input, any db generated fields are merged back into the supplied entity's fields
	 * 
	 * @throws SQLException
	 */
	public RASummaryDTO save(RASummaryDTO dto) throws SQLException;
}
