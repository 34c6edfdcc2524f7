package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAPortfolioResultsDAO;
import com.teltavo.dataaccess.dto.PAPortfolioResultsDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A guicy implementation of the PAPortfolioResultsDAO
 *
 */
public class PAPortfolioResultsDAOImpl extends BaseDAO implements PAPortfolioResultsDAO {
	
	private static final Logger LOG = Logger.getLogger(PAPortfolioResultsDAOImpl.class);
	
	
	/**
	 * @param sqlMapClientProvider
	 */
	@Inject
	public PAPortfolioResultsDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	

	/**
	 * Finds all of the portfolio results data for the given report data id.  It will only return one.
	 */
	@Override
	public PAPortfolioResultsDTO find(Integer reportId) throws SQLException {
		// This is a single-object lookup, unlike the list-returning finds of the other report
		// DAOs. The result is cast straight to the dto type.
		return (PAPortfolioResultsDTO) clientProvider.get().queryForObject("pareportportfolioresults.findById", reportId);
	}


	/** Saves the specified object */
	@Override
	public PAPortfolioResultsDTO save(PAPortfolioResultsDTO dto) throws SQLException {
		// reportDataId is the only required field. A null dto fails on this getter call.
		Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
		
		// The caller gets back the same dto instance it passed in.
		clientProvider.get().insert("pareportportfolioresults.save", dto);
		return dto;
	}
	
	
	/** Saves a list of objects, preferably using a bulk operation. */
	@Override
	public List<PAPortfolioResultsDTO> saveBatch(List<PAPortfolioResultsDTO> dtos) throws SQLException {
		List<PAPortfolioResultsDTO> results = new ArrayList<PAPortfolioResultsDTO>();

		// Null or empty input returns an empty list and never starts a batch.
		if(dtos != null && !dtos.isEmpty()) {
			//Start the batched calls			
			clientProvider.get().startBatch();
			
			LOG.debug("Starting a batch");
			for(PAPortfolioResultsDTO dto : dtos) {
				// Each save queues its insert in the open batch. A failed check throws out of the
				// loop before executeBatch.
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
}
