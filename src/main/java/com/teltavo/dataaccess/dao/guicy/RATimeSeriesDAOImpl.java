/*
 * Reads and writes report time-series period rows through named mapped statements on the client
 * got from the injected provider. Lookups and saves are single calls. The two batch methods wrap
 * repeated findByPeriodId or save calls between the client's startBatch and executeBatch, so those
 * per-item calls must run after the start and before the execute.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RATimeSeriesDAO;
import com.teltavo.dataaccess.dto.RATimeSeriesPeriodDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class RATimeSeriesDAOImpl extends BaseDAO implements RATimeSeriesDAO {
	/**
	 * Used only for debug markers around starting and executing a batch.
	 */
	private static final Logger LOG = Logger.getLogger(RATimeSeriesDAOImpl.class);

	@Inject
	public RATimeSeriesDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public List<RATimeSeriesPeriodDTO> find(Integer reportAttributionID)
			throws SQLException {
		// Lists the period rows for one report attribution id; the cast relies on the mapped
		// result type being RATimeSeriesPeriodDTO.
		return (List<RATimeSeriesPeriodDTO>) clientProvider.get().queryForList("rareporttimeseries.findById",reportAttributionID);
	}
	
	@Override
	public RATimeSeriesPeriodDTO findByPeriodId(Integer periodId)
			throws SQLException {
		return (RATimeSeriesPeriodDTO)clientProvider.get().queryForObject("rareporttimeseries.findByPeriodId",periodId);
	}

	@Override
	public RATimeSeriesPeriodDTO save(RATimeSeriesPeriodDTO rareportinfo) throws SQLException {
		clientProvider.get().insert("rareporttimeseries.saveReportTimeSeries",rareportinfo);
		// Returns the same DTO it was given, so any values the insert mapping writes back onto it
		// reach the caller.
		return rareportinfo;
	}
	
	public List<RATimeSeriesPeriodDTO> findByPeriodIdsBatch(Set<Integer> periodIds) throws SQLException {
		List<RATimeSeriesPeriodDTO> returnvalue = new ArrayList<RATimeSeriesPeriodDTO>();
		// Null or empty input returns a fresh empty list without starting a batch.
		if(periodIds==null || periodIds.isEmpty())return returnvalue;
		clientProvider.get().startBatch();
		LOG.debug("Starting a batch");
		int periodId=0;
		for(Iterator<Integer> periodIdIter = periodIds.iterator();periodIdIter.hasNext();){
			// The value is unboxed into an int, so a null element in the set throws
			// NullPointerException; results are added in the set's iteration order.
			periodId=periodIdIter.next();
			returnvalue.add(findByPeriodId(periodId));
		}
		LOG.debug("Executing a batch");
		clientProvider.get().executeBatch();
		LOG.debug("Finished Executing a batch");
		return returnvalue;
	}
	
	@Override
	public List<RATimeSeriesPeriodDTO> saveBatch(List<RATimeSeriesPeriodDTO> rareportinfo) throws SQLException {
		List<RATimeSeriesPeriodDTO> returnvalue = new ArrayList<RATimeSeriesPeriodDTO>();
		if(rareportinfo==null || rareportinfo.isEmpty())return returnvalue;
		clientProvider.get().startBatch();
		LOG.debug("Starting a batch");
		for (RATimeSeriesPeriodDTO ratsPeriodDTO:rareportinfo){
			// Each save returns its argument, so the result list holds the input objects in input
			// order; for example, three DTOs in gives the same three back.
			returnvalue.add(save(ratsPeriodDTO));
		}
		LOG.debug("Executing a batch");
		clientProvider.get().executeBatch();
		LOG.debug("Finished Executing a batch");
		return returnvalue;
	}
	
}
