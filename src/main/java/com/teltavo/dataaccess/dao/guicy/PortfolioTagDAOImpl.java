/*
 * Reads and writes links between portfolios and tags through named statements in the
 * "portfoliotag" namespace, using the client from the provider passed to BaseDAO. Links can be
 * looked up by portfolio name, by tag name, or by the key made of both names, or all links can be
 * listed. saveOrUpdate only ever inserts: it builds a key from the DTO and inserts it when
 * findById finds no row, so an existing link is left unchanged. delete removes a link by that same
 * two-name key.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioTagDAO;
import com.teltavo.dataaccess.dto.PortfolioTagDTO;
import com.teltavo.dataaccess.key.PortfolioTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioTagDAOImpl extends BaseDAO implements PortfolioTagDAO {

	@Inject
	public PortfolioTagDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	/* Find all the Tags that are associated with this particular Portfolio */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortfolioTagDTO> findAllTagsPresent(String portfolioName) throws SQLException {

		// The statement reads its parameter from the "portfolioName" map entry, so this key must
		// match the name used in the mapping.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("portfolioName", portfolioName);

		return clientProvider.get().queryForList("portfoliotag.findAllTagsPresent", params);

	}

	/* finds all the Portfolios that are associated with this particular Tag */
	@SuppressWarnings("unchecked")
	@Override
	public List<PortfolioTagDTO> findAllByTag(String tagName) throws SQLException {
		return clientProvider.get().queryForList("portfoliotag.findAllByTag", tagName);
	}

	@Override
	public PortfolioTagDTO findById(PortfolioTagKey id) throws SQLException {
		return (PortfolioTagDTO) clientProvider.get().queryForObject("portfoliotag.findById", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortfolioTagDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("portfoliotag.findAll");
	}

	@Override
	public PortfolioTagDTO saveOrUpdate(PortfolioTagDTO portfolioTag) throws SQLException {
		// Only the portfolio name and tag name go into the key, and only this key is inserted, so
		// no other DTO field is written.
		PortfolioTagKey targetKey = new PortfolioTagKey();
		targetKey.setPortfolioName(portfolioTag.getPortfolioName());
		targetKey.setTagName(portfolioTag.getTagName());

		// The check first stops a repeated save of the same pair from adding a second row. For
		// example, saving ("Growth", "Tech") twice inserts only once.
		if (this.findById(targetKey) == null) {
			clientProvider.get().insert("portfoliotag.save", targetKey);
		}
		// Returns the argument as it was passed in, whether or not a row was inserted.
		return portfolioTag;
	}

	@Override
	public int delete(PortfolioTagKey id) throws SQLException {
		// Returns the row count that the client reports for the delete.
		return clientProvider.get().delete("portfoliotag.delete", id);
	}
}
