/*
 * Persists and queries links between classifications and tags through named statements on the
 * client inherited from BaseDAO. Besides insert-only saving and plain lookups, it offers tag
 * queries bounded by a start and an end date. Name lookups come back as sorted, de-duplicated
 * sets. It also answers whether a classification carries any of a set of tags. Input with no tags
 * or no names is answered without a query, while a null name set means all links.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.ClassificationTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.ClassificationTagDTO;
import com.teltavo.dataaccess.key.ClassificationTagKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.apache.commons.collections.CollectionUtils;
import org.joda.time.LocalDate;

public class ClassificationTagDAOImpl extends BaseDAO implements
		ClassificationTagDAO {

	@Inject
	public ClassificationTagDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	@Save(onUniqueException = Save.Action.RETRY)
	public ClassificationTagDTO saveOrUpdate(ClassificationTagDTO model) throws SQLException {
		// An existing key leaves the stored row untouched and returns the model as given. Because
		// the lookup and insert are separate statements, a concurrent insert can hit the unique
		// key; the annotation declares RETRY for that case.
		if (findById(model.toKey()) == null) {
			client.insert("classificationtag.save", model);
		}
		return model;		
	}

	@Override
	public int delete(ClassificationTagKey key) throws SQLException {
		return client.delete("classificationtag.delete", key);
	}

	@Override
	public List<ClassificationTagDTO> findAllTagsPresent(
			String classificationName) throws SQLException {
		return client.queryForList("classificationtag.findAllTagsPresent", classificationName);
	}
	
	@Override
	public List<ClassificationTagDTO> findAllByTag(String tagName) throws SQLException {
		return client.queryForList("classificationtag.findAllByTag", tagName);
	}

	@Override
	public SortedSet<String> findAllNamesActiveByTag(String tagName, LocalDate startDate, LocalDate endDate) throws SQLException {
		// The tag and both dates go to the statement as named parameters, with the LocalDate
		// values passed as they are.
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		List<String> list = (List<String>) client.queryForList("classificationtag.findAllNamesActiveByTag", parameters);
		// Copying into a TreeSet sorts and de-duplicates, so ["y", "x", "y"] becomes {"x", "y"}.
		return Sets.newTreeSet(list);
	}
	
	@Override
	public List<ClassificationTagDTO> findAll() throws SQLException {
		return client.queryForList("classificationtag.findAll");
	}

	@Override
	public ClassificationTagDTO findById(ClassificationTagKey key)
			throws SQLException {
		return (ClassificationTagDTO) client.queryForObject("classificationtag.findById", key);
	}

	@Override
	public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("ownerUsername", ownerUsername);
		// The statement id is findAllByTagAndOwner; the names it returns are sorted and
		// de-duplicated the same way.
		List<String> list = (List<String>) client.queryForList("classificationtag.findAllByTagAndOwner", parameters);
		return Sets.newTreeSet(list);	
	}

	@Override
	public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
		List<String> list = (List<String>) client.queryForList("classificationtag.findAllNamesByTag", tagName);
		return Sets.newTreeSet(list);	
	}

	@Override
	public List<ClassificationTagDTO> findAllActiveByTag(String tagName, LocalDate startDate,
			LocalDate endDate) throws SQLException {
		// It uses the same parameter names as findAllNamesActiveByTag but returns whole rows,
		// without sorting or de-duplication here.
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("startDate", startDate);
		parameters.put("endDate", endDate);
		return client.queryForList("classificationtag.findAllActiveByTag", parameters);
	}

	@Override
	public boolean containsAny(String classificationName, Set<String> tagNames) throws SQLException {
		// CollectionUtils.isEmpty is true for both null and an empty set, so either case returns
		// false without touching the database.
		if (CollectionUtils.isEmpty(tagNames)) {
			return false;
		}
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("classificationName", classificationName);
		params.put("tagNames", tagNames);
		// The result is cast to Boolean and unboxed, so the statement must return a non-null
		// value.
		return (Boolean) client.queryForObject("classificationtag.containsAny", params);
	}

	@Override
	public List<ClassificationTagDTO> findAllTagsPresentByNameList(
			Set<String> classificationNames) throws SQLException {
			// A null set returns every link through findAll, while an empty set returns a new
			// empty list, so the statement runs only with names under the key "list".
			if(classificationNames == null) {
				return findAll();
			} else if (classificationNames.isEmpty()) {
				return Lists.newArrayList();
			}
		
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("list", classificationNames);
		return client.queryForList("classificationtag.findAllTagsPresentByNames", parameters);
	}

}
