package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dao.GenerationDAO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * <p>
 * Base class definition for a generation DAO that is supposed to save and load generations based on an Id and a date.
 * </p>
 * <p>
 * This is useful for handling generations that are time variant based on a date. If for example, something happens
 * that causes an update to a asset trade for January 31st, then we don't want to invalidate the generation stored
 * for February 2nd. This class provides the means to do that / alter generations for a specific date.
 * </p>
 */
public abstract class AbstractBaseInstanceGenerationDAO extends BaseDAO implements GenerationDAO<Pair<LocalDate, Integer>, Integer> {
  /**
   * Namespace prefix for the findGeneration and updateGeneration statements of the subclass's SQL
   * map.
   */
  protected final String sqlMapName;

  protected AbstractBaseInstanceGenerationDAO(SqlMapClient client, String sqlMapName) {
    super(client);
    this.sqlMapName = sqlMapName;
  }

  @Override
  public IGeneration findGeneration(Pair<LocalDate, Integer> key) throws SQLException {
    // The key's left side is the date and its right side the id. The map keys "date" and "id" must
    // match the parameter names used in the SQL map.
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("date", key.getLeft());
    parameters.put("id", key.getRight());
    Timestamp timestamp = (Timestamp) this.client.queryForObject(this.sqlMapName + ".findGeneration", parameters);
    return new GenerationNumber(timestamp);
  }

  @Override
  public void increaseGeneration(Pair<LocalDate, Integer> key, Integer userid) throws SQLException {
    // Uses the same date and id keys as findGeneration, so the update touches the row a lookup
    // reads. The user here is an Integer id under lastModifiedByUser, not a user name.
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("id", key.getRight());
    parameters.put("date", key.getLeft());
    parameters.put("lastModifiedByUser", userid);
    this.client.update(this.sqlMapName + ".updateGeneration", parameters);
  }
}
