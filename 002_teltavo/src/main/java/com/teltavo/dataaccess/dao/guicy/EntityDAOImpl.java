/*
 * Data access for entity records, addressed either by numeric id or by entity name, with every
 * operation passed to a named statement on the SQL map client. saveOrUpdate resolves a missing id
 * through findByName, so a name that already exists is updated in place instead of inserted again.
 * The name-based existence check sanitizes its input before querying.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.EntityDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.EntityDTO;
import com.teltavo.dataaccess.util.StringSanitizer;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/**
 * Implementation of {@link EntityDAO}
 */
public class EntityDAOImpl extends BaseDAO implements EntityDAO {

  @Inject
  public EntityDAOImpl(SqlMapClient client) {
    super(client);
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public EntityDTO saveOrUpdate(EntityDTO entityDTO) throws SQLException {

    // With no id, the name decides: an existing row lends its id to the DTO and that row is
    // updated; otherwise a new row is inserted.
    if (entityDTO.getEntityId() == null) {
      EntityDTO existent = findByName(entityDTO.getEntityName());
      if (existent != null) {
        entityDTO.setEntityId(existent.getEntityId());
        client.update("entity.update", entityDTO);
      } else {
        client.insert("entity.save", entityDTO);
      }
    } else {
      // With an id, the entity.update statement runs directly, issued through the client's insert
      // call.
      client.insert("entity.update", entityDTO);
    }

    // The same DTO instance is returned, with the matched id set on it when the row was found by
    // name.
    return entityDTO;
    
  }

  @Override
  public int delete(Integer entityId) throws SQLException {
    return client.delete("entity.deleteById", entityId);
  }
  
  @Override
  public int delete(EntityDTO entityDTO) throws SQLException {
      // A DTO without an id is deleted by name; with an id it goes through delete(Integer).
      if (entityDTO.getEntityId() == null) {
          return client.delete("entity.deleteByName", entityDTO.getEntityName());
      } else {
          return this.delete(entityDTO.getEntityId());
      }
  }

  @Override
  public EntityDTO findById(Integer entityId) throws SQLException {
    return (EntityDTO) client.queryForObject("entity.findById", entityId);
  }

  @Override
  public List<EntityDTO> findAll() throws SQLException {
    return client.queryForList("entity.findAll");
  }

  @Override
  public EntityDTO findByName(String entityName) throws SQLException {
    return (EntityDTO) client.queryForObject("entity.findByName", entityName);
  }

  @Override
  public Collection<String> findAllNames() throws SQLException {
    return client.queryForList("entity.findAllNames");
  }

  @Override
  public List<String> exist(Set<String> entityNames) throws SQLException {

    // CollectionUtils.isEmpty covers both null and empty sets, which return a new empty list
    // without running a query.
    if (CollectionUtils.isEmpty(entityNames)) {
      return new ArrayList<String>();
    }
    
    //  sanitize
    List<String> sanitized = StringSanitizer.sanitize(entityNames);
    
    // The sanitized names are copied into a fresh ArrayList for the statement, and the result is
    // the list of names the query returns.
    return client.queryForList("entity.exist", Lists.newArrayList(sanitized));
  }

}
