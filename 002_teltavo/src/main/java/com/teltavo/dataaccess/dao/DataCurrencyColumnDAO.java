/*
 * Declares access to per-currency column values by data table name, using wildcard DTO types for
 * reads and generic <T> methods for writes, so each batch carries one value type.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.key.DataCurrencyColumnKey;

import java.sql.SQLException;
import java.util.List;

import org.joda.time.LocalDate;

public interface DataCurrencyColumnDAO extends IBaseDAO<DataCurrencyColumnDTO<?>, DataCurrencyColumnKey> {

	public List<DataCurrencyColumnDTO<?>> findAll(String dataTableName) throws SQLException;

	public List<DataCurrencyColumnDTO<?>> findAllByDate(String dataTableName, LocalDate effectiveDate) throws SQLException;

    public List<DataCurrencyColumnDTO<?>> findAllByDateRange(String dataTableName, LocalDate startDate, LocalDate endDate) throws SQLException;	
	
	/**
	 * updateBatch and replaceBatch each come in a DTO-list form and a form where assetSymbols and
	 * values are given as separate arrays for one effectiveDate.
	 */
	public <T> void updateBatch(List<DataCurrencyColumnDTO<T>> dcData) throws SQLException;
	
	public <T> void updateBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values) throws SQLException;
	
	public <T> void replaceBatch(String dataTableName, LocalDate effectiveDate, List<DataCurrencyColumnDTO<T>> dcData) throws SQLException;
	
	public <T> void replaceBatch(String dataTableName, LocalDate effectiveDate, String[] assetSymbols, T[] values) throws SQLException;
	
	public void clearForDate(String dataTableName, LocalDate effectiveDate) throws SQLException;
	
	/**
	 * Unlike the wildcard reads, this one returns DTOs typed as Double.
	 */
	public List<DataCurrencyColumnDTO<Double>> findCurrencyAttributeForTimeSeries(String attributeName, String currencyCode, LocalDate startDate, 
		LocalDate endDate) throws SQLException;
}
