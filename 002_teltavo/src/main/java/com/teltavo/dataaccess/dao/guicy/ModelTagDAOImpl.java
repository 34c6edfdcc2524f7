/*
 * Reads and writes pairs of model name and tag name through the "modeltag" mapper namespace. Name
 * lookups are returned as TreeSets, so results come back sorted in natural String order with
 * duplicates removed. The active-by-tag queries pass a tag name plus a start and end date in one
 * map. saveOrUpdate only inserts: it builds a ModelTagKey from the DTO, and when findById already
 * finds that pair nothing is written.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ModelTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ModelTagDTO;
import com.teltavo.dataaccess.key.ModelTagKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/** DAO for ModelTag */
public class ModelTagDAOImpl extends BaseDAO implements ModelTagDAO
{    
    /**
     * Constructor
     * @param client
     */
    @Inject
    public ModelTagDAOImpl(SqlMapClient client) {
        super(client);
    }
    
    @Override
    public List<ModelTagDTO> findAllTagsPresent(String modelName) throws SQLException {
        return (List<ModelTagDTO>)client.queryForList("modeltag.findAllTagsPresent", modelName);
    }
    
    @Override
    public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
        List<String> list = (List<String>)client.queryForList("modeltag.findAllByTag", tagName);
        // Sorting and de-duplication happen here, e.g. a result of [b, a, b] becomes {a, b}.
        return Sets.newTreeSet(list);
    }

    @Override
    public List<ModelTagDTO> findAllActiveByTag(String tagName, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);  
        
        // returns List<ModelTagDTO>
        return (List<ModelTagDTO>)client.queryForList("modeltag.findAllActiveByTag", parameters);
    } 
    
    @Override
    public SortedSet<String> findAllNamesActiveByTag(String tagName, LocalDate startDate, LocalDate endDate) throws SQLException {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName);
        parameters.put("startDate", startDate);
        parameters.put("endDate", endDate);
        // returns List<String>
        List<String> list = (List<String>)client.queryForList("modeltag.findAllNamesActiveByTag", parameters);
        // Same TreeSet conversion as findAllNamesByTag, applied to names active within the date
        // window.
        return Sets.newTreeSet(list);
    }

    @Override
    public ModelTagDTO findById(ModelTagKey key) throws SQLException {
        return (ModelTagDTO) client.queryForObject("modeltag.findById", key);
    }

    @Override
    public List<ModelTagDTO> findAll() throws SQLException {
        return (List<ModelTagDTO>)client.queryForList("modeltag.findAll");
    }

    @Override
    @Save (onUniqueException = Save.Action.RETRY)
    public ModelTagDTO saveOrUpdate(ModelTagDTO dto) throws SQLException {
        // Only model name and tag name are copied into the key, and the key rather than the DTO is
        // passed to the insert, so other DTO fields are not written. An existing pair is left as
        // it is, and the DTO is returned either way.
        ModelTagKey key = new ModelTagKey();
        key.setModelName(dto.getModelName());
        key.setTagName(dto.getTagName());
        if (findById(key) == null) {
            client.insert("modeltag.save", key);
        }
        return dto;
    }

    @Override
    public int delete(ModelTagKey key) throws SQLException {
        return client.delete("modeltag.delete", key);
    }

    @Override
    public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
        Map<String, Object> parameters = Maps.newHashMap();
        parameters.put("tagName", tagName);
        parameters.put("ownerUsername", ownerUsername);
        List<String> list = (List<String>)client.queryForList("modeltag.findAllByTagAndOwner", parameters);
        // Filters by both tag and owner username and returns the names sorted and de-duplicated.
        return Sets.newTreeSet(list);
    }

    @Override
    public List<ModelTagDTO> findAllTagsPresentByNameList(Set<String> modelNames) throws SQLException {
        // A null set means no filter and returns every tag through findAll, while an empty set
        // returns a new empty list without querying.
        if (modelNames == null) {
            return findAll();
        } else if (modelNames.isEmpty()) {
            return Lists.newArrayList();
        }
        Map<String, Object> parameters = Maps.newHashMap();
        // The names are passed under the key "list" for the mapped statement to read.
        parameters.put("list", modelNames);
        return (List<ModelTagDTO>)client.queryForList("modeltag.findAllTagsPresentByNames", parameters);
    }
}
