/*
 * Maintains rows identified by iso code and date in a table chosen by display name, through named
 * SQL map statements. Every statement's table name comes from getTableName, which asks
 * DataTableDirectoryDAO once per display name and keeps the answer in a CacheMap shared by all
 * methods of this instance. Finder results get the requested table display name copied onto each
 * DTO. The array-based insertBatch overloads build DTOs and delegate to insertBatch(List), which
 * issues one save statement per DTO.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataCurrencyDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataCurrencyDTO;
import com.teltavo.dataaccess.key.DataCurrencyKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.utils.CacheMap;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * DataAccess object for DataCurrency entity.
 */
public class DataCurrencyDAOImpl extends BaseDAO implements DataCurrencyDAO
   {
   private final DataTableDirectoryDAO dataTableDirDAO;
   /**
    * Maps table display names to physical table names for this instance; the constructor creates
    * it with 1000 as its argument.
    */
   private final Map<String, String> tableNameMap;
   
   
   /**
    * Constructor.
    * @param sqlMapClientProvider
    * @param dataTableDirDAO
    */
   @Inject
   public DataCurrencyDAOImpl(SqlMapClientProvider sqlMapClientProvider, 
         DataTableDirectoryDAO dataTableDirDAO)
      {
      super(sqlMapClientProvider);
      this.dataTableDirDAO = dataTableDirDAO;
      this.tableNameMap = new CacheMap<String, String>(1000);
      }

   /* (non-Javadoc)
    * @see com.teltavo.dataaccess.dao.DataCurrencyDAO#findByKey(com.teltavo.dataaccess.key.DataCurrencyKey)
    */
   @Override
   public DataCurrencyDTO findByKey(DataCurrencyKey key) throws SQLException
      {
      Map<String, Object> params = new HashMap<String, Object>(3);
      // A table display name not yet seen triggers a directory lookup here before the query runs.
      params.put("tableName", getTableName(key.getTableDisplayName()));
      params.put("isoCode", key.getIsoCode());
      params.put("date", key.getDate());
      DataCurrencyDTO dto = (DataCurrencyDTO) clientProvider.get().queryForObject("datacurrency.findByKey", params);
      if (dto != null)
         {
         dto.setTableDisplayName(key.getTableDisplayName());
         }
      return dto;
      }

   /* (non-Javadoc)
    * @see com.teltavo.dataaccess.dao.DataCurrencyDAO#findAll(java.lang.String)
    */
   @Override
   public List<DataCurrencyDTO> findAll(String tableDisplayName) throws SQLException
      {
      List<DataCurrencyDTO> result = null;
      
      // Unlike the other finders, the physical table name is passed directly as the parameter
      // object rather than inside a map.
      result = clientProvider.get().queryForList("datacurrency.findAll", getTableName(tableDisplayName));
      
      for (DataCurrencyDTO dto : result)
         {
         dto.setTableDisplayName(tableDisplayName);
         }
      return result;
      }

   @Override
   public List<DataCurrencyDTO> findAllByIsoCode(String tableDisplayName, String currencyIsoCode) throws SQLException
	   {
	   List<DataCurrencyDTO> result = null;
	   
	   // Only table and iso code are given, so every date for that currency is returned.
	   Map<String, String> params = new HashMap<String, String>(2);
	   params.put("tableName", getTableName(tableDisplayName));
	   params.put("isoCode", currencyIsoCode);
	   
	   result = clientProvider.get().queryForList("datacurrency.findAllByIsoCode", params);
	   
	   for (DataCurrencyDTO dto : result)
	      {
	      dto.setTableDisplayName(tableDisplayName);
	      }
	   return result;
	   }
   
   @Override
   public List<DataCurrencyDTO> findAllByDate(String tableDisplayName, LocalDate date) throws SQLException
      {
      List<DataCurrencyDTO> result = null;
      Map<String, Object> params = new HashMap<String, Object>(3);
      params.put("tableName", getTableName(tableDisplayName));
      params.put("date", date);
      
      result = clientProvider.get().queryForList("datacurrency.findAllByDate", params);
      
      for (DataCurrencyDTO dto : result)
         {
         dto.setTableDisplayName(tableDisplayName);
         }
      return result;
      }

   @Override
   public void insert(DataCurrencyDTO dto) throws SQLException
      {
      // Only the key columns are supplied; this statement writes no value.
      Map<String, Object> params = new HashMap<String, Object>(3);
      params.put("tableName", getTableName(dto.getTableDisplayName()));
      params.put("isoCode", dto.getIsoCode());
      params.put("date", dto.getDate());
      clientProvider.get().insert("datacurrency.save", params);
      }

   @Override
   public void insertBatch(List<DataCurrencyDTO> dtos) throws SQLException
      {
      // One map serves the whole loop; its three entries are overwritten for each DTO before that
      // DTO's insert call.
      Map<String, Object> params = new HashMap<String, Object>(3);
	   for (DataCurrencyDTO dto : dtos)
	      {
	      params.put("tableName", getTableName(dto.getTableDisplayName()));
	      params.put("isoCode", dto.getIsoCode());
	      params.put("date", dto.getDate());
	      // No startBatch or executeBatch is used, so each DTO is sent as its own insert.
	      clientProvider.get().insert("datacurrency.save", params);
	      }
      }
   
   @Override
   public void insertBatch(String tableDisplayName, String[] isoCodes, LocalDate[] dates) throws SQLException
      {
      // Arrays of unequal length throw before any DTO is built or inserted.
      if (isoCodes.length != dates.length)
         {
         throw new IllegalArgumentException("Error, isoCodes and dates arrays must have equal length.");
         }
      
      List<DataCurrencyDTO> dtos = new ArrayList<DataCurrencyDTO>(isoCodes.length);
      DataCurrencyDTO dto = null;
      for (int i = 0; i < isoCodes.length; ++i)
         {
         dto = new DataCurrencyDTO();
         dto.setDate(dates[i]);
         dto.setIsoCode(isoCodes[i]);
         dto.setTableDisplayName(tableDisplayName);
         dtos.add(dto);
         }
      insertBatch(dtos);
      }
 
   @Override
   public void insertBatch(String tableDisplayName, String[] isoCodes, LocalDate date) throws SQLException
      {
      // Every DTO gets the same date, so no length check is needed; an empty array inserts
      // nothing.
      List<DataCurrencyDTO> dtos = new ArrayList<DataCurrencyDTO>(isoCodes.length);
      DataCurrencyDTO dto = null;
      for (int i = 0; i < isoCodes.length; ++i)
         {
         dto = new DataCurrencyDTO();
         dto.setDate(date);
         dto.setIsoCode(isoCodes[i]);
         dto.setTableDisplayName(tableDisplayName);
         dtos.add(dto);
         }
      insertBatch(dtos);
      }
 
   @Override
   public int delete(DataCurrencyKey key) throws SQLException
      {
      Map<String, Object> params = new HashMap<String, Object>(3);
      params.put("tableName", getTableName(key.getTableDisplayName()));
      params.put("isoCode", key.getIsoCode());
      params.put("date", key.getDate());
      // Returns the number of rows the delete statement removed.
      return clientProvider.get().delete("datacurrency.delete", params);
      }

   // -------------------------------------------------------
   // Helper methods
   // -------------------------------------------------------
   private String getTableName(String dataTableDisplayName) throws SQLException
      {
      String tableName = null;
      // containsKey is checked rather than testing get for null, so a name already looked up is
      // never sent to the directory again; for example, the first call for a display name queries
      // the directory and stores the result, and later calls read the map.
      if (tableNameMap.containsKey(dataTableDisplayName))
	      {
    	  tableName = tableNameMap.get(dataTableDisplayName);
	      }
	   else
	      {
		   tableName = dataTableDirDAO.findTableNameByTableDisplayName(dataTableDisplayName);
         tableNameMap.put(dataTableDisplayName, tableName);
	      }
      return tableName;
      }
   
   }
