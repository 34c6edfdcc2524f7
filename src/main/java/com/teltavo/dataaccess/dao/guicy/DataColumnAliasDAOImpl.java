/*
 * Reads and writes column aliases identified by a DataColumnAliasKey. Each call packs its
 * arguments into a parameter map or key and runs a named datacolumnalias statement. Lookups,
 * deletes and reference queries on a column display name share one map key, and several also pass
 * a date or start date. saveOrUpdate looks the key up first and then inserts or updates.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.DataColumnAliasDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.DataColumnAliasDTO;
import com.teltavo.dataaccess.key.DataColumnAliasKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

public class DataColumnAliasDAOImpl extends BaseDAO implements DataColumnAliasDAO {
	protected final static int MAX_NUMBER_OF_PARAMETERS = 2000;
	
	/**
	 * The map key used by every statement that filters on a column display name; it must match the
	 * name the mapped statements read.
	 */
	private static final String COLUMN_DISPLAY_NAME = "columnDisplayName";
	
	@Inject
	public DataColumnAliasDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public Collection<DataColumnAliasDTO> findAllByName(String columnDisplayName) throws SQLException {
		// Passes null start and end dates, so the statement receives both keys set to null.
		return findByName(columnDisplayName, null, null);
	}

	@Override
	public Collection<DataColumnAliasDTO> findByName(String columnDisplayName, LocalDate startDate, LocalDate endDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);	
		params.put("startDate", startDate);	
		params.put("endDate", endDate);
		
		return (Collection<DataColumnAliasDTO>) client.queryForList("datacolumnalias.findAllByName", params);
	}

	@Override
	public DataColumnAliasDTO findById(DataColumnAliasKey id) throws SQLException {
		return (DataColumnAliasDTO) client.queryForObject("datacolumnalias.findById", id);
	}

	@Override
	public List<DataColumnAliasDTO> findAll() throws SQLException {
		return (List<DataColumnAliasDTO>) client.queryForList("datacolumnalias.findAll");
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public DataColumnAliasDTO saveOrUpdate(DataColumnAliasDTO dto) throws SQLException {
		// Insert or update is decided by looking up the whole key, and the same dto is returned
		// either way. The RETRY action on unique exceptions covers a row with that key appearing
		// between the lookup and the insert.
		DataColumnAliasDTO existent = findById(dto.getKey());
		if (existent == null) 
			client.insert("datacolumnalias.save", dto);
		else
			client.update("datacolumnalias.update", dto);
		return dto;
	}

	@Override
	public int delete(DataColumnAliasKey id) throws SQLException {
		return client.delete("datacolumnalias.delete", id);
	}
	
	@Override
	public int delete(String columnDisplayName) throws SQLException {
		return client.delete("datacolumnalias.deleteByName", columnDisplayName);
	}

	@Override
	public int deleteReferencing(String columnDisplayName) throws SQLException {
		return client.delete("datacolumnalias.deleteReferencingName", columnDisplayName);
	}

	@Override
	public int deleteReferencing(String columnDisplayName, LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);	
		params.put("date", date);	
		
		return client.delete("datacolumnalias.deleteReferencingNameAndDate", params);
	}

	@Override
	public int deleteAliasesWithPrefix(String prefix) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		// "%" is appended for a prefix match, so "rev" becomes "rev%".
		params.put("prefix", prefix + "%");	
		return client.delete("datacolumnalias.deleteWithPrefix", params);
	}

	@Override
	public int deleteAliasesWithPrefix(String prefix, LocalDate startDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("prefix", prefix + "%");	
		// Runs the same statement as the one-argument form with a startDate key added; the
		// one-argument form leaves startDate absent from the map.
		params.put("startDate", startDate);
		return client.delete("datacolumnalias.deleteWithPrefix", params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<String> getDistinctAliasesForAttribute(String columnDisplayName, LocalDate startDate) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);
		params.put("startDate", startDate);
		
		return client.queryForList("datacolumnalias.getDistinctAliasesPointedToByAttrName", params);
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<String> getDistinctAliasesForAttribute(String columnDisplayName) throws SQLException {
		// Leaves startDate out of the map, so the shared statement runs without it, unlike the
		// overload above.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);
		
		return client.queryForList("datacolumnalias.getDistinctAliasesPointedToByAttrName", params);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<DataColumnAliasDTO> getReferencing(String columnDisplayName, LocalDate date) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);
		params.put("date", date);
		
		return client.queryForList("datacolumnalias.getReferencingNameAndDate", params);
	}

	@Override
	public Collection<DataColumnAliasDTO> getReferencing(String columnDisplayName) throws SQLException {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put(COLUMN_DISPLAY_NAME, columnDisplayName);

		return client.queryForList("datacolumnalias.getReferencingName", params);
	}

	@Override
	public boolean containAliases(Set<String> names, LocalDate date) throws SQLException {
		// The set is copied into a list for the statement's names parameter, with each name kept
		// as given. The Boolean result is unboxed on return.
		List<String> sanitizedNames = Lists.newArrayList();
		for (final String name : names){
			sanitizedNames.add(name);
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("names", sanitizedNames);
		params.put("date", date);
		
		return (Boolean) client.queryForObject("datacolumnalias.containAliases", params);
	}
}
