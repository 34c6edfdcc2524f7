/*
 * Reads and writes per-currency, per-date values held in a data column named by its display name,
 * through named SQL map statements. The private buildParamsMap overloads turn a DTO, key or bare
 * display name into statement parameters, resolving the physical table and column through the
 * inherited getColumnInfo and getTableName, and they reject a missing display name. Query results
 * get the requested display name copied back onto each DTO. The array overloads build DTOs with
 * createList and delegate to the list forms. replaceBatch nulls a column's values for one date and
 * then runs updateBatch, and clearForDate is replaceBatch with an empty list.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.CurrencyDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataCurrencyColumnDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataCurrencyColumnDTO;
import com.teltavo.dataaccess.key.DataCurrencyColumnKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * DataAccess object for DataCurrencyColumn entity.
 */
public class DataCurrencyColumnDAOImpl extends AbstractDataColumnDAO implements DataCurrencyColumnDAO
   {
   private static final  Logger LOG = Logger.getLogger(DataCurrencyColumnDAOImpl.class);
   /**
    * The counter is compared with this value after each statement is added, starting from 0, so
    * each flushed batch holds 1001 update statements: counts 0 through 1000 each add one before
    * the flush at 1000.
    */
   private static final  int    BATCH_SIZE_FOR_BATCH_UPDATES = 1000;

   /**
    * Constructor.
    * @param sqlMapClientProvider
    *           provides the connection
    * @param dataColumnDirDAO
    *           for column related lookups
    * @param dataTableDirDAO
    *           for table related lookups
    * @param currencyDAO
    *           not used
    */
   @Inject
   public DataCurrencyColumnDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataColumnDirectoryDAO dataColumnDirDAO,
         DataTableDirectoryDAO dataTableDirDAO, CurrencyDAO currencyDAO)
      {
      super(sqlMapClientProvider, dataColumnDirDAO, dataTableDirDAO);
      }

   @SuppressWarnings("unchecked")
   @Override
   public DataCurrencyColumnDTO<?> findByKey(DataCurrencyColumnKey key) throws SQLException
      {
      LOG.debug("findByKey - " + key.getColumnDisplayName() + " " + key.getIsoCode() + " " + key.getDate());
      // The parameters carry the resolved table and column names plus the key's iso code and date;
      // currencyValue is null here.
      Map<String, Object> params = buildParamsMap(key);
      DataCurrencyColumnDTO dto = (DataCurrencyColumnDTO<?>) clientProvider.get().queryForObject(
         "datacurrencycolumn.findByKey", params);
      // The display name is restored because the returned DTO can be passed back to saveOrUpdate
      // or updateBatch, whose buildParamsMap throws when the display name is null.
      if (dto != null)
         {
         dto.setColumnDisplayName(key.getColumnDisplayName());
         }
      return dto;
      }

   @SuppressWarnings("unchecked")
   @Override
   public List<DataCurrencyColumnDTO<?>> findAll(String columnDisplayName) throws SQLException
      {
      LOG.debug("findAll - " + columnDisplayName);
      // Only tableName and columnName are meaningful here; isoCode, date and currencyValue are
      // present with null values.
      Map<String, Object> params = buildParamsMap(columnDisplayName);
      List<DataCurrencyColumnDTO<?>> results = (List<DataCurrencyColumnDTO<?>>) clientProvider.get().queryForList(
         "datacurrencycolumn.findAll", params);
      for (DataCurrencyColumnDTO dto : results)
         {
         dto.setColumnDisplayName(columnDisplayName);
         }
      return results;
      }

   @Override
   public List<DataCurrencyColumnDTO<?>> findAllByDate(String columnDisplayName, LocalDate date) throws SQLException
      {
      // A single date is read as a range whose start and end are equal, so both methods share one
      // statement.
      return findAllByDateRange(columnDisplayName, date, date);
      }

   @Override
   public List<DataCurrencyColumnDTO<?>> findAllByDateRange(String columnDisplayName, LocalDate startDate,
         LocalDate endDate) throws SQLException
      {
      LOG.debug("findAllByDate - column-" + columnDisplayName + " startDate-" + startDate + " endDate-" + endDate);
      Map<String, Object> params = buildParamsMap(columnDisplayName);
      // These are added after buildParamsMap, which leaves its own "date" entry null.
      params.put("startDate", startDate);
      params.put("endDate", endDate);
      List<DataCurrencyColumnDTO<?>> results = (List<DataCurrencyColumnDTO<?>>) clientProvider.get()
         .queryForList("datacurrencycolumn.findAllByDateRange", params);
      for (DataCurrencyColumnDTO dto : results)
         {
         dto.setColumnDisplayName(columnDisplayName);
         }
      return results;
      }

   @Override
   public <T> void saveOrUpdate(DataCurrencyColumnDTO<T> dto) throws SQLException
      {
      LOG.debug("saveOrUpdate");
      Map<String, Object> params = buildParamsMap(dto);
      // The existence check is a full findByKey, which costs a second column lookup and a query
      // before choosing the save or update statement.
      if (findByKey(dto.toKey()) == null)
         {
         clientProvider.get().insert("datacurrencycolumn.save", params);
         }
      else
         {
         clientProvider.get().insert("datacurrencycolumn.update", params);
         }
      }

   @Override
   public <T> void updateBatch(List<DataCurrencyColumnDTO<T>> dtos) throws SQLException
      {
      // batchCount is the number of statements in the currently open batch; zero means no batch
      // has been started yet.
      int batchCount = 0;
      for (DataCurrencyColumnDTO<T> dto : dtos)
         {
         // The batch is started lazily, so an empty list starts and executes nothing.
         if (batchCount == 0)
            {
            LOG.debug("Starting a batch");
            clientProvider.get().startBatch();
            }
         Map<String, Object> params = buildParamsMap(dto);
         clientProvider.get().update("datacurrencycolumn.update", params);

         // For 2500 DTOs this flushes after the 1001st and 2002nd statements and leaves 498 for
         // the final execute below.
         if (batchCount == BATCH_SIZE_FOR_BATCH_UPDATES)
            {
            LOG.debug("Executing a batch");
            int numRows = clientProvider.get().executeBatch();
            batchCount = 0;
            LOG.debug("Finished Executing a batch, " + numRows + " rows updated.");
            }
         else
            {
            ++batchCount;
            }
         }
      // Execute the batch one last time in case the final BATCH_SIZE was not hit.
      if (batchCount > 0)
         {
         LOG.debug("Executing a batch");
         clientProvider.get().executeBatch();
         }
      LOG.debug("end updateBatch()");
      }

   @Override
   public <T> void updateBatch(String columnDisplayName, LocalDate date, String[] isoCodes, T[] values)
         throws SQLException
      {
      // createList throws on unequal array lengths before any statement runs.
      List<DataCurrencyColumnDTO<T>> dtos = createList(columnDisplayName, date, isoCodes, values);
      updateBatch(dtos);
      }

   @Override
   public <T> void replaceBatch(String columnDisplayName, LocalDate date, List<DataCurrencyColumnDTO<T>> dtos) throws SQLException
      {
      // The key has no iso code, so the parameters identify only the table, column and date to
      // clear.
      DataCurrencyColumnKey key = new DataCurrencyColumnKey(columnDisplayName, null, date);
      Map<String, Object> params = buildParamsMap(key);
      // An empty list only clears; clearForDate relies on this. A non-empty list is checked
      // before the column is cleared for the date.
      if (dtos.isEmpty())
         {
         // The empty-list path is what clearForDate uses to null a whole date without writing new
         // values.
         clientProvider.get().update("datacurrencycolumn.updateToNullForDate", params);
         }
      else
         {
         // The checks compare the DTOs only with each other; the columnDisplayName and date
         // arguments alone choose what is cleared.
         Set<String> columnDisplayNames = new HashSet<String>(); 
         Set<LocalDate> dates = new HashSet<LocalDate>();
         for (DataCurrencyColumnDTO<T> d : dtos)
         	{
         	columnDisplayNames.add(d.getColumnDisplayName());
         	dates.add(d.getDate());
         	}
          
         if (columnDisplayNames.size() > 1)
            {
         	throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same column name.");
            }
         if (dates.size() > 1)
         	{
         	throw new IllegalArgumentException("Error, replaceBatch requires that all input use the same date.");
         	}
         // Clearing happens only after both checks pass, so a list mixing names or dates throws
         // before anything is nulled.
         clientProvider.get().update("datacurrencycolumn.updateToNullForDate", params);
         updateBatch(dtos);
         }
      }

   @Override
   public <T> void replaceBatch(String columnDisplayName, LocalDate date, String[] isoCodes, T[] values)
         throws SQLException
      {
      List<DataCurrencyColumnDTO<T>> dtos = createList(columnDisplayName, date, isoCodes, values);
      replaceBatch(columnDisplayName, date, dtos);
      }

   @Override
   public void clearForDate(String columnDisplayName, LocalDate date) throws SQLException
   	{
      // A typed empty list sends replaceBatch down its clear-only path.
      replaceBatch(columnDisplayName, date, Collections.<DataCurrencyColumnDTO<Object>>emptyList());
   	}
   
   @Override
   public int delete(DataCurrencyColumnKey key) throws SQLException
      {
      int rowsAffected = 0;
      // The column info is fetched first because its currency column name decides whether a second
      // update is needed.
      DataColumnDirectoryDTO columnInfoDTO = getColumnInfo(key.getColumnDisplayName());
      Map<String, Object> params = buildParamsMap(key);
      // Only the rows affected by this first update are returned.
      rowsAffected = clientProvider.get().update("datacurrencycolumn.updateToNull", params);
      
      // When the column has a companion currency column, the same key is nulled there too by
      // overwriting columnName in the reused map; those rows are not counted.
      if (columnInfoDTO.getCurrencyColumnName() != null)
      	{
         params.put("columnName", columnInfoDTO.getCurrencyColumnName());
         clientProvider.get().update("datacurrencycolumn.updateToNull", params);
      	}

      return rowsAffected;
      }

   private <T> List<DataCurrencyColumnDTO<T>> createList(String columnDisplayName, LocalDate date, String[] isoCodes,
         T[] values)
      {
      if (isoCodes.length != values.length)
         {
         throw new IllegalArgumentException("Error, isoCodes and values arrays must have equal length.");
         }

      // The list is sized to the input, one DTO per iso code and value pair, all sharing the given
      // name and date.
      List<DataCurrencyColumnDTO<T>> dtos = new ArrayList<DataCurrencyColumnDTO<T>>(isoCodes.length);
      DataCurrencyColumnDTO<T> dto = null;
      for (int i = 0; i < isoCodes.length; ++i)
         {
         dto = new DataCurrencyColumnDTO<T>();
         dto.setColumnDisplayName(columnDisplayName);
         dto.setDate(date);
         dto.setIsoCode(isoCodes[i]);
         dto.setValue(values[i]);
         dtos.add(dto);
         }
         
      return dtos;
      }

   /**
    * Every parameter map passes through here: display name to column info, then its table display
    * name to the physical table name.
    */
   private Map<String, Object> buildParamsMap(DataCurrencyColumnDTO<?> dto) throws SQLException
      {
      Map<String, Object> params = new HashMap<String, Object>();
      DataColumnDirectoryDTO columnInfoDTO = null;
      if (dto.getColumnDisplayName() != null)
         {
         columnInfoDTO = getColumnInfo(dto.getColumnDisplayName());
         params.put("tableName", getTableName(columnInfoDTO.getDataTableDisplayName()));
         params.put("columnName", columnInfoDTO.getColumnName());
         params.put("isoCode", dto.getIsoCode());
         params.put("date", dto.getDate());
         // For maps built from a key or a bare display name this value is null.
         params.put("currencyValue", dto.getCurrencyValue());
         return params;
         }
      else
         {
         throw new IllegalArgumentException("DTO does not have columnDisplayName, invalid, cannot process");
         }
      }

   private Map<String, Object> buildParamsMap(String columnDisplayName) throws SQLException
      {
      // Wrapping the name in an otherwise empty DTO reuses the single mapping path, leaving iso
      // code, date and value null.
      DataCurrencyColumnDTO<Object> dto = new DataCurrencyColumnDTO<Object>();
      dto.setColumnDisplayName(columnDisplayName);
      return buildParamsMap(dto);
      }

   private Map<String, Object> buildParamsMap(DataCurrencyColumnKey key) throws SQLException
      {
      // The key's fields are copied into a DTO so the same lookup and null check apply to keys.
      DataCurrencyColumnDTO<Object> dto = new DataCurrencyColumnDTO<Object>();
      dto.setColumnDisplayName(key.getColumnDisplayName());
      dto.setDate(key.getDate());
      dto.setIsoCode(key.getIsoCode());
      return buildParamsMap(dto);
      }

   }
