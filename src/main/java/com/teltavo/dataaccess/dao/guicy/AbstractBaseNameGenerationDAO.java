package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.cache.GenerationNumber;
import com.teltavo.dataaccess.cache.IGeneration;
import com.teltavo.dataaccess.dto.NamedGenerationDTO;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Abstract class used to manage the entity generations based on an entity name.
 */
public abstract class AbstractBaseNameGenerationDAO extends AbstractBaseEntityGenerationDAO {

  /**
   * The maximum number of parameters to add into an IN clause.
   */
  protected static final int MAX_NUMBER_OF_PARAMETERS = 2000;

  /**
   * Creates a new instance of {@link AbstractBaseNameGenerationDAO}.
   *
   * @param client
   *          The SQL map client.
   * @param sqlMapName
   *          The SQL map name.
   */
  protected AbstractBaseNameGenerationDAO(SqlMapClient client, String sqlMapName) {
    super(client, sqlMapName);
  }

  /**
   * Find the generations for the specified entity names.
   * @param names The set of names to find the generations for.
   * @return A Map from the generation name to the associated IGeneration
   * @throws SQLException If a SQL exception occurs.
   */
  public Map<String, IGeneration> findGenerations(Collection<String> names) throws SQLException {
    List<String> sanitizedNames = StringSanitizer.sanitize(names);
    // The sanitized list itself is the statement parameter. increaseGenerations instead wraps the
    // list in a map under "names".
    List<NamedGenerationDTO> dtos = client.queryForList(sqlMapName + ".findGenerations", sanitizedNames);
    return convertToMap(dtos);
  }

  /**
   * @param dtos The named generation rows.
   * @return A map of generation name to a generation object.
   */
  private Map<String, IGeneration> convertToMap(List<NamedGenerationDTO> dtos) {
    // Keyed by the row's own name. Names with no row are absent, and a repeated name keeps the
    // last row read.
    Map<String, IGeneration> generations = Maps.newHashMap();
    for (NamedGenerationDTO dto : dtos) {
      IGeneration generation = new GenerationNumber(dto.getLastUpdated());
      generations.put(dto.getName(), generation);
    }
    return generations;
  }

  /**
   * Increase the generations for the specified entity names.
   * @param names The set of names.
   * @param username The authenticated user that requested the generation change.
   * @throws SQLException If a SQL exception occurs.
   */
  public void increaseGenerations(Collection<String> names, String username) throws SQLException {
    List<String> sanitizedNames = StringSanitizer.sanitize(names);
    Map<String, Object> parameters = Maps.newHashMap();
    parameters.put("names", sanitizedNames);
    // The key here is "username", while the single-name update uses "lastModifiedByUsername". Each
    // key must match its own statement in the SQL map.
    parameters.put("username", username);
    client.update(sqlMapName + ".updateGenerations", parameters);
  }
}
