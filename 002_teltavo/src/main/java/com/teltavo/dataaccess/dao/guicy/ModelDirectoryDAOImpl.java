/*
 * Reads and writes model directory entries through named SqlMapClient statements under
 * "modeldirectory", found by id, by name or through filter parameters. saveOrUpdate resolves a DTO
 * that has no id by looking up its name first. A new DTO whose name is already stored therefore
 * updates that row instead of inserting a second one. Filter queries pass their arguments in a
 * HashMap whose keys must match the statement's parameter names. findByKey treats the model name
 * as the key and delegates to findByName.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelDirectoryDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;
import com.teltavo.dataaccess.dto.ModelDirectoryDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Maps;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * Implementation of the ModelDirectoryDAO
 * 
 *
 */
public class ModelDirectoryDAOImpl extends AbstractBaseEntityGenerationDAO implements ModelDirectoryDAO {

    /**
     * Map key for the name filter in findAllDynamic; the date keys there are written inline.
     */
    private static final String NAME = "name";


    @Inject
    public ModelDirectoryDAOImpl(SqlMapClient client) {
        super(client, "modeldirectory");
    }

    @Override
    @Save(onUniqueException = Save.Action.RETRY)
    public ModelDirectoryDTO saveOrUpdate(ModelDirectoryDTO model) throws SQLException {
        // A null id means the caller does not know the stored row, so the name decides between
        // insert and update.
        if (model.getModelId() == null) {
            // To avoid violation of unique key constraint
            ModelDirectoryDTO existent = findByName(model.getName());
            // The null check relies on findByName returning null when no row has that name.
            if (existent == null) {
                client.insert("modeldirectory.save", model);
            } else {
                // Copying the stored id makes the update hit the existing row and gives the
                // returned DTO its id. Example: a new DTO named X and a stored row X with id 7
                // leave the DTO with id 7, updated in place.
                model.setModelId(existent.getModelId());
                client.update("modeldirectory.update", model);
            }
        } else {
            // With an id already set, no lookup is made and the update is issued directly.
            client.update("modeldirectory.update", model);
        }
        // Returns the same instance it was given, possibly with its id filled in by the lookup.
        return model;
    }

    @Override
    public int delete(Integer modelId) throws SQLException {
        return client.delete("modeldirectory.delete", modelId);
    }

    /**
     * @inheritDoc
     */
    @Override
    public int deleteByModelName(String modelName) throws SQLException {
        return client.delete("modeldirectory.deleteByModelName", modelName);
    }

    @Override
    public ModelDirectoryDTO findById(Integer modelId) throws SQLException {
        return (ModelDirectoryDTO) client.queryForObject("modeldirectory.findById", modelId);
    }

    @Override
    public List<ModelDirectoryDTO> findAll() throws SQLException {
        return client.queryForList("modeldirectory.findAll");
    }

    @Override
    public ModelDirectoryDTO findByName(String name) throws SQLException {
        return (ModelDirectoryDTO) client.queryForObject("modeldirectory.findByName", name);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<ModelDirectoryDTO> findAllByColumnDisplayName(String columnDisplayName) throws SQLException {
        return client.queryForList("modeldirectory.findByColumnDisplayName", columnDisplayName);
    }

    /**
     * @inheritDoc
     */
    @Override
    public List<ModelDirectoryDTO> findAllByModelNameList(List<String> modelNames) throws SQLException {
        return client.queryForList("modeldirectory.findAllByModelNameList", modelNames);
    }

    @Override
    public List<ModelDirectoryDTO> findAllDynamic(String name, LocalDate startDate, LocalDate endDate) throws SQLException {
        // Null arguments are still put in the map, so the statement sees those keys with null
        // values.
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put(NAME, name);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);

        return client.queryForList("modeldirectory.findAllDynamic", parameters);
    }

    @Override
    public List<BaseAuthorizationDTO> findAllNamesDynamic(LocalDate startDate, LocalDate endDate) throws SQLException {
        // Only the date bounds are passed; unlike findAllDynamic there is no name filter.
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);

        return client.queryForList("modeldirectory.findAllNamesDynamic", parameters);
    }

    @Override
    public List<ModelDirectoryDTO> findAllByOwner(String username) throws SQLException {
        return client.queryForList("modeldirectory.findAllByOwner", username);
    }
    
    /**
     * Finds a {@link ModelDirectoryDTO} by its key, which is the model name
     */
    @Override
    public ModelDirectoryDTO findByKey(String name) throws SQLException {
        // The key of a model directory entry is its name, so this is an alias for findByName.
        return findByName(name);
    }

    @Override
    public boolean nameExists(String name) throws SQLException {
        // The result is unboxed, so a null from the statement would throw NullPointerException.
        return (Boolean) client.queryForObject("modeldirectory.nameExists", name);
    }
    
    @Override
    public Integer findIdByName(String name) throws SQLException {
    	// Returns the boxed id as the statement yields it.
    	return (Integer)client.queryForObject("modeldirectory.findIdByName", name);
	}
    
    @Override
	public List<BaseAuthorizationDTO> findAllBaseAuthorizationsByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
		// Both filter values travel in one map under the keys tagName and ownerUsername.
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("ownerUsername", ownerUsername);
		List<BaseAuthorizationDTO> list = client.queryForList("modeldirectory.findAllBaseAuthorizationByTagAndOwner", parameters);
		return list;
	}
}
