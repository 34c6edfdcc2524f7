package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AssetDTO;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Data access object for Asset cache DTOs.
 * 
 */
public interface AssetDAO extends IBaseDAO<AssetDTO, Integer>
{
	/**
	 * Adds a given list of assets in a batch.
	 * 
	 * @param assets
	 *            a list of asset objects
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	void insertBatch(List<AssetDTO> assets) throws SQLException;

	/**
	 * Adds a given list of assets in a batch.
	 * 
	 * @param primarySymbols
	 *            an array of primary symbol strings
	 * @param types
	 *            an array of asset type strings
	 * @param startDates
	 *            an array of startDate LocalDates
	 * @param endDates
	 *            an array of endDate LocalDates
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	void insertBatch(String[] primarySymbols, String[] types, LocalDate[] startDates, LocalDate[] endDates)
			throws SQLException;

	/**
	 * Finds an asset by its primary symbol.
	 * 
	 * @param primarySymbol
	 *            the asset primary symbol to search by
	 * @return the asset object
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	AssetDTO findByPrimarySymbol(String primarySymbol) throws SQLException;

	/**
	 * Finds a list of assets based on a date range.
	 * 
	 * @param startDate
	 *            the start of the date range
	 * @param endDate
	 *            the end of the date range
	 * @return a list of asset objects
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	List<AssetDTO> findByDateRange(LocalDate startDate, LocalDate endDate) throws SQLException;

	/**
	 * Finds a list of assets based on a date range and a type.
	 * 
	 * @param startDate
	 *            the start of the date range
	 * @param endDate
	 *            the end of the date range
	 * @param type
	 *            the type of the asset to return
	 * @return a list of asset objects
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	List<AssetDTO> findByDateRangeAndType(LocalDate startDate, LocalDate endDate, String type)
			throws SQLException;

	/**
	 * Finds a list of assets based on a type.
	 * 
	 * @param type
	 *            the type of the asset to return
	 * @return a list of asset objects
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	List<AssetDTO> findAllByType(String type) throws SQLException;

	/**
	 * Finds all assets and returns then in a map of primarySymbol-&gt;AssetDTO
	 * 
	 * @return a map from primary symbol to AssetDTO
	 * @throws SQLException
	 *             jdbc exception
	 */
	Map<String, AssetDTO> findAllAsMap() throws SQLException;

	/**
	 * Cleans assets related to an artifact by date range and primary symbol and table name.
	 * 
	 * @param primarySymbol
	 *            the fully qualified primary symbol naming convention combined with type of asset
	 * @param endDate
	 *            the date that needs cleanup
	 * @param columnNames
	 * 			  the column names that need cleanup
	 * @param tableName
	 *            the name of the table that needs cleanup
	 * @return the number of rows deleted
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	int cleanByPrimarySymbolDateAndTableName(String primarySymbol, LocalDate endDate, List<String> columnNames, String tableName)
			throws SQLException;
}
