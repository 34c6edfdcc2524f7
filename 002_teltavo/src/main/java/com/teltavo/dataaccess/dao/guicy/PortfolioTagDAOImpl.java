/*
 * Reads and writes portfolio-to-tag links through the portfoliotag statements of the injected
 * SqlMapClient. Each method builds its parameter (a key, a bare string or a small map) and casts
 * the untyped result. saveOrUpdate checks findById before inserting, so it can add a link but
 * never changes one.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.key.PortfolioTagKey;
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

public class PortfolioTagDAOImpl extends BaseDAO implements PortfolioTagDAO {
	@Inject
	public PortfolioTagDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public List<PortfolioTagDTO> findAllTagsPresent(String portfolioName) throws SQLException {
		Map<String, String> params = new HashMap<String, String>(2);

		params.put("portfolioName", portfolioName);
		return (List<PortfolioTagDTO>) client.queryForList("portfoliotag.findAllTagsPresent", params);
	}

	@Override
	public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
		// Copying into a TreeSet drops duplicate names and sorts them in natural string order,
		// e.g. [b, a, b] becomes [a, b].
		List<String> list = (List<String>) client.queryForList("portfoliotag.findAllByTag", tagName);

		return Sets.newTreeSet(list);
	}

	@Override
	public PortfolioTagDTO findById(PortfolioTagKey key) throws SQLException {
		return (PortfolioTagDTO) client.queryForObject("portfoliotag.findById", key);
	}

	@Override
	public List<PortfolioTagDTO> findAll() throws SQLException {
		return (List<PortfolioTagDTO>) client.queryForList("portfoliotag.findAll");
	}

	@Save(onUniqueException = Save.Action.RETRY)
	@Override
	public PortfolioTagDTO saveOrUpdate(PortfolioTagDTO dto) throws SQLException {
		// Only the portfolio and tag names go into the key. The key, not the dto, is passed to the
		// insert, and the dto is returned unchanged.
		PortfolioTagKey key = new PortfolioTagKey();

		key.setPortfolioName(dto.getPortfolioName());
		key.setTagName(dto.getTagName());

		// An existing link is left as it is, so repeating the call with the same pair does
		// nothing.
		if (findById(key) == null) {
			client.insert("portfoliotag.save", key);
		}
		return dto;
	}

	@Override
	public int delete(PortfolioTagKey key) throws SQLException {
		return client.delete("portfoliotag.delete", key);
	}

	@Override
	public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
		Map<String, Object> parameters = Maps.newHashMap();
		parameters.put("tagName", tagName);
		parameters.put("ownerUsername", ownerUsername);
		List<String> list = (List<String>) client.queryForList("portfoliotag.findAllByTagAndOwner", parameters);
		// Sorted and de-duplicated the same way as findAllNamesByTag.
		return Sets.newTreeSet(list);
	}

	@Override
	public List<PortfolioTagDTO> findAllTagsPresentByNameList(Set<String> portfolioNames) throws SQLException {
		// Null and empty mean different things here: null returns every link through findAll,
		// while an empty set returns a new empty list without touching the database.
		if (portfolioNames == null) {
			return findAll();
		} else if (portfolioNames.isEmpty()) {
			return Lists.newArrayList();
		} else {
			Map<String, Object> parameters = Maps.newHashMap();
			parameters.put("list", portfolioNames);
			List<PortfolioTagDTO> list = (List<PortfolioTagDTO>) client.queryForList("portfoliotag.findAllTagsPresentByNames",
					parameters);
			return list;
		}
	}
}
