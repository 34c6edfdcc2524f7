/*
 * Stores the data rows of one constraint as a set that is always replaced whole. save checks that
 * all given rows share one strategy and constraint name, deletes what is stored under that key,
 * then inserts the rows one by one. The single-row methods from the generic contract throw
 * UnsupportedOperationException, so reads and deletes go by constraint key or by strategy name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ConstraintDataDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ConstraintDataDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * This is the DAO used to Create, Read, Update and Delete ConstraintData
 */
public class ConstraintDataDAOImpl extends BaseDAO implements ConstraintDataDAO {

	@Inject
	public ConstraintDataDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public List<ConstraintDataDTO> save(List<ConstraintDataDTO> dtos) throws SQLException {
		// An empty list returns at once and deletes nothing, so it cannot clear stored data;
		// deleteByConstraintStrategyKey does that.
		if (dtos.isEmpty()) {
			return dtos;
		}
		
		//Validate the Constraint Data objects composite key
		ConstraintStrategyKey constraintStrategyKey = validateAllDTOsHaveSameKey(dtos);

		//Delete each of the existing ConstraintData objects
		deleteByConstraintStrategyKey(constraintStrategyKey);
		
		//Insert the data
		for (ConstraintDataDTO dto : dtos) {
			// Validation runs before the delete. For example, with 3 rows stored for (S1, C1),
			// saving 2 DTOs for that key deletes 3 and inserts 2. If one DTO names C2 instead,
			// IllegalArgumentException is thrown and the 3 rows stay.
			client.insert("constraintdata.save", dto);
		}
		return dtos;
		
	}

	/**
	 * The first DTO defines the key, and each later DTO's names are compared to it through
	 * ConstraintStrategyKey.equals; any difference throws IllegalArgumentException.
	 */
	private ConstraintStrategyKey validateAllDTOsHaveSameKey(
			List<ConstraintDataDTO> dtos) {
		ConstraintStrategyKey key = null;

		for (ConstraintDataDTO dto : dtos) {
			
			//Create a new key for the first DTO, or compare the constraint and strategy names
			//with the key that's already been created.
			if (key == null) {
				// Null names are rejected with NullPointerException only on the first DTO; later
				// DTOs are checked only through the equals comparison.
				Preconditions.checkNotNull(dto.getConstraintName(), "ConstraintDataDTO.constraintName cannot be null.");
				Preconditions.checkNotNull(dto.getStrategyName(), "ConstraintDataDTO.strategyName cannot be null.");
				key = new ConstraintStrategyKey();
				key.setConstraintName(dto.getConstraintName());
				key.setStrategyName(dto.getStrategyName());
			} else {
				ConstraintStrategyKey keyToCompare = new ConstraintStrategyKey();
				keyToCompare.setConstraintName(dto.getConstraintName());
				keyToCompare.setStrategyName(dto.getStrategyName());
				if (!key.equals(keyToCompare)) {
					throw new IllegalArgumentException("All ConstraintData objects to be saved must belong to the same Constraint.");
				}
			}
		}
		// An empty list leaves the key null and ends here.
		if (key == null) {
			throw new IllegalArgumentException("ConstraintData doesn't contain key.");
		}
		return key;
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ConstraintDataDTO saveOrUpdate(ConstraintDataDTO dto)
			throws SQLException {
		// Single-row saves are refused because the rows of a constraint are replaced as a set.
		throw new UnsupportedOperationException("Save can only be done in bulk for ConstraintDataDTO.  Use save(dtos) instead.");
	}

	@Override
	public int delete(Integer id) throws SQLException {
		throw new UnsupportedOperationException("Use deleteByStrategyName(strategyName) or deleteByConstraintStrategyKey(constraintStrategyKey) instead.");
	}

	@Override
	public ConstraintDataDTO findById(Integer id) throws SQLException {
		throw new UnsupportedOperationException("Use findAllByStrategyName(strategyName) or findAllByConstraintStrategyKey(constraintStrategyKey) instead.");
	}

	@Override
	public List<ConstraintDataDTO> findAll() throws SQLException {
		throw new UnsupportedOperationException("Use findAllByStrategyName(strategyName) or findAllByConstraintStrategyKey(constraintStrategyKey) instead.");
	}

	@Override
	public List<ConstraintDataDTO> findAllByConstraintStrategyKey(
			ConstraintStrategyKey constraintStrategyKey) throws SQLException {
		// Only null names are rejected, and a null key itself fails on the getter call with
		// NullPointerException.
		Preconditions.checkNotNull(constraintStrategyKey.getConstraintName(), "ConstraintStrategyKey cannot have an empty constraintName.");
		Preconditions.checkNotNull(constraintStrategyKey.getStrategyName(), "ConstraintStrategyKey cannot have an empty strategyName.");
		return client.queryForList("constraintdata.findAllByConstraintStrategyKey", constraintStrategyKey);
	}

	@Override
	public List<ConstraintDataDTO> findAllByStrategyName(String strategyName)
			throws SQLException {
		return client.queryForList("constraintdata.findAllByStrategyName", strategyName);
	}

	@Override
	public int deleteByConstraintStrategyKey(
			ConstraintStrategyKey constraintStrategyKey) throws SQLException {
		// save calls this before inserting; it returns the count reported by the client.
		return client.delete("constraintdata.deleteByConstraintStrategyKey", constraintStrategyKey);
	}

	@Override
	public int deleteByStrategyName(String strategyName) throws SQLException {
		return client.delete("constraintdata.deleteByStrategyName", strategyName);
	}

}
