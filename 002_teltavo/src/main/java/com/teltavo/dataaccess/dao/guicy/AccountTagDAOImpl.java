/*
 * Data access for account-to-tag links, each identified by an account name and tag name pair, with
 * every operation sent as a named statement through the SqlMapClient held by BaseDAO. Lookups
 * return the rows for one account or the account names under one tag, and saveOrUpdate checks for
 * the pair with findById before inserting it.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountTagDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.key.AccountTagKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.SortedSet;

public class AccountTagDAOImpl extends BaseDAO implements AccountTagDAO
{

	@Inject
	public AccountTagDAOImpl(SqlMapClient client) {
		super(client);
	}

	@Override
	public List<AccountTagDTO> findAllTagsPresent(String accountName) throws SQLException {

		return client.queryForList("accounttag.findAllTagsPresent",accountName);
	}

	@Override
	public SortedSet<String> findAllNamesByTag(String tagName) throws SQLException {
		
		// Copying into a TreeSet sorts the names in natural String order and drops duplicates, so
		// a result of b, a, b comes back as a, b.
		List<String> list = client.queryForList("accounttag.findAllByTag",tagName);
		return Sets.newTreeSet(list);
	}
	
	@Override
	public SortedSet<String> findNamesByTagAndOwner(String tagName, String ownerUsername) throws SQLException {
		// Always throws, so callers of the shared interface must not use this method for account
		// tags.
		throw new UnsupportedOperationException("accounts don't have owners!");
	}

	@Override
	public AccountTagDTO findById(AccountTagKey id) throws SQLException {
		return (AccountTagDTO) client.queryForObject("accounttag.findById",id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<AccountTagDTO> findAll() throws SQLException {
		return client.queryForList("accounttag.findAll");
	}

	@Override
	@Save(onUniqueException=Save.Action.RETRY)
	public AccountTagDTO saveOrUpdate(AccountTagDTO model) throws SQLException {

        AccountTagKey key = new AccountTagKey();
        key.setAccountName(model.getAccountName());
        key.setTagName(model.getTagName());
        // Only the key is inserted, and when the pair already exists nothing is written; either
        // way the same model object is returned.
        if(findById(key)==null){
            client.insert("accounttag.save", key);
        }
        return model;
	}

	@Override
	public int delete(AccountTagKey id)
			throws SQLException {
		return client.delete("accounttag.delete", id);
	}


}
