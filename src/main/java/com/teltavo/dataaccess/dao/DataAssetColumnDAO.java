package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AssetDTO;
import com.teltavo.dataaccess.dto.DataAssetColumnDTO;
import com.teltavo.dataaccess.key.DataAssetColumnKey;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Unlike the other DAOs here, this does not extend IBaseDAO. Column values are generic, so reads
 * return DataAssetColumnDTO<?> and writes take a type parameter.
 */
public interface DataAssetColumnDAO {

  //Get an element of a specific column (most granular)
  //i.e. the value of an (Asset,Column,Date) tuple
  DataAssetColumnDTO<?> findByKey(DataAssetColumnKey id) throws SQLException;

  //Get all of the data for a particular column
  List<DataAssetColumnDTO<?>> findAll(String columnName) throws SQLException;

  //Get all data in a column for a particular asset (archive data)
  List<DataAssetColumnDTO<?>> findAllByPrimarySymbol(String columnName, String primarySymbol) throws SQLException;

  //Get all data in a column for a specific DataEval date
  List<DataAssetColumnDTO<?>> findAllByDate(String columnName, LocalDate dataEval) throws SQLException;

  //Get all elements in a column where:  (pseudo-archive-by-date)
  //  DataEval is between [startDate, endDate]
  List<DataAssetColumnDTO<?>> findAllByDateRange(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;

  //Get the assets in a column with values for the range of dates specified
  //This is returned as a list of AssetDTOs because the assets in reality are different than
  //just a primary symbol
  List<AssetDTO> findAssetsInColumnByDateRange(String columnName, LocalDate startDate, LocalDate endDate) throws SQLException;

  //Get all elements in a column list for a specific DataEval date
  Map<String, List<DataAssetColumnDTO<?>>> findAllMultipleColumnsByDate(String tableName, List<String> columnNames, LocalDate date)
      throws SQLException;

  //Update a particular row
  <T> void saveOrUpdate(DataAssetColumnDTO<T> dataColumnDTO) throws SQLException;

  //Update a batch of DTOs
  <T> void updateBatch(List<DataAssetColumnDTO<T>> dataColList) throws SQLException;
  <T> void updateBatch(String columnName, LocalDate date, String[] primarySymbols, T[] values) throws SQLException;
  <T> void updateBatch(String columnName, LocalDate date, String[] primarySymbols, T[] values, String[] columnKeys) throws SQLException;

  //Replace a batch of DTOs
  <T> void replaceBatch(String columnName, LocalDate date, List<DataAssetColumnDTO<T>> dataColList) throws SQLException;
  <T> void replaceBatch(String columnName, LocalDate date, String[] primarySymbols, T[] values) throws SQLException;
  <T> void replaceBatch(String columnName, LocalDate date, String[] primarySymbols, T[] values, String[] columnKeys) throws SQLException;
  <T> void replaceBatchMultipleColumns(List<String> columnNames, LocalDate date, List<DataAssetColumnDTO<T>> dataColList)
      throws SQLException;
  
  //Clear all data for a particular date
  void clearForDate(String columnName, LocalDate dataEval) throws SQLException;

  /**
   * Deletes by the full key, which names one (Asset,Column,Date) element as described at
   * findByKey.
   */
  int delete(DataAssetColumnKey key) throws SQLException;

  /**
   * The only method here that declares no SQLException, so callers need no database error handling
   * for it.
   */
  void removeElementFromCacheInfo(String columnName);
  
}
