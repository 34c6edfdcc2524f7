/*
 * Declares lookups, inserts and deletes for asset entries kept in a table whose name most calls
 * pass as a string, and every method may throw SQLException. Reads return one DTO by key, or lists
 * filtered by primary symbol or by date. Inserts accept a single DTO, a DTO list, or an array of
 * asset ids.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataAssetDTO;
import com.teltavo.dataaccess.key.DataAssetKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataAssetDAO {

    DataAssetDTO findByKey(DataAssetKey key) throws SQLException;

    List<DataAssetDTO> findAll(String tableName) throws SQLException;

    List<DataAssetDTO> findAllByPrimarySymbol(String tableName,String primarySymbol) throws SQLException;

    List<DataAssetDTO> findAllByDate(String tableName,LocalDate date) throws SQLException;

    void insert(DataAssetDTO dataAsset) throws SQLException;

    void insertBatch(List<DataAssetDTO> dataAssets) throws SQLException;

    /**
     * Takes an array of LocalDate values alongside the asset ids, while the next overload uses a
     * single date for every id.
     */
    void insertBatch(String tableName, String[] assetIds, LocalDate[] dates) throws SQLException;

    void insertBatch(String tableName, String[] assetIds, LocalDate date) throws SQLException;


    int delete(DataAssetKey key) throws SQLException;

    int deleteByTableDisplayNameAndDate(String tableDisplayName,LocalDate date) throws SQLException;



}
