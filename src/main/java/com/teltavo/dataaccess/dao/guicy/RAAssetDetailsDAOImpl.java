/*
 * Stores and reads asset-detail rows for a report through the "rareportassetdetails" statements.
 * find returns every row for a report id, and save inserts one row after checking that its
 * reportDataId is set. saveBatch calls save for each element between startBatch and executeBatch
 * on the client, so the inserts are grouped into one batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAAssetDetailsDAO;
import com.teltavo.dataaccess.dto.RAAssetDetailsDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RAAssetDetailsDAOImpl extends BaseDAO implements RAAssetDetailsDAO {

	private static final Logger LOG =  Logger.getLogger(RAAssetDetailsDAOImpl.class);

	@Inject
	public RAAssetDetailsDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAAssetDetailsDTO> find(Integer reportId) throws SQLException {
		return clientProvider.get().queryForList("rareportassetdetails.findById", reportId);
	}

	@Override
	public RAAssetDetailsDTO save(RAAssetDetailsDTO dto) throws SQLException {
		// Guava's checkNotNull throws NullPointerException with this message before any insert is
		// made.
		Preconditions.checkNotNull(dto.getReportDataId(),"reportDataId cannot be null");
		clientProvider.get().insert("rareportassetdetails.saveAssetDetails",dto);
		return dto;
	}

	@Override
	public List<RAAssetDetailsDTO> saveBatch(List<RAAssetDetailsDTO> dtos) throws SQLException {
		List<RAAssetDetailsDTO> results = new ArrayList<RAAssetDetailsDTO>();
		// Null or empty input returns an empty list without starting a batch.
		if(dtos == null || dtos.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
		for(RAAssetDetailsDTO dto : dtos){
			// The results hold the same DTO instances as the input, in the same order.
			results.add(this.save(dto));
		}
        LOG.debug("Executing a batch");
		// Runs the inserts that were queued by the save calls above.
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}

}
