/*
 * Declares constraint data access keyed by Integer, with lookups and deletes either by a full
 * ConstraintStrategyKey or by strategy name alone.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ConstraintDataDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;

import java.sql.SQLException;
import java.util.List;

public interface ConstraintDataDAO extends IBaseDAO<ConstraintDataDTO, Integer> {

	public List<ConstraintDataDTO> findAllByConstraintStrategyKey(ConstraintStrategyKey key) throws SQLException;
	
	public List<ConstraintDataDTO> findAllByStrategyName(String strategyName) throws SQLException;
	
	public int deleteByConstraintStrategyKey(ConstraintStrategyKey key) throws SQLException;
	
	public int deleteByStrategyName(String strategyName) throws SQLException;
	
	/**
	 * Unlike a batch save, this save returns a List of DTOs.
	 */
	public List<ConstraintDataDTO> save(List<ConstraintDataDTO> constraintData) throws SQLException;
}
