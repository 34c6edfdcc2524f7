/*
 * Keeps a directory of data columns in step with the physical columns of database tables, using
 * named statements run through the client from BaseDAO. Saving a new entry derives a unique
 * physical column name from the display name, inserts the directory row, then adds the column to
 * the table whose name comes from the table directory DAO. A currency-aware entry also gets a
 * companion INTEGER column. Deleting drops the physical column: delete does this only when the
 * column is empty and before removing the row, superDelete does it unconditionally after removing
 * the row. A failed drop is retried once after dropping a dependent constraint named in the error.
 * Lookups mark results currency-aware when a currency column name is present, and the generation
 * methods expose each column's last-updated timestamp as a cache generation.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.NamedGenerationDTO;
import com.teltavo.dataaccess.dto.UnitTypeDTO;
import com.teltavo.dataaccess.util.DatabaseNameUtil;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DataColumnDirectoryDAOImpl extends BaseDAO implements DataColumnDirectoryDAO {
	private static final Logger LOG = Logger.getLogger(DataColumnDirectoryDAOImpl.class);

	/**
	 * Used only to turn a table display name into its physical table name before a column is added
	 * or dropped.
	 */
	private final DataTableDirectoryDAO dataTableDirDAO;

	@Inject
	public DataColumnDirectoryDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataTableDirectoryDAO dataTableDirDAO) {
		super(sqlMapClientProvider);
		this.dataTableDirDAO = dataTableDirDAO;
	}

	@Override
	public DataColumnDirectoryDTO saveOrUpdate(DataColumnDirectoryDTO model) throws SQLException {

		DataColumnDirectoryDTO result = null;
		LOG.debug("saveOrUpdate data column, columnDisplayName: " + model.getColumnDisplayName());
		// Validation runs before any statement, so a rejected model leaves both the directory and
		// the table untouched.
		if ((model.getDataTableDisplayName() == null) || (model.getColumnDisplayName() == null)) {
			throw new IllegalArgumentException("Error, dataTableName, and columnDisplayName are required.");
		}
		if (model.getUnitTypeName() == null)
			throw new IllegalArgumentException("Error, unitTypeName is required (used to determine SQL and Java data types).");

		// A null id is the only signal for a new column. An update rewrites the directory row only
		// and issues no ALTER, so later changes to unit type or currency flag don't reshape the
		// physical column.
		if (model.getDataColumnId() == null) { // SAVE NEW COLUMN
			// The physical name is always derived here, replacing any columnName the caller set.
			model.setColumnName(getUniqueColumnName(model.getColumnDisplayName()));
			LOG.debug(" SAVE column, validDbName (derived from display name): " + model.getColumnName());
			// The directory row is written before the physical column is added, so an exception
			// from createDataColumn (for example, an unsupported encryption type) surfaces after
			// this insert has already been issued.
			clientProvider.get().insert("datacolumndirectory.save", model);
			result = model;
			createDataColumn(model);
		} else {
			LOG.debug(" UPDATE column");
			clientProvider.get().update("datacolumndirectory.update", model);
			result = model;
		}

		return result;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		int rowsAffected = 0;
		// The emptiness check inside dropDataColumnIfEmpty throws before the directory row is
		// deleted, so a column holding data keeps both its row and its table column.
		DataColumnDirectoryDTO model = findById(id);
		dropDataColumnIfEmpty(model);

		rowsAffected = clientProvider.get().delete("datacolumndirectory.delete", id);

		return rowsAffected;
	}

	@Override
	public void superDelete(Integer id) throws SQLException {
		// The row is looked up before deletion because the drop needs its table display name,
		// column name and currency column name.
		DataColumnDirectoryDTO model = findById(id);
		// Unlike delete, the row goes first and the physical column (plus any currency column) is
		// then dropped whether or not it holds data.
		clientProvider.get().delete("datacolumndirectory.delete", id);
		dropDataColumn(model);
	}

	@Override
	public int deleteByDataTableId(Integer dataTableId) throws SQLException {
		// Removes directory rows only; no physical column is dropped here.
		return clientProvider.get().delete("datacolumndirectory.deleteByDataTableId", dataTableId);
	}

	@Override
	public DataColumnDirectoryDTO findById(Integer id) throws SQLException {
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO) clientProvider.get().queryForObject("datacolumndirectory.findById", id);
		// currencyAware is not read from the row but inferred from a non-null currency column
		// name; the same rule is applied in each lookup below that sets it.
		if ((result != null) && (result.getCurrencyColumnName() != null))
			result.setCurrencyAware(true);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAll() throws SQLException {
		List<DataColumnDirectoryDTO> results = clientProvider.get().queryForList("datacolumndirectory.findAll");

		for (DataColumnDirectoryDTO result : results) {

			if (result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAllByTableName(String tableName) throws SQLException {
		List<DataColumnDirectoryDTO> results = clientProvider.get().queryForList("datacolumndirectory.findAllByTableName", tableName);

		for (DataColumnDirectoryDTO result : results) {

			if (result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAllByTableType(DataTableType type) throws SQLException {
		// The currency-aware flag is not derived in this method, so results carry whatever the
		// mapping sets.
		return clientProvider.get().queryForList("datacolumndirectory.findAllByTableType", type.name());
	}

	@Override
	public List<DataColumnDirectoryDTO> findAllByTableTypeList(List<DataTableType> types) throws SQLException {
		List<DataColumnDirectoryDTO> results = new ArrayList<DataColumnDirectoryDTO>();
		// One query per type, concatenated in the order of the given list; an empty list yields an
		// empty result without touching the database.
		for (DataTableType type : types) {
			results.addAll(findAllByTableType(type));
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAllActiveByTableTypeList(List<DataTableType> types, LocalDate startDate, LocalDate endDate) throws SQLException {
		// Enum names are passed as strings, together with the date bounds, in a single parameter
		// map.
		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : types) {
			tableTypes.add(type.name());
		}
		parameters.put("tableTypes", tableTypes);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);

		return clientProvider.get().queryForList("datacolumndirectory.findAllActiveByTableTypeList", parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAllByColumnDisplayNameList(List<String> columnDisplayNames) throws SQLException {
		List<DataColumnDirectoryDTO> results = clientProvider.get().queryForList("datacolumndirectory.findAllByColumnDisplayNameList", columnDisplayNames);
		for (DataColumnDirectoryDTO result : results) {
			if (result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}
		return results;
	}

	@Override
	public DataColumnDirectoryDTO findByColumnDisplayName(String columnDisplayName) throws SQLException {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("columnDisplayName", columnDisplayName);
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO) clientProvider.get().queryForObject("datacolumndirectory.findByColumnDisplayName", params);
		if ((result != null) && (result.getCurrencyColumnName() != null))
			result.setCurrencyAware(true);
		return result;
	}

	@Override
	public DataColumnDirectoryDTO findByColumnName(String columnName) throws SQLException {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("columnName", columnName);
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO) clientProvider.get().queryForObject("datacolumndirectory.findByColumnName", params);
		if ((result != null) && (result.getCurrencyColumnName() != null))
			result.setCurrencyAware(true);
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectoryDTO> findAllByUnitType(String unitTypeName) throws SQLException {
		return clientProvider.get().queryForList("datacolumndirectory.findAllByUnitType", unitTypeName);
	}

	@Override
	public boolean columnNameExists(String columnName) throws SQLException {
		Integer count = (Integer) clientProvider.get().queryForObject("datacolumndirectory.countExistingColumnName", columnName);
		// The count comes from directory rows, so a name counts as taken as soon as any entry uses
		// it.
		if (count > 0)
			return true;
		else
			return false;
	}

	/**
	 * Builds the ALTER parameters from the physical table name, the column name, the sparse flag
	 * as the string "true" or "false", and a SQL type taken from the unit type.
	 */
	private void createDataColumn(DataColumnDirectoryDTO model) throws SQLException {
		LOG.debug("createDataColumn for table display name - " + model.getDataTableDisplayName() + " and column display name " + model.getColumnDisplayName());
		Map<String, String> params = new HashMap<String, String>(4);
		String tableName = dataTableDirDAO.findTableNameByTableDisplayName(model.getDataTableDisplayName());
		params.put("tableName", tableName);
		params.put("columnName", model.getColumnName());
		params.put("sparseClause", Boolean.toString(model.isSparse()));

		// TODO: why are we not checking for null??

		UnitTypeDTO unitTypeDTO = (UnitTypeDTO) clientProvider.get().queryForObject("unittype.findByName", model.getUnitTypeName());
		// Encryption type NONE, matched case-insensitively, selects the plain SQL type. Any other
		// value needs the unit type's encrypted SQL type and is rejected when that is null.
		if (model.getEncryptionTypeName().equalsIgnoreCase("NONE")) {
			params.put("columnType", unitTypeDTO.getSqlDataType());
		} else {
			String colType = unitTypeDTO.getSqlEncryptedDataType();
			if (colType == null) {
				throw new IllegalArgumentException(String.format("Unit type %s doesn't support encryption", model.getUnitTypeName()));
			}
			params.put("columnType", colType);
		}

		clientProvider.get().insert("statement.addColumn", params);
		if (model.isCurrencyAware()) {
			LOG.debug("   currencyAware, also creating currency column");
			// The same map is reused, so the currency column goes into the same table under
			// columnName + "_crnc" with type INTEGER, then alterCurrencyColumn runs with those
			// values. Dropping later uses the stored currency column name instead of rebuilding
			// this suffix.
			params.put("columnName", model.getColumnName() + "_crnc");
			params.put("columnType", "INTEGER");
			clientProvider.get().insert("statement.addColumn", params);
			clientProvider.get().insert("statement.alterCurrencyColumn", params);
		}
	}

	private void dropDataColumn(DataColumnDirectoryDTO model) throws SQLException {
		dropDataColumn(model, true);
	}

	private void dropDataColumnIfEmpty(DataColumnDirectoryDTO model) throws SQLException {
		dropDataColumn(model, false);
	}

	/**
	 * With dropEvenIfNotEmpty false, checkEmptyColumn counts rows holding data in the column and
	 * any positive count aborts before anything is dropped. The main column is dropped before the
	 * currency column, and both drops share one parameter map.
	 */
	private void dropDataColumn(DataColumnDirectoryDTO model, boolean dropEvenIfNotEmpty) throws SQLException {
		LOG.debug("dropDataColumn for table display name - " + model.getDataTableDisplayName() + " and column display name " + model.getColumnDisplayName());

		Map<String, String> params = new HashMap<String, String>(2);
		String tableName = dataTableDirDAO.findTableNameByTableDisplayName(model.getDataTableDisplayName());
		params.put("tableName", tableName);
		params.put("columnName", model.getColumnName());

		if (!dropEvenIfNotEmpty) {
			Integer rows = (Integer) clientProvider.get().queryForObject("statement.checkEmptyColumn", params);
			if (rows > 0)
				throw new IllegalArgumentException("Error, cannot drop a column that is not empty - " + model.getDataTableDisplayName() + " " + model.getColumnName());
		}

		executeDropColumn(params);
		if (model.isCurrencyAware()) {
			LOG.debug("   currencyAware, also dropping currency column");
			params.put("columnName", model.getCurrencyColumnName());
			executeDropColumn(params);
		}
	}

	/**
	 * A drop that fails with a message saying an object depends on this column is handled by
	 * dropping that object as a constraint and retrying the drop once. Any other SQLException, and
	 * any failure of the retry, propagates unchanged.
	 */
	private void executeDropColumn(Map<String, String> params) throws SQLException {
		try {
			clientProvider.get().insert("statement.dropColumn", params);
		} catch (SQLException e) {
			String msg = e.getMessage();
			if (msg.contains("is dependent on column '" + params.get("columnName"))) {
				int index = msg.indexOf("The object '");
				msg = msg.substring(12);
				// 12 is length of "The object '" if index > -1
				index = msg.indexOf('\'');
				// The constraint name is the text up to the next quote; for a message beginning
				// "The object 'DF_amt' is dependent on column 'amt'" this gives DF_amt.
				String constraintName = msg.substring(0, index);
				params.put("constraintName", constraintName);
				clientProvider.get().insert("statement.dropConstraint", params);
				clientProvider.get().insert("statement.dropColumn", params);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Retrieve a unique column name based on the requested column display name.
	 * 
	 * @param columnDisplayName
	 *            the name to base the column name on
	 * @return the valid database name, with an appended integer based on the last column with the same name if that name is taken
	 */
	private String getUniqueColumnName(String columnDisplayName) throws SQLException {
		LOG.debug("getUniqueColumnName - input name = " + columnDisplayName);

		// replace display name with characters that are safe for database name. Also remove spaces.
		String columnName = DatabaseNameUtil.getValidDbName(columnDisplayName);
		// Uniqueness is judged against directory rows, not against the columns actually present in
		// the table.
		DataColumnDirectoryDTO exists = findByColumnName(columnName);
		if (exists == null)
			return columnName; // just use display name.. it should be unique
		else {
			String replacedColumnName = columnName.replaceAll("_", "!_"); // escape '_' char for sql like statement
			// find the max column name similar to replaced column name
			String maxColName = (String) clientProvider.get().queryForObject("datacolumndirectory.findMaxColumnName", replacedColumnName);
			LOG.debug("getUniqueColumnName - max DB name = " + maxColName);
			String newColumnName = null;
			if (maxColName == null) {
				// The first collision gets suffix 0001; for example, a taken "revenue" becomes
				// "revenue0001".
				newColumnName = columnName + "0001";
			} else {
				// extract the decimal suffix
				int suffixVal = Integer.parseInt(maxColName.substring(columnName.length())) + 1;
				if (suffixVal >= 10000)
					throw new IllegalArgumentException("Invalid column name, cannot increment greater than 9999 " + maxColName);

				// %04d zero-pads to four digits so suffixes keep a fixed width up to the 9999
				// limit.
				newColumnName = String.format("%s%04d", columnName, suffixVal);
			}
			return newColumnName;
		}
	}

	@Override
	public IGeneration findGeneration(String columnDisplayName) throws SQLException {
		// The queried timestamp is handed to GenerationNumber as returned, including null when no
		// row matches.
		Timestamp timestamp = (Timestamp) clientProvider.get().queryForObject("datacolumndirectory.findGeneration", columnDisplayName);
		return new GenerationNumber(timestamp);
	}

	@Override
	public void increaseGeneration(String columnDisplayName, String username) throws SQLException {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("name", columnDisplayName);
		parameters.put("lastModifiedByUsername", username);
		// The generation row is chosen by display name, and the username is recorded alongside the
		// update.
		clientProvider.get().update("datacolumndirectory.updateGeneration", parameters);
	}

	@Override
	public Map<String, IGeneration> findGenerations(Collection<String> columnDisplayNames) throws SQLException {
		// Names are sanitized before they reach the query, and the map keys come from the returned
		// rows, not from the caller's strings.
		List<String> sanitizedNames = StringSanitizer.sanitize(columnDisplayNames);
		List<NamedGenerationDTO> dtos = clientProvider.get().queryForList("datacolumndirectory.findGenerations", sanitizedNames);
		// Keyed by the row's own name, so names with no column are absent.
		Map<String, IGeneration> generations = Maps.newHashMap();
		for (NamedGenerationDTO dto : dtos) {
			generations.put(dto.getName(), new GenerationNumber(dto.getLastUpdated()));
		}
		return generations;
	}
}
