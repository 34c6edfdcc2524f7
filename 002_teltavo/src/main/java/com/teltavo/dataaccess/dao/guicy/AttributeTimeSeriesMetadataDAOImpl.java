/*
 * Reads and writes time-series attribute metadata spread over several physical data tables. The
 * column directory turns a display name into a column and its table, and the table-directory cache
 * turns that table's display name into the physical table name. Queries are parameterized by that
 * table name plus a column name or column id. findAll gathers results column by column over every
 * metadata-type column, while deleteAllByColumnName sums the deletes over every metadata-type
 * table listed in the table directory.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.IDataTableDirectoryCache;
import com.teltavo.dataaccess.dao.AttributeTimeSeriesMetadataDAO;
import com.teltavo.dataaccess.dao.DataColumnDirectoryDAO;
import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AttributeTimeSeriesMetadataDTO;
import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.key.AttributeTimeSeriesMetadataKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeTimeSeriesMetadataDAOImpl extends BaseDAO implements AttributeTimeSeriesMetadataDAO
{
	/**
	 * Used only by deleteAllByColumnName, to list the metadata-type tables.
	 */
	private final DataTableDirectoryDAO dataTableDirDAO;
	/**
	 * Maps a table display name to the physical table name passed to the queries.
	 */
	private final IDataTableDirectoryCache cache;
	private final DataColumnDirectoryDAO dataColumnDirectoryDAO;
	@Inject
	public AttributeTimeSeriesMetadataDAOImpl(SqlMapClient client, DataTableDirectoryDAO dataTableDirDAO, IDataTableDirectoryCache cache, DataColumnDirectoryDAO dataColumnDirectoryDAO) {
		super(client);
		this.dataTableDirDAO = dataTableDirDAO;
		this.dataColumnDirectoryDAO = dataColumnDirectoryDAO;
		this.cache = cache;
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public AttributeTimeSeriesMetadataDTO<?> saveOrUpdate(AttributeTimeSeriesMetadataDTO<?> model) throws SQLException {
	    // A model with no table name skips the existence query and is always inserted; otherwise
	    // the exists statement chooses between update and insert.
	    if(dateAndColumnExist(model)){
	        client.update("attributetimeseriesmetadata.update", model);
	    }else{
	        client.insert("attributetimeseriesmetadata.save", model);
	    }
        return model;
	}
	
    private boolean dateAndColumnExist(AttributeTimeSeriesMetadataDTO<?> model)throws SQLException{
        if(model.getDataTableName() == null){
            return false;
        }
        return (Boolean) client.queryForObject("attributetimeseriesmetadata.exists", model);
    }

	@Override
	public int delete(AttributeTimeSeriesMetadataKey id) throws SQLException {
		return client.delete("attributetimeseriesmetadata.delete", id);
	}

	@Override
	public AttributeTimeSeriesMetadataDTO<?> findById(AttributeTimeSeriesMetadataKey id) throws SQLException {
		return (AttributeTimeSeriesMetadataDTO<?>) client.queryForObject("attributetimeseriesmetadata.findById", id);
	}

	@Override
	public List<AttributeTimeSeriesMetadataDTO<?>> findAll() throws SQLException {
		List<AttributeTimeSeriesMetadataDTO<?>> retVal = Lists.newArrayList();

		// Each metadata-type column is read through the private overload, so the combined list
		// holds the rows of each column in the order the columns are returned; with no such
		// columns the list is empty.
		List<DataColumnDirectoryDTO> columns = this.dataColumnDirectoryDAO.findAllByTableType(DataTableType.DATA_COLUMN_METADATA);
		for (DataColumnDirectoryDTO column : columns) {
			retVal.addAll(this.findAllByName(column));
		}

		return  retVal;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByName(String name) throws SQLException {
		// An unknown display name yields a null column, and an empty list is returned.
		DataColumnDirectoryDTO column = this.dataColumnDirectoryDAO.findByColumnDisplayName(name);
		if (column == null) {
			return Lists.newArrayList();
		}
		return this.findAllByName(column);
	}

	@SuppressWarnings("unchecked")
	private <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByName(DataColumnDirectoryDTO column) throws SQLException {
		// The column's table display name is resolved through the cache, and that physical name
		// plus the column's own name select the rows.
		String tableName = this.cache.getTableName(column.getDataTableDisplayName());

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("columnName", column.getColumnName());
		params.put("dataTableName", tableName);

		return (List<AttributeTimeSeriesMetadataDTO<T>>) client.queryForList("attributetimeseriesmetadata.findAllByName", params);
    }
	
	@SuppressWarnings("unchecked")
	@Override
	public <T> List<AttributeTimeSeriesMetadataDTO<T>> findAllByNameAndColumnName(String name,  String attributeName) throws SQLException {
		// name supplies the table and column to read, while attributeName supplies only the data
		// column id used as a filter; if either display name is unknown, an empty list is
		// returned.
		DataColumnDirectoryDTO column = this.dataColumnDirectoryDAO.findByColumnDisplayName(name);
		DataColumnDirectoryDTO attributeColumn = this.dataColumnDirectoryDAO.findByColumnDisplayName(attributeName);

	    if(column != null && attributeColumn != null) {
	        String tableName = this.cache.getTableName(column.getDataTableDisplayName());
	        Map<String, Object> params = new HashMap<String, Object>();
            params.put("columnName", column.getColumnName());
            params.put("dataTableName", tableName);
            params.put("dataColumnId", attributeColumn.getDataColumnId());
            
	        return (List<AttributeTimeSeriesMetadataDTO<T>>) client.queryForList("attributetimeseriesmetadata.findAllByNameAndColumnId", params);
	    }

        return Lists.newArrayList();
	}

    @Override
    public int deleteAllByColumnName(String name) throws SQLException {
        DataColumnDirectoryDTO column = this.dataColumnDirectoryDAO.findByColumnDisplayName(name);
        if (column == null) {
            return 0;
        }
        // Every metadata-type table is visited, not only the column's own table, and the per-table
        // delete results are summed. Example: three tables reporting 2, 0 and 5 give 7.
        List<DataTableDirectoryDTO> tables = this.dataTableDirDAO.findAllByTableType(DataTableType.DATA_COLUMN_METADATA);
        int retval = 0;
        // With no metadata tables the result is 0. An unknown name returns 0 before this point.
        for (DataTableDirectoryDTO table : tables) {
            Map<String, Object> params = new HashMap<String,Object>(2);
            params.put("dataTableName", table.getTableName());
            params.put("dataColumnId", column.getDataColumnId());
            retval += this.client.delete("attributetimeseriesmetadata.deleteByColumnName", params);
        }
        return retval;
    }

}
