/*
 * Stores and reads factor time-series periods for a report through the "rareportfactortimeseries"
 * statements. find returns all periods for a report id. save requires the period, report data and
 * factor ids before it inserts. saveBatch wraps a save for each element in startBatch and
 * executeBatch so the inserts run together.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAFactorTimeSeriesDAO;
import com.teltavo.dataaccess.dto.RAFactorTimeSeriesPeriodDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RAFactorTimeSeriesDAOImpl extends BaseDAO implements RAFactorTimeSeriesDAO {

	private static final Logger LOG =  Logger.getLogger(RAFactorTimeSeriesDAOImpl.class);

	@Inject
	public RAFactorTimeSeriesDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAFactorTimeSeriesPeriodDTO> find(Integer reportId) throws SQLException {
		return clientProvider.get().queryForList("rareportfactortimeseries.findById", reportId);
	}

	@Override
	public RAFactorTimeSeriesPeriodDTO save(RAFactorTimeSeriesPeriodDTO dto) throws SQLException {
		// The checks run in the order period, report data, factor. If a DTO lacks both periodId
		// and factorId, the failure reports "periodId cannot be null".
		Preconditions.checkNotNull(dto.getPeriodId(),"periodId cannot be null");
		Preconditions.checkNotNull(dto.getReportDataId(),"reportDataId cannot be null");
		Preconditions.checkNotNull(dto.getFactorId(),"factorId cannot be null");
		clientProvider.get().insert("rareportfactortimeseries.saveReportFactorTimeSeries",dto);
		return dto;
	}

	@Override
	public List<RAFactorTimeSeriesPeriodDTO> saveBatch(List<RAFactorTimeSeriesPeriodDTO> dtos) throws SQLException {
		List<RAFactorTimeSeriesPeriodDTO> results = new ArrayList<RAFactorTimeSeriesPeriodDTO>();
		// Null or empty input gives an empty list without starting a batch.
		if(dtos == null || dtos.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
		for(RAFactorTimeSeriesPeriodDTO dto : dtos){
			// The list returned holds the input objects in their original order.
			results.add(this.save(dto));
		}
        LOG.debug("Executing a batch");
		// Sends the inserts queued during the loop.
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}

}
