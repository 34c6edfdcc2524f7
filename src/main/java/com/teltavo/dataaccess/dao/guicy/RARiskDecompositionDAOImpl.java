/*
 * Stores and reads risk-decomposition rows for a report through the "rariskfecomposition"
 * statements. find lists the rows for a report id, and save inserts a row once its reportDataId is
 * set. saveBatch calls save for each element between startBatch and executeBatch so the inserts
 * run as one batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RARiskDecompositionDAO;
import com.teltavo.dataaccess.dto.RARiskDecompositionDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class RARiskDecompositionDAOImpl extends BaseDAO implements RARiskDecompositionDAO {

	private static final Logger LOG =  Logger.getLogger(RARiskDecompositionDAOImpl.class);

	@Inject
	public RARiskDecompositionDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RARiskDecompositionDTO> find(Integer reportId) throws SQLException {
		return clientProvider.get().queryForList("rariskfecomposition.findById", reportId);
	}

	@Override
	public RARiskDecompositionDTO save(RARiskDecompositionDTO dto) throws SQLException {
		// Throws NullPointerException with this message, and does not insert, when reportDataId is
		// null.
		Preconditions.checkNotNull(dto.getReportDataId(),"reportDataId cannot be null");
		clientProvider.get().insert("rariskfecomposition.saveRiskDecomposition",dto);
		return dto;
	}
	
	@Override
	public List<RARiskDecompositionDTO> saveBatch(List<RARiskDecompositionDTO> dtos) throws SQLException{
		List<RARiskDecompositionDTO> results = new ArrayList<RARiskDecompositionDTO>();
		// Null or empty input returns an empty list and starts no batch.
		if(dtos == null || dtos.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
		for(RARiskDecompositionDTO dto : dtos){
			// The returned list contains the input DTOs in the order they were given.
			results.add(this.save(dto));
		}
        LOG.debug("Executing a batch");
		// Runs the inserts queued by the loop.
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}

}
