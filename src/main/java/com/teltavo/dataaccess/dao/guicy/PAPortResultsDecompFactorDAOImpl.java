package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAPortResultsDecompFactorDAO;
import com.teltavo.dataaccess.dto.PAPortResultsDecompFactorDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Guicy implementation class for saving the data into pareportportresultsdecompfactor table.
 * This table contains the list of factor level1, level2, level3 decomposition data percentages
 *
 */
public class PAPortResultsDecompFactorDAOImpl extends BaseDAO implements PAPortResultsDecompFactorDAO {

	private static final Logger LOG = Logger.getLogger(PAPortResultsDecompFactorDAOImpl.class);
	
    /**
     * @param clientProvider
     */
    @Inject
    public PAPortResultsDecompFactorDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    /**
     * Finds all of the data for the given report data id
     */
    @Override
    public List<PAPortResultsDecompFactorDTO> find(Integer reportId) throws SQLException {
        // Returns every row that the findById statement matches for this id, as a list.
        return clientProvider.get().queryForList("pareportportresultsdecompfactor.findById", reportId);
    }

    /**
     * Saves the PAPortResultsDecompFactorDTO object.
     */
    @Override
    public PAPortResultsDecompFactorDTO save(PAPortResultsDecompFactorDTO dto) throws SQLException {
    	// Only reportDataId is checked; the level fields may be null when they reach the insert. A
    	// null dto fails here on the getter call.
    	Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");        
        // The caller gets back the same dto instance it passed in.
        clientProvider.get().insert("pareportportresultsdecompfactor.save", dto);
        return dto;
    }
    
    /**
     * Saves a list of PAPortResultsDecompFactorDTO objects.
     */
    @Override
    public List<PAPortResultsDecompFactorDTO> saveBatch(List<PAPortResultsDecompFactorDTO> dtos) throws SQLException {
    	List<PAPortResultsDecompFactorDTO> results = new ArrayList<PAPortResultsDecompFactorDTO>();

		// Null or empty input returns an empty list and never starts a batch.
		if(dtos != null && !dtos.isEmpty()) {
			//Start the batched calls			
			clientProvider.get().startBatch();
			
			LOG.debug("Starting a batch");
			for(PAPortResultsDecompFactorDTO dto : dtos) {
				// Each save queues its insert in the open batch. A failed check throws out of the
				// loop, so executeBatch is skipped.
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
