/*
 * Stores tag assignments on data columns, keyed by DataColumnTagKey, and looks them up by column
 * display name, by tag, or by tag combined with table types and an optional active date range.
 * saveOrUpdate inserts only when no row with the same key exists, so it never changes an existing
 * assignment. Table types are sent to the statements as enum name strings in a parameter map
 * alongside the tag name.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnTagDAO;
import com.teltavo.dataaccess.dto.DataColumnTagDTO;
import com.teltavo.dataaccess.key.DataColumnTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class DataColumnTagDAOImpl extends BaseDAO implements DataColumnTagDAO {

	@Inject
	public DataColumnTagDAOImpl(SqlMapClientProvider sqlMapClientProvider) {
		super(sqlMapClientProvider);
	}

	@Override
	public DataColumnTagDTO saveOrUpdate(DataColumnTagDTO model) throws SQLException {
		// The lookup and the insert are separate statements. If the key already exists nothing is
		// written, and the model is returned unchanged in both cases.
		if (findById(model.toKey()) == null) {
			clientProvider.get().insert("datacolumntag.save", model);
		}
		return model;
	}

	@Override
	public int delete(DataColumnTagKey key) throws SQLException {
		return clientProvider.get().delete("datacolumntag.delete", key);
	}

	@Override
	public int deleteByColumnDisplayName(String columnDisplayName) throws SQLException {
		return clientProvider.get().delete("datacolumntag.deleteByColumnDisplayName", columnDisplayName);
	}

	@Override
	public int deleteByTableDisplayName(String tableDisplayName) throws SQLException {
		// Removes tag assignments for every column of the table identified by its display name.
		return clientProvider.get().delete("datacolumntag.deleteByTableDisplayName", tableDisplayName);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnTagDTO> findAllTagsPresent(String columnDisplayName) throws SQLException {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("columnDisplayName", columnDisplayName);
		return clientProvider.get().queryForList("datacolumntag.findAllTagsPresent", params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnTagDTO> findAllByTag(String tagName) throws SQLException {
		return clientProvider.get().queryForList("datacolumntag.findAllByTag", tagName);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnTagDTO> findAllByTagAndTableType(String tagName, List<DataTableType> tableTypes) throws SQLException {
		// Each enum is reduced to its name, so the statement matches on type names, not on enum
		// objects.
		List<String> tableTypeNames = Lists.newArrayListWithCapacity(tableTypes.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : tableTypes) {
			tableTypeNames.add(type.name());
		}
		parameters.put("tableTypes", tableTypeNames);
		parameters.put("tagName", tagName);
		return clientProvider.get().queryForList("datacolumntag.findAllByTableTypeList", parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnTagDTO> findAllActiveByTagAndTableType(String tagName, List<DataTableType> tableTypes, LocalDate startDate, LocalDate endDate) throws SQLException {
		// This builds the same map as findAllByTagAndTableType plus the two date bounds and sends
		// it to a separate active-only statement.
		List<String> tableTypeNames = Lists.newArrayListWithCapacity(tableTypes.size());
		Map<String, Object> parameters = Maps.newHashMap();
		for (DataTableType type : tableTypes) {
			tableTypeNames.add(type.name());
		}
		parameters.put("tableTypes", tableTypeNames);
		parameters.put("tagName", tagName);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);

		return clientProvider.get().queryForList("datacolumntag.findAllActiveByTableTypeList", parameters);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<DataColumnTagDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("datacolumntag.findAll");
	}

	@Override
	public DataColumnTagDTO findById(DataColumnTagKey key) throws SQLException {
		return (DataColumnTagDTO) clientProvider.get().queryForObject("datacolumntag.findById", key);
	}
}
