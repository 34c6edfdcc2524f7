package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PAGroupingResultsReturnDAO;
import com.teltavo.dataaccess.dto.PAGroupingResultsReturnDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Guicy implementation class for saving the data into pareportgroupingresultsreturn table. 
 * It contains the list of factor level1, level2 and level3 return and risk attribution data
 *
 */
public class PAGroupingResultsReturnDAOImpl extends BaseDAO implements PAGroupingResultsReturnDAO {

	private static final Logger LOG = Logger.getLogger(PAGroupingResultsReturnDAOImpl.class);
	
    /**
     * @param clientProvider
     */
    @Inject
    public PAGroupingResultsReturnDAOImpl(SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    /**
     * Finds all of the data for the given report data id
     */
    @Override
    public List<PAGroupingResultsReturnDTO> find(Integer reportId) throws SQLException {
        // Returns every row that the findById statement matches for this id, as a list.
        return clientProvider.get().queryForList("pareportgroupingresultsreturn.findById", reportId);
    }

    /**
     * Saves the PAGroupingResultsReturnDTO object.
     */
    @Override
    public PAGroupingResultsReturnDTO save(PAGroupingResultsReturnDTO dto) throws SQLException {
    	// reportDataId and level1 must be set before the insert. All other fields go to the
    	// statement as they are. A null dto fails on the first getter call.
    	Preconditions.checkNotNull(dto.getReportDataId(), "reportDataId cannot be null");
        Preconditions.checkNotNull(dto.getLevel1(), "level1 cannot be null");
        
        // The caller gets back the same dto instance it passed in.
        clientProvider.get().insert("pareportgroupingresultsreturn.save", dto);
        return dto;
    }
    
    /**
     * Saves a list of PAGroupingResultsReturnDTO objects.
     */
    @Override
    public List<PAGroupingResultsReturnDTO> saveBatch(List<PAGroupingResultsReturnDTO> dtos) throws SQLException {
    	List<PAGroupingResultsReturnDTO> results = new ArrayList<PAGroupingResultsReturnDTO>();

		// Null or empty input returns an empty list and never starts a batch.
		if(dtos != null && !dtos.isEmpty()) {
			//Start the batched calls			
			clientProvider.get().startBatch();
			
			LOG.debug("Starting a batch");
			for(PAGroupingResultsReturnDTO dto : dtos) {
				// Each save queues its insert in the open batch. A failed check throws out of the
				// loop before executeBatch runs.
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
