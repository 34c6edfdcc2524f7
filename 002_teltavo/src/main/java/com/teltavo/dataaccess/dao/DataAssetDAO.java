/*
 * Declares a standalone contract, not built on IBaseDAO, for rows tied to a data table name, an
 * asset and an effective date: existence checks, lookups, single and batch inserts, and deletes.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.key.DataAssetKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public interface DataAssetDAO {
	
	public DataAssetDTO findByKey(DataAssetKey key) throws SQLException;
	public boolean exists(String dataTableName, String assetSymbol, LocalDate effectiveDate) throws SQLException;
	public boolean exists(String dataTableName, Integer assetId, LocalDate effectiveDate) throws SQLException;
	/**
	 * The set form returns a List<Integer> instead of a single boolean.
	 */
	public List<Integer> exists(String dataTableName, Set<Integer> assetIds, LocalDate effectiveDate) throws SQLException;
	public List<DataAssetDTO> findAll(String dataTableName) throws SQLException;
	public List<DataAssetDTO> findAllByPrimarySymbol(String dataTableName, String primarySymbol) throws SQLException;
	public List<DataAssetDTO> findAllByDate(String dataTableName, LocalDate effectiveDate) throws SQLException;
	public void insert(DataAssetDTO dataAsset) throws SQLException;
	public void insertBatch(List<DataAssetDTO> daData) throws SQLException;
	/**
	 * The two insertBatch overloads differ in dates: this one pairs a date array with the symbol
	 * array, and the next applies one date to every symbol.
	 */
	public void insertBatch(String dataTableName, String[] assetSymbols, LocalDate[] effectiveDate) throws SQLException;
	public void insertBatch(String dataTableName, String[] assetSymbols, LocalDate effectiveDate) throws SQLException;
	public int delete(DataAssetKey key) throws SQLException;
	public int deleteByTableDisplayNameAndDate(String tableDisplayName, LocalDate effectiveDate) throws SQLException;
	public int deleteByTableDisplayNameAndStartDate(String tableDisplayName, LocalDate startDate) throws SQLException;
}
