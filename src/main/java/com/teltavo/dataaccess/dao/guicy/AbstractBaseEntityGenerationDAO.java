package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dao.GenerationDAO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Used for saving and retrieving generations based on a String key.
 */

public abstract class AbstractBaseEntityGenerationDAO extends BaseDAO implements GenerationDAO<String, String> {
  /** The SQL map name. */
  protected final String sqlMapName;

  /**
   * Creates a new instance of {@link AbstractBaseEntityGenerationDAO}.
   * 
   * @param client
   *          The SQL map client.
   * @param sqlMapName
   *          The SQL map name.
   */
  protected AbstractBaseEntityGenerationDAO(SqlMapClient client, String sqlMapName) {
    super(client);
    this.sqlMapName = sqlMapName;
  }

  @Override
  public IGeneration findGeneration(String name) throws SQLException {
    // The statement id is prefixed with sqlMapName, so each subclass's SQL map must define
    // findGeneration. The returned Timestamp is the generation value, and any other result type
    // fails the cast.
    Timestamp timestamp = (Timestamp) client.queryForObject(sqlMapName + ".findGeneration", name);
    return new GenerationNumber(timestamp);
  }

  @Override
  public void increaseGeneration(String name, String username) throws SQLException {
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("name", name);
    parameters.put("lastModifiedByUsername", username);
    // The same name key as findGeneration picks the row, and the user is stored as its last
    // modifier. The affected-row count is not checked.
    client.update(sqlMapName + ".updateGeneration", parameters);
  }
}
