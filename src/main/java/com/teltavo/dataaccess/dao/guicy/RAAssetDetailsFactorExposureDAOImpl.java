/*
 * Stores and reads factor-exposure rows for a report's asset details through the
 * "rareportassetdetailsfactorexposure" statements. find lists every row for a report id. save
 * requires the report data, asset details and factor ids before it inserts. saveBatch runs save
 * for each element between startBatch and executeBatch, so the inserts are sent as one batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAAssetDetailsFactorExposureDAO;
import com.teltavo.dataaccess.dto.RAAssetDetailsFactorExposureDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RAAssetDetailsFactorExposureDAOImpl extends BaseDAO implements RAAssetDetailsFactorExposureDAO {

	private static final Logger LOG =  Logger.getLogger(RAAssetDetailsFactorExposureDAOImpl.class);
	@Inject
	public RAAssetDetailsFactorExposureDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAAssetDetailsFactorExposureDTO> find(Integer reportId) throws SQLException {
		return clientProvider.get().queryForList("rareportassetdetailsfactorexposure.findById", reportId);
	}

	@Override
	public RAAssetDetailsFactorExposureDTO save(RAAssetDetailsFactorExposureDTO dto) throws SQLException {
		// The checks run in order, so the message names the first missing field. A DTO missing
		// both the asset id and the factor id fails with "assetId cannot be null".
		Preconditions.checkNotNull(dto.getReportDataId(),"reportDataId cannot be null");
		Preconditions.checkNotNull(dto.getAssetDetailsId(),"assetId cannot be null");
		Preconditions.checkNotNull(dto.getFactorId(),"factorId cannot be null");
		clientProvider.get().insert("rareportassetdetailsfactorexposure.save",dto);
		return dto;
	}

	@Override
	public List<RAAssetDetailsFactorExposureDTO> saveBatch(List<RAAssetDetailsFactorExposureDTO> dtos) throws SQLException {
		List<RAAssetDetailsFactorExposureDTO> results = new ArrayList<RAAssetDetailsFactorExposureDTO>();
		// Null or empty input returns an empty list and never touches the client.
		if(dtos == null || dtos.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
		for(RAAssetDetailsFactorExposureDTO dto : dtos){
			// Each saved DTO is the input instance itself, added in input order.
			results.add(this.save(dto));
		}
        LOG.debug("Executing a batch");
		// The queued inserts run here, after every element has passed its checks.
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}
}
