package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.NamedAndDatedGenerationDTO;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

/**
 * Used for saving and retrieving generations based on a string key (eg. a name) and a date.
 */
public abstract class AbstractBaseNameDateGenerationDAO extends AbstractBaseInstanceGenerationDAO {

  /**
   * @param client The SQL map client.
   * @param sqlMapName The name space used to identify the SQL map.
   */
  protected AbstractBaseNameDateGenerationDAO(SqlMapClient client, String sqlMapName) {
    super(client, sqlMapName);
  }

  /**
   * Find the generations for the specified entity names and date.
   * @param names The set of names.
   * @param date The date.
   * @return A Map from the (date, name) pair to the associated IGeneration.
   * @throws SQLException If a SQL exception occurs.
   */
  public Map<Pair<LocalDate, String>, IGeneration> findGenerations(Set<String> names, LocalDate date)
      throws SQLException {
    // Result keys come from the returned rows, not from the input set. Names with no row for the
    // date are absent from the map rather than mapped to null.
    List<String> sanitizedNames = StringSanitizer.sanitize(names);
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("date", date);
    parameters.put("names", sanitizedNames);
    List<NamedAndDatedGenerationDTO> dtos = client.queryForList(sqlMapName + ".findGenerations", parameters);
    // A repeated (date, name) row overwrites the earlier entry, so each key holds one generation.
    Map<Pair<LocalDate, String>, IGeneration> generations = Maps.newHashMap();
    for (NamedAndDatedGenerationDTO dto : dtos) {
      IGeneration generation = new GenerationNumber(dto.getLastUpdated());
      generations.put(Pair.of(dto.getDate(), dto.getName()), generation);
    }
    return generations;
  }

  /**
   * Increase the generations for the specified entity names and date.
   * @param names The set of names.
   * @param date The date.
   * @param username The authenticated user that requested the generation change.
   * @throws SQLException If a SQL exception occurs.
   */
  public void increaseGenerations(Set<String> names, LocalDate date, String username) throws SQLException {
    // One update statement covers every name for the single given date. Each name's generation for
    // other dates is left alone.
    List<String> sanitizedNames = StringSanitizer.sanitize(names);
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("date", date);
    parameters.put("names", sanitizedNames);
    parameters.put("lastModifiedByUsername", username);
    client.update(sqlMapName + ".updateGenerations", parameters);
  }
}
