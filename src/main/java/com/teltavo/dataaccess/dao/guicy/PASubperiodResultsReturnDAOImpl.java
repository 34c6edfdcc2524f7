/*
 * Reads and inserts subperiod return rows through the mapped statements in the
 * pareportsubperiodresultsreturn namespace, fetching the client from the injected provider on
 * every call. save validates the report data id, period date and first classification node name
 * before inserting. saveBatch sends every element through save between startBatch and
 * executeBatch, so each row in a batch gets the same checks.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PASubperiodResultsReturnDAO;
import com.teltavo.dataaccess.dto.PASubperiodResultsReturnPeriodDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * A guicy implementation of the PASubperiodResultsReturnDAO
 *
 */
public class PASubperiodResultsReturnDAOImpl extends BaseDAO implements PASubperiodResultsReturnDAO {
	
	private static final Logger LOG = Logger.getLogger(PASubperiodResultsReturnDAOImpl.class);
	
	
	/**
	 * @param sqlMapClientProvider
	 */
	@Inject
	public PASubperiodResultsReturnDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}



	/**
	 * Finds all of the subperiod results data for the given report data id
	 */
	@Override
	public List<PASubperiodResultsReturnPeriodDTO> find(Integer reportId) throws SQLException {
		// Every row for the given report data id comes back as a list.
		return clientProvider.get().queryForList("pareportsubperiodresultsreturn.findById", reportId);
	}

	
	/** Saves the specified object */
	@Override
	public PASubperiodResultsReturnPeriodDTO save(PASubperiodResultsReturnPeriodDTO dto) throws SQLException {
		Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
		Preconditions.checkNotNull(dto.getPeriodDate(), "periodDate cannot be null");
		// The name is trimmed before the emptiness test, so "  " is rejected as well as null and
		// "". A failure here raises IllegalArgumentException, while the two checks above raise
		// NullPointerException.
		Preconditions.checkArgument(dto.getClassificationNode1Name()!=null && !dto.getClassificationNode1Name().trim().isEmpty(),
				"name of the first classification node cannot be null or empty");
		
		clientProvider.get().insert("pareportsubperiodresultsreturn.save", dto);
		// The argument object itself is returned, not a row read back from the table.
		return dto;
	}


	/** Saves a list of objects, preferably using a bulk operation. */
	@Override
	public List<PASubperiodResultsReturnPeriodDTO> saveBatch(List<PASubperiodResultsReturnPeriodDTO> dtos) throws SQLException {
		List<PASubperiodResultsReturnPeriodDTO> results = new ArrayList<PASubperiodResultsReturnPeriodDTO>();

		// A null or empty list skips both batch calls and returns an empty list. If any save
		// throws part-way, executeBatch is never reached and the exception propagates to the
		// caller.
		if(dtos != null && !dtos.isEmpty()) {
			//Start the batched calls			
			clientProvider.get().startBatch();
			
			LOG.debug("Starting a batch");
			for(PASubperiodResultsReturnPeriodDTO dto : dtos) {
				results.add( save(dto) );
			}
			
			LOG.debug("Executing a batch");
			//Save the dtos
			clientProvider.get().executeBatch();
			LOG.debug("Finished Executing a batch");
		}
		
		return results;
	}


}//eof class
