package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PASubperiodResultsFactorDAO;
import com.teltavo.dataaccess.dto.PASubperiodResultsFactorPeriodDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A guicy implementation of the PASubperiodResultsFactorDAO
 *
 */
public class PASubperiodResultsFactorDAOImpl extends BaseDAO implements PASubperiodResultsFactorDAO{

	private static final Logger LOG = Logger.getLogger(PASubperiodResultsFactorDAOImpl.class);
	
	
	/**
	 * @param sqlMapClientProvider
	 */
	@Inject
	public PASubperiodResultsFactorDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}
	
	
	/**
	 * Finds all of the subperiod results data for the given report data id
	 */
	@Override
	public List<PASubperiodResultsFactorPeriodDTO> find(Integer reportId) throws SQLException {
		// Returns every row that the findById statement matches for this id, as a list.
		return clientProvider.get().queryForList("pareportsubperiodresultsfactor.findById", reportId);
	}


	/** Saves the specified object */
	@Override
	public PASubperiodResultsFactorPeriodDTO save(PASubperiodResultsFactorPeriodDTO dto) throws SQLException {
		// reportDataId and periodDate must both be set, since each subperiod row belongs to one
		// period date. A null dto fails on the first getter call.
		Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
		Preconditions.checkNotNull(dto.getPeriodDate(), "periodDate cannot be null");
		
		// The caller gets back the same dto instance it passed in.
		clientProvider.get().insert("pareportsubperiodresultsfactor.save", dto);
		return dto;
	}


	/** Saves a list of objects, preferably using a bulk operation. */
	@Override
	public List<PASubperiodResultsFactorPeriodDTO> saveBatch(List<PASubperiodResultsFactorPeriodDTO> dtos) throws SQLException {
		List<PASubperiodResultsFactorPeriodDTO> results = new ArrayList<PASubperiodResultsFactorPeriodDTO>();

		// Null or empty input returns an empty list and never starts a batch.
		if(dtos != null && !dtos.isEmpty()) {
			//Start the batched calls			
			clientProvider.get().startBatch();
			
			LOG.debug("Starting a batch");
			for(PASubperiodResultsFactorPeriodDTO dto : dtos) {
				// Each save queues its insert in the open batch. A failed check throws out of the
				// loop, so executeBatch is not reached.
				results.add( save(dto) );
			}
			
			LOG.debug("Executing a batch");
			//Save the dtos
			clientProvider.get().executeBatch();
			LOG.debug("Finished Executing a batch");
		}
		
		// Holds the input objects in input order.
		return results;
	}
	
}//eof class
