/*
 * Reads and writes time-series metadata attached to directory columns. Names given by callers are
 * display names. Each method resolves them through the column directory DAO to a column, then
 * through the table directory DAO to the physical table name, and passes those into the
 * "attributetimeseriesmetadata" statements. Unknown column names yield an empty list or zero
 * instead of an error.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AttributeTimeSeriesMetadataDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.key.AttributeTimeSeriesMetadataKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeTimeSeriesMetadataDAOImpl extends BaseDAO implements AttributeTimeSeriesMetadataDAO {

	/**
	 * Maps a column's table display name to the physical table name that the statements run
	 * against.
	 */
	private final DataTableDirectoryDAO dataTableDirDAO;
	/**
	 * Resolves display names to column records, and lists the columns of metadata tables for
	 * findAll.
	 */
	private final DataColumnDirectoryDAO dataColumnDirectoryDAO;
	
	@Inject
	public AttributeTimeSeriesMetadataDAOImpl(SqlMapClientProvider sqlMapClientProvider, DataTableDirectoryDAO dataTableDirDAO, DataColumnDirectoryDAO dataColumnDirectoryDAO) {
		super(sqlMapClientProvider);
		this.dataTableDirDAO = dataTableDirDAO;
		this.dataColumnDirectoryDAO = dataColumnDirectoryDAO;
	}

	@Override
	public AttributeTimeSeriesMetadataDTO<?> saveOrUpdate(AttributeTimeSeriesMetadataDTO<?> dto) throws SQLException {
		// If effdate and column exist then this is an update. Otherwise its an insert.
		if (dateAndColumnExist(dto)) {
			clientProvider.get().update("attributetimeseriesmetadata.update", dto);
		} else {
			clientProvider.get().insert("attributetimeseriesmetadata.save", dto);
		}
		return dto;
	}
	
	/**
	 * A DTO without a data table name is treated as new and is inserted without querying;
	 * otherwise the exists statement decides between update and insert.
	 */
	private boolean dateAndColumnExist(AttributeTimeSeriesMetadataDTO<?> dto) throws SQLException {
		if (dto.getDataTableName() == null){
			return false;
		} else {
			return (Boolean) clientProvider.get().queryForObject("attributetimeseriesmetadata.exists", dto);
		}
	}

	@Override
	public int delete(AttributeTimeSeriesMetadataKey id) throws SQLException {
		return clientProvider.get().delete("attributetimeseriesmetadata.delete", id);
	}

	@Override
	public AttributeTimeSeriesMetadataDTO<?> findById(AttributeTimeSeriesMetadataKey id) throws SQLException {
		return (AttributeTimeSeriesMetadataDTO<?>) clientProvider.get().queryForObject("attributetimeseriesmetadata.findById", id);
	}

	@Override
	public List<AttributeTimeSeriesMetadataDTO<?>> findAll() throws SQLException {
		List<AttributeTimeSeriesMetadataDTO<?>> retVal = Lists.newArrayList();
		// Collects every column whose table is of type DATA_COLUMN_METADATA and concatenates the
		// per-column results, so one query runs per such column.
		List<DataColumnDirectoryDTO> columns = dataColumnDirectoryDAO.findAllByTableType(DataTableType.DATA_COLUMN_METADATA);
		for (DataColumnDirectoryDTO column : columns) {
			retVal.addAll(findAllByName(column));
		}
		return retVal;
	}

	@Override
	public <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByName(String name) throws SQLException {
		DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findByColumnDisplayName(name);
		// An unknown display name is not an error here; callers get an empty list.
		if (column == null) {
			return Lists.newArrayList();
		}
		return findAllByName(column);
	}
	
	private <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByName(DataColumnDirectoryDTO column) throws SQLException {
		// The physical table name is looked up on every call. It becomes the dataTableName
		// parameter next to the column's physical name.
		String tableName = dataTableDirDAO.findTableNameByTableDisplayName(column.getDataTableDisplayName());
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("columnName", column.getColumnName());
		params.put("dataTableName", tableName);
		return clientProvider.get().queryForList("attributetimeseriesmetadata.findAllByName", params);
	}

	@Override
	public <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByNameAndColumnName(String name, String attributeName) throws SQLException {
		DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findByColumnDisplayName(name);
		DataColumnDirectoryDTO attributeColumn = dataColumnDirectoryDAO.findByColumnDisplayName(attributeName);
		// Both names must resolve. The first picks the physical table and column, while the second
		// contributes only its column id as dataColumnId.
		if (column == null || attributeColumn == null) {
			return Lists.newArrayList();
		} else {
			String tableName = dataTableDirDAO.findTableNameByTableDisplayName(column.getDataTableDisplayName());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("columnName", column.getColumnName());
			params.put("dataTableName", tableName);
			params.put("dataColumnId", attributeColumn.getDataColumnId());
			return clientProvider.get().queryForList("attributetimeseriesmetadata.findAllByNameAndColumnId", params);
		}
	}
	
	@Override
	public int deleteAllByColumnName(String name) throws SQLException {
		DataColumnDirectoryDTO column = dataColumnDirectoryDAO.findByColumnDisplayName(name);
		if (column == null) {
			return 0;
		}
		// Deletes from every table of type DATA_COLUMN_METADATA, not only the column's own table,
		// and sums the row counts: tables deleting 2, 0 and 1 rows return 3. An unknown name
		// returns 0 before any table is read.
		List<DataTableDirectoryDTO> tables = dataTableDirDAO.findAllByTableType(DataTableType.DATA_COLUMN_METADATA);
		int retval = 0;
		for (DataTableDirectoryDTO table : tables) {
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("dataTableName", table.getTableName());
			params.put("dataColumnId", column.getDataColumnId());
			retval += clientProvider.get().delete("attributetimeseriesmetadata.deleteByColumnName", params);
		}
		return retval;
	}
}
