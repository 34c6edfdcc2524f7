/*
 * Reads, inserts and deletes factor rows, each identified by a table display name, a factor name
 * and a date. Each method resolves the display name to a physical table name through the table
 * directory DAO, puts it into the parameters with the other key parts and runs a datafactor
 * statement through the client provider. Finders copy the display name back onto the returned
 * dtos. The array overloads of insertBatch build dtos and hand them to the list overload, which
 * wraps all inserts in one batch.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataFactorDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataFactorDTO;
import com.teltavo.dataaccess.key.DataFactorKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Refer {@link DataFactorDAO}
 */
public class DataFactorDAOImpl extends BaseDAO implements DataFactorDAO {

  /**
   * Turns table display names into physical table names; every method does this lookup on each
   * call before building its parameters.
   */
  private final DataTableDirectoryDAO dataTableDirDAO;

  @Inject
  public DataFactorDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataTableDirectoryDAO dataTableDirDAO) {
    super(sqlMapClientProvider);
    this.dataTableDirDAO = dataTableDirDAO;
  }

  @Override
  public DataFactorDTO findByKey(DataFactorKey key) throws SQLException {
    Map<String, Object> params = new HashMap<String, Object>(3);
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(key.getTableDisplayName());
    params.put("tableName", tableName);
    params.put("factorName", key.getFactorName());
    params.put("date", key.getDate());

    // The display name from the key is copied onto the result; when no row is found, null is
    // returned unchanged.
    DataFactorDTO dto = (DataFactorDTO) clientProvider.get().queryForObject("datafactor.findByKey", params);
    if (dto != null) {
      dto.setTableDisplayName(key.getTableDisplayName());
    }
    return dto;

  }

  @Override
  public List<DataFactorDTO> findAll(String tableDisplayName) throws SQLException {
    List<DataFactorDTO> result = null;
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(tableDisplayName);
    // Here the physical table name string itself is the parameter object, not a map.
    result = clientProvider.get().queryForList("datafactor.findAll", tableName);
    for (DataFactorDTO dto : result) {
      dto.setTableDisplayName(tableDisplayName);
    }
    return result;
  }

  @Override
  public List<DataFactorDTO> findAllByFactorName(String tableDisplayName, String factorName) throws SQLException {
    List<DataFactorDTO> result = null;
    Map<String, String> params = new HashMap<String, String>(2);
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(tableDisplayName);
    params.put("tableName", tableName);
    params.put("factorName", factorName);
    result = clientProvider.get().queryForList("datafactor.findAllByFactorName", params);
    for (DataFactorDTO dto : result) {
      dto.setTableDisplayName(tableDisplayName);
    }
    return result;
  }

  @Override
  public List<DataFactorDTO> findAllByDate(String tableDisplayName, LocalDate date) throws SQLException {
    List<DataFactorDTO> result = null;
    Map<String, Object> params = new HashMap<String, Object>(2);
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(tableDisplayName);
    params.put("tableName", tableName);
    params.put("date", date);
    // Each returned dto gets the display name that was passed in.
    result = clientProvider.get().queryForList("datafactor.findAllByDate", params);
    for (DataFactorDTO dto : result) {
      dto.setTableDisplayName(tableDisplayName);
    }
    return result;
  }

  /**
   * Inserts a single {@link DataFactorDTO}.
   * @param dto
   * @throws SQLException
   */
  @Override
  public void insert(DataFactorDTO dto) throws SQLException {
    Map<String, Object> params = new HashMap<String, Object>(3);
    params.put("tableName", this.dataTableDirDAO.findTableNameByTableDisplayName(dto.getTableDisplayName()));
    params.put("factorName", dto.getFactorName());
    params.put("date", dto.getDate());

    // A single insert of table, factor name and date; no existence check runs first.
    clientProvider.get().insert("datafactor.save", params);
  }

  /**
   * Inserts a batch of {@link DataFactorDTO}. You should ensure that the same table is used for all input
   * @param dtos
   * @throws SQLException
   */
  @Override
  public void insertBatch(List<DataFactorDTO> dtos) throws SQLException {
    // start batch
    clientProvider.get().startBatch();

    // One map is reused and overwritten on each pass, while the table lookup still runs for every
    // dto; an empty list still starts and executes a batch.
    Map<String, Object> params = new HashMap<String, Object>(3);
    for (DataFactorDTO dto : dtos) {
      params.put("tableName", this.dataTableDirDAO.findTableNameByTableDisplayName(dto.getTableDisplayName()));
      params.put("factorName", dto.getFactorName());
      params.put("date", dto.getDate());

      clientProvider.get().insert("datafactor.save", params);
    }

    // execute
    clientProvider.get().executeBatch();
  }

  /**
   * Inserts a batch of DataFactor. You should ensure that the same table is used for all input. Assumes factorNames[i]
   * and date[i] will all be unique keys.
   * @param tableDisplayName
   * @param factorNames
   * @param dates
   * @throws SQLException
   */
  @Override
  public void insertBatch(String tableDisplayName, String[] factorNames, LocalDate[] dates) throws SQLException {
    // populate DTO list
    if (factorNames.length != dates.length) {
      // Checked before any dto is built; names[i] pairs with dates[i], so {F1, F2} and {d1, d2}
      // give rows (F1, d1) and (F2, d2).
      throw new IllegalArgumentException("Error, factorNames and dates arrays must have equal length.");
    }
    List<DataFactorDTO> dtos = new ArrayList<DataFactorDTO>(factorNames.length);
    DataFactorDTO dto = null;
    for (int i = 0; i < factorNames.length; i++) {
      dto = new DataFactorDTO();
      dto.setDate(dates[i]);
      dto.setFactorName(factorNames[i]);
      dto.setTableDisplayName(tableDisplayName);
      dtos.add(dto);
    }

    insertBatch(dtos);
  }

  /**
   * Inserts a batch of DataFactor. You should ensure that the same table is used for all input. A single date is used
   * in this method. Assumes all factorNames will be unique.
   * @param tableDisplayName
   * @param factorNames
   * @param date
   * @throws SQLException
   */
  @Override
  public void insertBatch(String tableDisplayName, String[] factorNames, LocalDate date) throws SQLException {
    // populate DTO list
    List<DataFactorDTO> dtos = new ArrayList<DataFactorDTO>(factorNames.length);
    DataFactorDTO dto = null;
    // Every dto shares the date and table; an empty array produces an empty batch.
    for (String factorName : factorNames) {
      dto = new DataFactorDTO();
      dto.setDate(date);
      dto.setFactorName(factorName);
      dto.setTableDisplayName(tableDisplayName);
      dtos.add(dto);
    }

    // call batch method
    insertBatch(dtos);
  }

  @Override
  public int delete(DataFactorKey key) throws SQLException {
    Map<String, Object> params = new HashMap<String, Object>(3);
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(key.getTableDisplayName());
    params.put("tableName", tableName);
    params.put("factorName", key.getFactorName());
    params.put("date", key.getDate());

    // Returns the delete count reported by the client.
    return clientProvider.get().delete("datafactor.delete", params);
  }

  @Override
  public int deleteByTableDisplayNameAndDate(String tableDisplayName, LocalDate date) throws SQLException {
    Map<String, Object> params = new HashMap<String, Object>(3);
    String tableName = this.dataTableDirDAO.findTableNameByTableDisplayName(tableDisplayName);
    params.put("tableName", tableName);
    params.put("date", date);

    // The map holds only table and date, with no factor name; returns the client's delete count.
    return clientProvider.get().delete("datafactor.deleteByDate", params);
  }
}
