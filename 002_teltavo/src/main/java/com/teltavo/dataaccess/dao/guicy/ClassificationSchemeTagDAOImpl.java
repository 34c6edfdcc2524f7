/*
 * Persists and queries links between classification schemes and tags, passing named statements to
 * the client inherited from BaseDAO. Saving is insert-only, so a link that already exists is kept
 * as stored. The name lookups copy query results into a TreeSet, giving callers names in natural
 * String order with duplicates removed. The name-list query treats a null set as no filter and an
 * empty set as matching nothing.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationSchemeTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ClassificationSchemeTagDTO;
import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;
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

public class ClassificationSchemeTagDAOImpl extends BaseDAO implements ClassificationSchemeTagDAO{

	@Inject
	public ClassificationSchemeTagDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ClassificationSchemeTagDTO saveOrUpdate(
			ClassificationSchemeTagDTO model) throws SQLException {
		// There is no update path: when the key exists, the stored row stays and the model is
		// returned as given. The lookup and insert are separate, so a concurrent insert of the
		// same key can hit the unique key; the annotation declares RETRY for that.
		if (findById(model.toKey()) == null) {
			client.insert("classificationschemetag.save", model);
		}
		return model;		
	}

	@Override
	public int delete(ClassificationSchemeTagKey key) throws SQLException {
		return client.delete("classificationschemetag.delete", key);
	}

	@Override
	public List<ClassificationSchemeTagDTO> findAllTagsPresent(
			String classificationName) throws SQLException {
		return client.queryForList("classificationschemetag.findAllTagsPresent", classificationName);
	}
	
	@Override
	public List<ClassificationSchemeTagDTO> findAllByTag(String tagName) throws SQLException {
		return client.queryForList("classificationschemetag.findAllByTag", tagName);
	}

	@Override
	public List<ClassificationSchemeTagDTO> findAll() throws SQLException {
		return client.queryForList("classificationschemetag.findAll");
	}

	@Override
	public ClassificationSchemeTagDTO findById(ClassificationSchemeTagKey key)
			throws SQLException {
		return (ClassificationSchemeTagDTO) client.queryForObject("classificationschemetag.findById", key);
	}

	@Override
	public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
		List<String> list = (List<String>) client.queryForList("classificationschemetag.findAllNamesByTag", tagName);
		// The TreeSet sorts and de-duplicates, so a result of ["b", "a", "b"] becomes {"a", "b"}.
		return Sets.newTreeSet(list);	
	}

	@Override
	public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("ownerUsername", ownerUsername);
		// The statement id used here is findAllByTagAndOwner, and both the tag and the owner go in
		// as named parameters; the result is sorted and de-duplicated as above.
		List<String> list = (List<String>) client.queryForList("classificationschemetag.findAllByTagAndOwner", parameters);
		return Sets.newTreeSet(list);	
	}

	@Override
	public List<ClassificationSchemeTagDTO> findAllTagsPresentByNameList(Set<String> classificationSchemeNames) throws SQLException {
		// A null set returns every link through findAll. An empty set returns a new empty list
		// without querying, so the statement only runs with at least one name under the key
		// "list".
		if(classificationSchemeNames == null) {
			return findAll();
		} else if (classificationSchemeNames.isEmpty()) {
			return Lists.newArrayList();
		}
		
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("list", classificationSchemeNames);
		return client.queryForList("classificationschemetag.findAllTagsPresentByNames", parameters);
	}

}
