/*
 * IBaseDAO over FutureAssetDTO keyed by String, adding a batch insert and two lookups that take a
 * future symbol and a LocalDate and return a symbol string.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.FutureAssetDTO;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface FutureAssetDAO extends IBaseDAO<FutureAssetDTO, String> {

    public void insertBatch(List<FutureAssetDTO> futureAssetDTOList) throws SQLException;

    public String getUnderlyingBenchmarkSymbol(String futureSymbol, LocalDate date) throws SQLException;

    public String getUnderlyingCompositeSymbol(String futureSymbol, LocalDate date) throws SQLException;
}
