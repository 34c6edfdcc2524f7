/*
 * Declares constraint selection access keyed by Integer, with lookups and deletes either by a
 * ConstraintStrategyKey or by strategy name, plus two list writes.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.ConstraintSelectionDTO;
import com.teltavo.dataaccess.key.ConstraintStrategyKey;

import java.sql.SQLException;
import java.util.List;

public interface ConstraintSelectionDAO extends IBaseDAO<ConstraintSelectionDTO, Integer> {

	public List<ConstraintSelectionDTO> findAllByConstraintStrategyKey(ConstraintStrategyKey key) throws SQLException;
	
	public List<ConstraintSelectionDTO> findAllByStrategyName(String strategyName) throws SQLException;
	
	public int deleteByConstraintStrategyKey(ConstraintStrategyKey key) throws SQLException;
	
	public int deleteByStrategyName(String strategyName) throws SQLException;
	
	public void saveBatch(List<ConstraintSelectionDTO> selections) throws SQLException;
	
	/**
	 * There are two ways to write a list: saveBatch returns nothing, while save returns a List of
	 * DTOs.
	 */
	public List<ConstraintSelectionDTO> save(List<ConstraintSelectionDTO> selections) throws SQLException;
}
