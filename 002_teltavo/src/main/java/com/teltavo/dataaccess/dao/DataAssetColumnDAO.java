package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.key.DataAssetColumnKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * The wildcard DTO type lets one DAO handle columns of any value type. The generic batch methods
 * fix T per call.
 */
public interface DataAssetColumnDAO extends IBaseDAO<DataAssetColumnDTO<?>, DataAssetColumnKey> {

	public List<DataAssetColumnDTO<?>> findAll(String dataTableName) throws SQLException;

	public List<DataAssetColumnDTO<?>> findAllByPrimarySymbol(String dataTableName, String primarySymbol) throws SQLException;
	
	public List<DataAssetColumnDTO<?>> findAllByDate(String dataTableName, LocalDate effectiveDate) throws SQLException;

    public List<DataAssetColumnDTO<?>> findAllByDateRange(String dataTableName, LocalDate startDate, LocalDate endDate) throws SQLException;

    /**
     * This overload names the column by String; the next one takes its directory DTO.
     */
    public List<AssetDTO> findAssetsInColumnByDateRange(String dataColumnName, LocalDate startDate, LocalDate endDate) throws SQLException; 
    
    public List<AssetDTO> findAssetsInColumnByDateRange(DataColumnDirectoryDTO dataColumnDirectory, LocalDate startDate, LocalDate endDate) throws SQLException;
    
	/**
	 * Results are grouped in a map under String keys.
	 */
	public Map<String, List<DataAssetColumnDTO<?>>> findAllMultipleColumnsByDate(String dataTableName, List<String> assetSymbols, LocalDate effectiveDate) throws SQLException;
	
	/**
	 * The list form takes table and date from each DTO.
	 */
	public <T> void updateBatch(List<DataAssetColumnDTO<T>> daData) throws SQLException;
	/**
	 * assetSymbols and values line up by index, all for one table and date.
	 */
	public <T> void updateBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values) throws SQLException;
	/**
	 * Adds currencyCodes, a third array in the same index order.
	 */
	public <T> void updateBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values, String[] currencyCodes) throws SQLException;
	
	/**
	 * Unlike the list form of updateBatch, table and date are passed here alongside the DTOs.
	 */
	public <T> void replaceBatch(String dataTableName, LocalDate effectiveDate, List<DataAssetColumnDTO<T>> daData) throws SQLException;
	public <T> void replaceBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values) throws SQLException;
	public <T> void replaceBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values, String[] currencyCodes) throws SQLException;
	
	/**
	 * Works on a whole table for one date and returns no count.
	 */
	public void clearForDate(String dataTableName, LocalDate effectiveDate) throws SQLException;
	
	/**
	 * Extracts a historical time series for the specified attribute for a single asset.
	 * @param dataColumnName the name of the column
	 * @param assetSymbol the asset symbol to retrieve the time series values for
	 * @param startDate the start date of the time series
	 * @param endDate the end date of the time series
	 * @return a List of DataAssetColumnDTOs containing the extracted time series
	 * @throws SQLException
	 */
	public List<DataAssetColumnDTO<?>> findTimeSeriesByAttributeNameAndAssetSymbol(String dataColumnName, String assetSymbol, LocalDate startDate, LocalDate endDate)
    throws SQLException;
}
