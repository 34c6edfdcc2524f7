/*
 * Keeps a directory of data columns, each mapping a display name to a generated database column
 * name in a physical table, and keeps that table's schema in step with the directory. Saving a new
 * entry derives a unique column name, inserts the directory row and then adds the column to the
 * table. A currency-aware entry also gets an INTEGER currency column. The injected table directory
 * DAO resolves physical table names and raises the table's generation. Deleting drops the physical
 * column before the directory row, refusing when the column holds data unless the forced variant
 * is used. Most lookups derive the currencyAware flag from the presence of a currency column name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectorySummaryDTO;
import com.teltavo.dataaccess.dto.UnitTypeDTO;
import com.teltavo.dataaccess.util.DatabaseNameUtil;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class DataColumnDirectoryDAOImpl extends AbstractBaseNameGenerationDAO implements DataColumnDirectoryDAO {
	private static final Logger LOG = Logger.getLogger(DataColumnDirectoryDAOImpl.class);
	
	/**
	 * Turns a table display name into the physical table name used by the add and drop column
	 * statements, and raises the table's generation before a column is added.
	 */
	private final DataTableDirectoryDAO dataTableDirDAO;
	
	@Inject
	public DataColumnDirectoryDAOImpl(SqlMapClient client, DataTableDirectoryDAO dataTableDirDAO) {
		super(client, "datacolumndirectory");
		this.dataTableDirDAO = dataTableDirDAO;
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public DataColumnDirectoryDTO saveOrUpdate(DataColumnDirectoryDTO model) throws SQLException {
		// Matching is by column display name only, so a display name already present turns the
		// call into an update whatever table the caller named. The method carries a RETRY action
		// for unique exceptions because the name lookup and the insert are separate statements.
		DataColumnDirectoryDTO result = null;
		LOG.debug("saveOrUpdate data column, columnDisplayName: "+model.getColumnDisplayName());
		// Both names are checked before any database call, so invalid input leaves nothing
		// written.
		if(model.getDataTableDisplayName() == null || model.getColumnDisplayName() == null)
			throw new IllegalArgumentException("Error, dataTableName, and columnDisplayName are required.");
		
		// The unit type is looked up in createDataColumn to choose the column's SQL type, so it is
		// required up front even though only the insert path uses it.
		if(model.getUnitTypeName() == null)
			throw new IllegalArgumentException("Error, unitTypeName is required (used to determine SQL and Java data types).");
		
		DataColumnDirectoryDTO existent = findByColumnDisplayName(model.getColumnDisplayName());
		if(existent == null) {
			// The generated name, not the display name, becomes the physical column; a clash on
			// "sales_tax" yields a suffixed name such as "sales_tax0001" (see
			// getUniqueColumnName).
			model.setColumnName(getUniqueColumnName(model.getColumnDisplayName()));
			LOG.debug(" SAVE column, validDbName (derived from display name): "+model.getColumnName());
			// The directory row is inserted before the physical column is added. createDataColumn
			// also sets the model's dataTableName, which is why the table name logged below is
			// filled in on this path.
			client.insert("datacolumndirectory.save", model);
			result = model;
			this.createDataColumn(model);
		}
		else {
			// On update the stored column name, table name, id and table display name overwrite
			// the caller's values, so an update can neither rename the physical column nor move it
			// to another table; no ALTER runs on this path.
			model.setColumnName(existent.getColumnName());
			model.setDataTableName(existent.getDataTableName());
			model.setDataColumnId(existent.getDataColumnId());
			model.setDataTableDisplayName(existent.getDataTableDisplayName());
			LOG.debug(" UPDATE column");
			client.update("datacolumndirectory.update", model);
			result = model;
		}
		LOG.info("table name "+result.getDataTableName());
		return result;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public int delete(Integer id) throws SQLException {
		int rowsAffected = 0;
		// The physical column is dropped before the directory row, so a column holding data throws
		// IllegalArgumentException and the row is kept. The return value counts only directory
		// rows removed.
		DataColumnDirectoryDTO model = this.findById(id);
		//delete the column only if it doesn't have data.
		this.dropDataColumnIfEmpty(model);
		rowsAffected = client.delete("datacolumndirectory.delete", id);
		return rowsAffected;
	}
	
	@Override
	public void superDelete(Integer id) throws SQLException {
		// Unlike delete, drops the physical column and any currency column even when they hold
		// data, then removes the directory row.
		DataColumnDirectoryDTO model = this.findById(id);
		this.dropDataColumn(model);
		client.delete("datacolumndirectory.delete", id);
	}
	
	@Override
	public int deleteByDataTableId(Integer dataTableId) throws SQLException {
		// Removes only the directory rows for the table; no physical column is dropped here.
		return client.delete("datacolumndirectory.deleteByDataTableId", dataTableId);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public DataColumnDirectoryDTO findById(Integer id) throws SQLException {
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO)client.queryForObject("datacolumndirectory.findById", id);
		// currencyAware is derived on read: an entry with a currency column name is flagged true,
		// and the drop path relies on that flag to drop the second column too.
		if(result != null && result.getCurrencyColumnName() != null)
			result.setCurrencyAware(true);
		return result;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public List<DataColumnDirectoryDTO> findAll() throws SQLException {
		List<DataColumnDirectoryDTO> results = (List<DataColumnDirectoryDTO>)client.queryForList("datacolumndirectory.findAll");
		for(DataColumnDirectoryDTO result : results) {
			if(result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}
		return results;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public List<DataColumnDirectoryDTO> findAllByTableDisplayName(String tableName) throws SQLException {
		List<DataColumnDirectoryDTO> results = (List<DataColumnDirectoryDTO>)client.queryForList("datacolumndirectory.findAllByTableName", tableName);
		for(DataColumnDirectoryDTO result : results) {
			if(result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}
		return results;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DataColumnDirectoryDTO> findAllByTableType(DataTableType type) throws SQLException {
		// The type is passed by its enum name; unlike findAll, no currencyAware flag is derived on
		// these results.
		return (List<DataColumnDirectoryDTO>)client.queryForList("datacolumndirectory.findAllByTableType", type.name());
	}

	@Override
	public List<DataColumnDirectoryDTO> findAllByTableTypeList(List<DataTableType> types) throws SQLException {
		// Enum constants are sent by name as a list parameter, and an empty types list goes to the
		// query unchanged. Results here are not flagged currencyAware.
		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : types){
			tableTypes.add(type.name());
		}
		parameters.put("tableTypes", tableTypes);
		return client.queryForList("datacolumndirectory.findAllByTableTypeList", parameters);
	}
	
	@Override
	public List<DataColumnDirectorySummaryDTO> findAllNamesByTableTypeList(List<DataTableType> types) throws SQLException {
		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : types){
			tableTypes.add(type.name());
		}
		parameters.put("tableTypes", tableTypes);
		return client.queryForList("datacolumndirectory.findAllNamesByTableTypeList", parameters);
	}
	
	@Override
	public List<DataColumnDirectoryDTO> findAllActiveByTableTypeList(List<DataTableType> types, LocalDate startDate, LocalDate endDate) throws SQLException {
		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : types){
			tableTypes.add(type.name());
		}
		parameters.put("tableTypes", tableTypes);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		return client.queryForList("datacolumndirectory.findAllActiveByTableTypeList", parameters);
	}

	@Override
	public List<DataColumnDirectoryDTO> findAllByColumnDisplayNameList(Collection<String> columnDisplayNames) throws SQLException{
		// An empty collection returns a fresh empty list without querying; otherwise the names
		// pass through StringSanitizer before being used as the query's list parameter.
		if(columnDisplayNames.isEmpty()){
			return Lists.newArrayList();
		}
		List<String> sanitizedNames = StringSanitizer.sanitize(columnDisplayNames);
		List<DataColumnDirectoryDTO> results = (List<DataColumnDirectoryDTO>)client.queryForList("datacolumndirectory.findAllByColumnDisplayNameList", sanitizedNames);
		for(DataColumnDirectoryDTO result : results) {
			if(result.getCurrencyColumnName() != null)
				result.setCurrencyAware(true);
		}
		return results;
	}

	@Override
	public List<DataColumnDirectorySummaryDTO> findAllNamesByNameList(Collection<String> columnDisplayNames) throws SQLException {
		if(columnDisplayNames.isEmpty()){
			return Lists.newArrayList();
		}
		List<String> sanitizedNames = StringSanitizer.sanitize(columnDisplayNames);
		return (List<DataColumnDirectorySummaryDTO>)client.queryForList("datacolumndirectory.findAllNamesByColumnDisplayNameList", sanitizedNames);
	}
	
	/** 
	 * {@inheritDoc}
	 */
	@Override
	public DataColumnDirectoryDTO findByColumnDisplayName(String columnDisplayName) throws SQLException {
		// Returns null when no entry has this display name. saveOrUpdate uses that null to choose
		// insert over update, and findByKey delegates here.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("columnDisplayName", columnDisplayName);
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO)client.queryForObject("datacolumndirectory.findByColumnDisplayName", params);
		if(result != null && result.getCurrencyColumnName() != null)
			result.setCurrencyAware(true);
		return result;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public DataColumnDirectoryDTO findByColumnName(String columnName) throws SQLException {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("columnName", columnName);
		// Looks up by generated column name; getUniqueColumnName accepts a candidate name when
		// this returns null.
		DataColumnDirectoryDTO result = (DataColumnDirectoryDTO)client.queryForObject("datacolumndirectory.findByColumnName", params);
		if(result != null && result.getCurrencyColumnName() != null)
			result.setCurrencyAware(true);
		return result;
	}

	/** 
	 * {@inheritDoc}
	 */
	@Override
	public List<DataColumnDirectoryDTO> findAllByUnitType(String unitTypeName) throws SQLException {
		return (List<DataColumnDirectoryDTO>)client.queryForList("datacolumndirectory.findAllByUnitType", unitTypeName);
	}
	
	@Override
	public boolean columnNameExists(String columnName) throws SQLException {
		Integer count = (Integer)client.queryForObject("datacolumndirectory.countExistingColumnName", columnName);
		// The count is of directory rows using this generated column name; any count above zero
		// means it exists.
		if(count > 0) return true; else return false;
	}
	
	@Override
	public boolean columnDisplayNameExists(String displayName) throws SQLException {
		return (Boolean)client.queryForObject("datacolumndirectory.nameExist", displayName);
	}
	
	private void createDataColumn(DataColumnDirectoryDTO model) throws SQLException {
		LOG.debug("createDataColumn for table display name - " + model.getDataTableDisplayName() + " and column display name " + model.getColumnDisplayName());
		// The table generation is raised before the ALTER runs, and the physical table name
		// resolved here is written back onto the model as well as used for the statement.
		dataTableDirDAO.increaseGeneration(model.getDataTableDisplayName(), model.getLastModifiedByUser());
		Map<String, String> params= new HashMap<String, String>(4);
		String tableName = dataTableDirDAO.findTableNameByTableDisplayName(model.getDataTableDisplayName());
		model.setDataTableName(tableName);
		params.put("tableName", tableName);
		params.put("columnName", model.getColumnName());
		// The sparse flag is passed as the text "true" or "false".
		params.put("sparseClause", Boolean.toString(model.isSparse()));
		UnitTypeDTO unitTypeDTO = (UnitTypeDTO)client.queryForObject("unittype.findByName", model.getUnitTypeName());
		
		// Encryption type "NONE", in any case, uses the unit type's plain SQL type. Any other
		// value needs the unit type's encrypted SQL type and throws IllegalArgumentException when
		// there is none; at that point saveOrUpdate has already inserted the directory row.
		if (model.getEncryptionTypeName().equalsIgnoreCase("NONE")){
			params.put("columnType", unitTypeDTO.getSqlDataType());
		}else{
			String colType = unitTypeDTO.getSqlEncryptedDataType();
			if (colType == null){
				throw new IllegalArgumentException(String.format("Unit type %s doesn't support encryption", model.getUnitTypeName()));
			}else{
				params.put("columnType", colType);
			}
		}
		
		client.insert("statement.addColumn", params);
		if(model.isCurrencyAware()) {
			LOG.debug("   currencyAware, also creating currency column");
			// create the currency column
			params.put("columnName", model.getColumnName()+"_crnc");
			// The same params map is reused, keeping the table name. The currency column is named
			// after the column plus "_crnc", for example "sales_tax_crnc", with type INTEGER, and
			// alterCurrencyColumn then runs with those values.
			params.put("columnType", "INTEGER");
			client.insert("statement.addColumn", params);
			client.insert("statement.alterCurrencyColumn", params);
		}
	}
	
	private void dropDataColumn(DataColumnDirectoryDTO model) throws SQLException {
		dropDataColumn(model, true);
	}
	
	private void dropDataColumnIfEmpty(DataColumnDirectoryDTO model) throws SQLException {
		dropDataColumn(model, false);
	}
	
	/**
	 * With dropEvenIfNotEmpty false, rows are first counted through checkEmptyColumn, and any
	 * count above zero throws IllegalArgumentException before anything is dropped.
	 */
	private void dropDataColumn(DataColumnDirectoryDTO model, boolean dropEvenIfNotEmpty) throws SQLException {
		LOG.debug("dropDataColumn for table display name - " + model.getDataTableDisplayName() + " and column display name " + model.getColumnDisplayName());
		Map<String, String> params= new HashMap<String, String>(2);
		String tableName = dataTableDirDAO.findTableNameByTableDisplayName(model.getDataTableDisplayName());
		params.put("tableName", tableName);
		params.put("columnName", model.getColumnName());
		if(!dropEvenIfNotEmpty) {
			// check if column is empty
			Integer rows= (Integer) client.queryForObject("statement.checkEmptyColumn", params);
			if (rows > 0)
			throw new IllegalArgumentException("Error, cannot drop a column that is not empty - " + model.getDataTableDisplayName() + " " +
			model.getColumnName());
		}
		
		executeDropColumn(params);
		// The currency column is dropped under the name stored in currencyColumnName, reusing the
		// map so the table name stays set.
		if (model.isCurrencyAware()){
			LOG.debug("   currencyAware, also dropping currency column");
			// drop the currency column
			params.put("columnName", model.getCurrencyColumnName());
			executeDropColumn(params);
		}
	}

	/**
	 * The drop is issued through client.insert. When it fails because an object depends on the
	 * column, a name is read from the error text up to the next apostrophe, dropped as a
	 * constraint, and the column drop is tried once more. Any other SQLException is rethrown, and
	 * a failure in the retry propagates.
	 */
	private void executeDropColumn(Map<String, String> params) throws SQLException {
		try{
			client.insert("statement.dropColumn", params);
		} catch (SQLException e){
			String msg = e.getMessage();
			if (msg.contains("is dependent on column '" + params.get("columnName"))){
				// a constraint depends on the column: drop it, then retry dropping the column
				int index = msg.indexOf("The object '");
				msg = msg.substring(12);
				index = msg.indexOf('\'');
				String constraintName = msg.substring(0, index);
				params.put("constraintName", constraintName);
				client.insert("statement.dropConstraint", params);
				client.insert("statement.dropColumn", params);
			} else {
				// unknown error
				throw e;
			}
		}
	}

	private String getUniqueColumnName(String columnDisplayName) throws SQLException {
		LOG.debug("getUniqueColumnName - input name = " + columnDisplayName);
		// The display name is first made a valid database name; if no directory entry uses that
		// name it is returned unchanged.
		String columnName = DatabaseNameUtil.getValidDbName(columnDisplayName);
		DataColumnDirectoryDTO exists = findByColumnName(columnName);
		if(exists == null)
			return columnName;
		else {
			// replacing "_" with "!_" to be used in LIKE query, since SQL Server treats "_" as a wild card.
			String replacedColumnName = columnName.replaceAll("_", "!_");
			String maxColName = (String) client.queryForObject("datacolumndirectory.findMaxColumnName", replacedColumnName);
			LOG.debug("getUniqueColumnName - max DB name = " + maxColName);
			String newColumnName = null;
			if(maxColName == null) {
				newColumnName = columnName+"0001";
			}
			else {
				// this gets the generated suffix as a +1 value
				int suffixVal = Integer.parseInt(maxColName.substring(columnName.length()))+1;
				// Suffixes are four zero-padded digits, so 9999 is the last one; reaching 10000
				// throws IllegalArgumentException.
				if(suffixVal >= 10000) {
					throw new IllegalArgumentException("Invalid column name, cannot increment greater than 9999 "+maxColName);
				}
				else {
					newColumnName = String.format("%s%04d", columnName, suffixVal);
				}
			}
			return newColumnName;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnDirectorySummaryDTO> findAllByOwnerAndTableTypeList(String ownerUsername, List<DataTableType> types) throws SQLException {
		// The owner is sent under the "username" key along with the table type names; an empty
		// types list is passed through unchanged.
		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : types){
			tableTypes.add(type.name());
		}
		parameters.put("tableTypes", tableTypes);		
		parameters.put("username", ownerUsername);
		return client.queryForList("datacolumndirectory.findAllByOwner", parameters);
	}
	
	@Override
	public Set<DataColumnDirectorySummaryDTO> findAllByOwnerAndTagDynamic(List<DataTableType> types,
			String ownerUsername, String tagName) throws SQLException {

		// Null or empty types throws IllegalArgumentException before any query runs.
		Preconditions.checkArgument(CollectionUtils.isNotEmpty(types), "Table types cannot be null nor empty");

		List<String> tableTypes = Lists.newArrayListWithCapacity(types.size());
		for (DataTableType type : types){
			tableTypes.add(type.name());
		}

		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tableTypes", tableTypes);
		parameters.put("ownerUsername", ownerUsername);
		parameters.put("tagName", tagName);

		// Returned as a HashSet, so summaries that are equal under their equals method collapse
		// into one and the query's order is lost.
		return Sets.newHashSet(client.<DataColumnDirectorySummaryDTO>queryForList("datacolumndirectory.findAllByOwnerAndTagDynamic", parameters));
	}
	
	@Override
	public BaseAuthorizationDTO findByKey(String key) throws SQLException {
		// The authorization key is the column display name.
		return findByColumnDisplayName(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> findNamesByUnitTypeAndOwner(String unitTypeName, String ownerUsername) throws SQLException {
		// Both filters go to the statement as map entries; the strings returned are whatever that
		// statement selects.
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("unitTypeName", unitTypeName);
		parameters.put("ownerUsername", ownerUsername);
		return client.queryForList("datacolumndirectory.findAllByUnitTypeAndOwner", parameters);
	}
}
