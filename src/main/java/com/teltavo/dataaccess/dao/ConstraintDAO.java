/*
 * Declares constraint access keyed by ConstraintStrategyKey, adding a lookup and a delete by
 * strategy name and a list-based batch save; the delete returns an int.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ConstraintDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;

import java.sql.SQLException;
import java.util.List;

public interface ConstraintDAO extends IBaseDAO<ConstraintDTO, ConstraintStrategyKey> {

	public List<ConstraintDTO> findAllByStrategyName(String strategyName) throws SQLException;
	
	public int deleteByStrategyName(String strategyName) throws SQLException;
	
	public void saveBatch(List<ConstraintDTO> constraints) throws SQLException;
}
