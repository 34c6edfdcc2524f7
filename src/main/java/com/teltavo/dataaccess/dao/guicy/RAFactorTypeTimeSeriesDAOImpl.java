/*
 * Stores and reads factor-type time-series rows for a report through the
 * "rareportfactortypetimeseries" statements. save requires the period, report data and factor-type
 * ids before it inserts. find lists the rows for a report id. saveBatch queues a save for each
 * element between startBatch and executeBatch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAFactorTypeTimeSeriesDAO;
import com.teltavo.dataaccess.dto.RAFactorTypeTimeSeriesDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RAFactorTypeTimeSeriesDAOImpl extends BaseDAO implements RAFactorTypeTimeSeriesDAO {

	private static final Logger LOG =  Logger.getLogger(RAFactorTypeTimeSeriesDAOImpl.class);

	@Inject
	public RAFactorTypeTimeSeriesDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public RAFactorTypeTimeSeriesDTO save(RAFactorTypeTimeSeriesDTO model) throws SQLException {
		// The checks run in this order, so a DTO missing both periodId and factorTypeId fails on
		// periodId first, and nothing is inserted.
		Preconditions.checkNotNull(model.getPeriodId(),"periodId cannot be null");
		Preconditions.checkNotNull(model.getReportDataId(),"reportDataId cannot be null");
		Preconditions.checkNotNull(model.getFactorTypeId(),"factorTypeId cannot be null");
		clientProvider.get().insert("rareportfactortypetimeseries.save",model);
		return model;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAFactorTypeTimeSeriesDTO> find(Integer reportId) throws SQLException {
		return clientProvider.get().queryForList("rareportfactortypetimeseries.find", reportId);
	}

	@Override
	public List<RAFactorTypeTimeSeriesDTO> saveBatch(List<RAFactorTypeTimeSeriesDTO> dtos) throws SQLException {
		List<RAFactorTypeTimeSeriesDTO> results = new ArrayList<RAFactorTypeTimeSeriesDTO>();
		// Null or empty input returns an empty list without opening a batch.
		if(dtos == null || dtos.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
		for(RAFactorTypeTimeSeriesDTO dto : dtos){
			// Results are the input DTOs themselves, in input order.
			results.add(this.save(dto));
		}
        LOG.debug("Executing a batch");
		// The inserts queued by the loop run here.
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}
}
