package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ObjectiveTermDataDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ObjectiveTermDataDTO;
import com.teltavo.dataaccess.key.ObjectiveTermKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * @see ObjectiveTermDataDAO
 * @see ObjectiveTermDataDTO
 */
public class ObjectiveTermDataDAOImpl extends BaseDAO implements ObjectiveTermDataDAO {
	
	@Inject
	public ObjectiveTermDataDAOImpl( SqlMapClient client) {
		super( client);
	}
	
	@Override
	@Save( onUniqueException=Save.Action.RETRY)
	public List<ObjectiveTermDataDTO> save( List<ObjectiveTermDataDTO> dtos) throws SQLException {
		// An empty list returns at once, before any key is derived, so nothing is deleted and
		// validateAllDTOsHaveSameKey never sees an empty list.
		if( dtos.isEmpty()) {
			return dtos;
		}

		// The key is fixed and checked for every DTO before the delete, so a list mixing two terms
		// fails with nothing removed.
		ObjectiveTermKey key = validateAllDTOsHaveSameKey( dtos);		
		// The stored set for the key is replaced, not merged. The delete must come first: every
		// DTO shares the key, so deleting after the inserts would remove the new rows too.
		deleteByObjectiveTermKey( key);
		for( ObjectiveTermDataDTO dto: dtos) {
			client.insert( "objectivetermdata.save", dto);
		}
		return dtos;
	}
	
	/**
	 * Data access to the database is only to delete all items matching the same key and to insert new ones. This implies that
	 * all ObjectiveTermData objects passed in for saving must belong to the same objectiveTermName/strategy. 
	 * 
	 * @param dtos ObjectiveTermData items that belong to the same objectiveTermName/strategyName
	 * @return the key for all the ObjectiveTermData items - the common objectiveTermName/strategyName
	 */
	private ObjectiveTermKey validateAllDTOsHaveSameKey( List<ObjectiveTermDataDTO> dtos) {
		ObjectiveTermKey key = null;
		for( ObjectiveTermDataDTO dto: dtos) {
			// The first DTO sets the key and must carry both names. Later DTOs are only compared
			// against it, so a difference in either name rejects the whole list.
			if( key == null) {
				Preconditions.checkNotNull( dto.getObjectiveTermName(), "ObjectiveTermDataDTO.objectiveTermName cannot be null.");
				Preconditions.checkNotNull( dto.getStrategyName(), "ObjectiveTermDataDTO.strategyName cannot be null.");
				key = new ObjectiveTermKey();
				key.setObjectiveTermName( dto.getObjectiveTermName());
				key.setStrategyName( dto.getStrategyName());
			} else {
				ObjectiveTermKey keyToCompare = new ObjectiveTermKey();
				keyToCompare.setObjectiveTermName( dto.getObjectiveTermName());
				keyToCompare.setStrategyName( dto.getStrategyName());
				if( !key.equals( keyToCompare)) {
					throw new IllegalArgumentException( "All ObjectiveTermData objects to be saved must belong to the same ObjectiveTerm.");
				}
			}
		}
		// The key stays null only for an empty list, which save returns on before calling this.
		if( key == null) {
			throw new IllegalArgumentException( "ObjectiveTermData doesn't contain key.");			
		}
		return key;
	}
	
	/**
	 * Data access to the database is only to delete all items matching the same key and to insert new ones. This implies that
	 * all ObjectiveTermData objects passed in for saving must belong to the same objectiveTermName/strategy. 
	 */
	@Override
	@Save( onUniqueException=Save.Action.RETRY)
	public ObjectiveTermDataDTO saveOrUpdate( ObjectiveTermDataDTO dto) throws SQLException {
		throw new UnsupportedOperationException( "Save can only be done in bulk for ObjectiveTermDataDTO. Use save(dtos) instead.");
	}

	@Override
	public int delete( Integer id) throws SQLException {
		throw new UnsupportedOperationException( "Use deleteByStrategyName(strategyName) or deleteByObjectiveTermName(objectiveTermName) instead.");
	}

	@Override
	public ObjectiveTermDataDTO findById( Integer id) throws SQLException {
		throw new UnsupportedOperationException( "Use findAllByStrategyName(strategyName) or findAllByObjectiveTermName(objectiveTermName) instead.");
	}

	@Override
	public List<ObjectiveTermDataDTO> findAll() throws SQLException {
		throw new UnsupportedOperationException( "Use findAllByStrategyName(strategyName) or findAllByObjectiveTermName(objectiveTermName) instead.");
	}

	@Override
	public List<ObjectiveTermDataDTO> findAllByObjectiveTermKey( ObjectiveTermKey objectiveTermKey) throws SQLException {
		// Both names are required, and a null in either throws NullPointerException before the
		// query runs.
		Preconditions.checkNotNull( objectiveTermKey.getObjectiveTermName(), "ObjectiveTermKey cannot have an empty objectiveTermName.");
		Preconditions.checkNotNull( objectiveTermKey.getStrategyName(), "ObjectiveTermKey cannot have an empty strategyName.");
		return client.queryForList( "objectivetermdata.findAllByObjectiveTermKey", objectiveTermKey);
	}

	@Override
	public List<ObjectiveTermDataDTO> findAllByStrategyName( String strategyName) throws SQLException {
		return client.queryForList( "objectivetermdata.findAllByStrategyName", strategyName);
	}

	@Override
	public int deleteByObjectiveTermKey( ObjectiveTermKey objectiveTermKey) throws SQLException {
		// There is no null check here. The save path relies on validateAllDTOsHaveSameKey having
		// checked both names.
		return client.delete( "objectivetermdata.deleteByObjectiveTermKey", objectiveTermKey);
	}

	@Override
	public int deleteByStrategyName( String strategyName) throws SQLException {
		return client.delete( "objectivetermdata.deleteByStrategyName", strategyName);
	}
}
