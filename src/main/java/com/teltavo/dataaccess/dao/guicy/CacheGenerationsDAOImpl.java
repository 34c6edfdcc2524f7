/*
 * Reads a named cache generation as a database timestamp wrapped in a GenerationNumber. It
 * advances that generation with an update that also records the username making the change.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dao.CacheGenerationsDAO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

public class CacheGenerationsDAOImpl extends BaseDAO implements CacheGenerationsDAO
{

	@Inject
	public CacheGenerationsDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public IGeneration findGenerationsByName(String name) throws SQLException {
		// The timestamp from the query is wrapped as it is, including null when no row has that
		// name.
		Timestamp timeStamp = (Timestamp)client.queryForObject("cachegenerations.findGenerationsByName", name);
		return new GenerationNumber(timeStamp);
	}

	@Override
	public void increaseGenerationByName(String name, String lastModifiedByUsername) throws SQLException {
		Map<String,Object> parameters = Maps.newHashMap();
		parameters.put("name", name);
		parameters.put("lastModifiedByUsername", lastModifiedByUsername);		
		// The update result is discarded, so an unknown name raises no error from this method.
		client.update("cachegenerations.increaseGeneration", parameters);

	}
	
}
