/*
 * Manages report factors identified by name and factor type through the "rareportfactors"
 * statements. The same name can exist under several factor types, so findByName returns a list.
 * save inserts only when no row with that name already has the DTO's factor type.
 * findByFactorsBatch turns each name-to-type entry into a DTO, saves the ones not yet present, and
 * collects every row found for each name. Both batch methods wrap their work in startBatch and
 * executeBatch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.RAFactorsDAO;
import com.teltavo.dataaccess.dto.RAFactorsDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class RAFactorsDAOImpl extends BaseDAO implements RAFactorsDAO {

	private static final Logger LOG =  Logger.getLogger(RAFactorsDAOImpl.class);

	@Inject
	public RAFactorsDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public RAFactorsDTO find(Integer id) throws SQLException {
		return (RAFactorsDTO) clientProvider.get().queryForObject("rareportfactors.findById", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<RAFactorsDTO> findByName(String name) throws SQLException {
		return clientProvider.get().queryForList("rareportfactors.findByName", name);
	}

	@Override
	public RAFactorsDTO save(RAFactorsDTO dto) throws SQLException {
		Preconditions.checkNotNull(dto.getFactorTypeId(),"FactorTypeId cannot be null");
		Preconditions.checkNotNull(dto.getName(),"Name cannot be null");

		// All rows with this name are read so the duplicate check can compare factor types.
		List<RAFactorsDTO> dtos = this.findByName(dto.getName());

		Set<Integer> associatedFactorTypeIds = Sets.newHashSet();
		for (RAFactorsDTO d : dtos) {
			associatedFactorTypeIds.add(d.getFactorTypeId());
		}

		// If "Beta" already exists under types 1 and 3, saving ("Beta", 3) inserts nothing, while
		// saving ("Beta", 2) inserts a row.
		if (!associatedFactorTypeIds.contains(dto.getFactorTypeId())) {
			clientProvider.get().insert("rareportfactors.saveReportFactors",dto);
		}
		// Returns the argument whether or not a row was inserted.
		return dto;
	}

	@Override
	public List<RAFactorsDTO> findByFactorIdsBatch(Set<Integer> factorIds)throws SQLException {
		List<RAFactorsDTO> results = new ArrayList<RAFactorsDTO>();
		// Null or empty input returns an empty list before any batch is started.
		if(factorIds == null || factorIds.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
        // Each id is unboxed to int, so a null element in the set throws NullPointerException.
        for(int id: factorIds){
    		// Each find result is added as it is, giving one entry per id in the set's iteration
    		// order.
    		results.add(this.find(id));
        }
        LOG.debug("Executing a batch");
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}

	@Override
	public List<RAFactorsDTO> findByFactorNamesBatch(Set<String> factorNames)throws SQLException {
		return new ArrayList<RAFactorsDTO>();
	}
	
	@Override
	public List<RAFactorsDTO> findByFactorsBatch(Map<String, Integer>  factorsMap)throws SQLException {
		List<RAFactorsDTO> results = new ArrayList<RAFactorsDTO>();
		if(factorsMap == null || factorsMap.isEmpty()){
			return results;
		}
		
		clientProvider.get().startBatch();
		
        LOG.debug("Starting a batch");
        // Each map key is a factor name and each value is the factor type id to use for it.
        for(Map.Entry<String, Integer> factor: factorsMap.entrySet()){
        	List<RAFactorsDTO> dtos = this.findByName(factor.getKey());
        	
        	RAFactorsDTO dto = new RAFactorsDTO();
        	dto.setName(factor.getKey());
        	dto.setFactorTypeId(factor.getValue());
        	
        	// The membership test depends on RAFactorsDTO equality between the built DTO and the
        	// rows read for the name.
        	if (dtos == null || !dtos.contains(dto)) {
        		// save repeats the name lookup and its own type check before it inserts.
        		dto = save(dto);
        		dtos.add(dto);
    		}
    		// All rows for the name are added, including rows under other types. For the entry
    		// ("Beta", 2), where "Beta" exists only under type 1, both the existing row and the
    		// new one are added.
    		results.addAll(dtos);
        	
        }
        LOG.debug("Executing a batch");
		clientProvider.get().executeBatch();
        LOG.debug("Finished Executing a batch");

		return results;
	}
	
}
