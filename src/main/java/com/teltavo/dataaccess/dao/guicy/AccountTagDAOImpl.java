/*
 * Persists account-to-tag links keyed by account name and tag name through the "accounttag"
 * statements, with lookups by account, by tag or by key, and delete by key.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountTagDAO;
import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.key.AccountTagKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AccountTagDAOImpl extends BaseDAO implements AccountTagDAO {

	@Inject
	public AccountTagDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	@Override
	public List<AccountTagDTO> findAllTagsPresent(String accountName) throws SQLException {
		return clientProvider.get().queryForList("accounttag.findAllTagsPresent", accountName);
	}

	@Override
	public List<AccountTagDTO> findAllByTag(String tagName) throws SQLException {
		return clientProvider.get().queryForList("accounttag.findAllByTag", tagName);
	}

	@Override
	public AccountTagDTO findById(AccountTagKey key) throws SQLException {
		return (AccountTagDTO) clientProvider.get().queryForObject("accounttag.findById", key);
	}

	@Override
	public List<AccountTagDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("accounttag.findAll");
	}

	@Override
	public AccountTagDTO saveOrUpdate(AccountTagDTO dto) throws SQLException {
		AccountTagKey key = new AccountTagKey();
		key.setAccountName(dto.getAccountName());
		key.setTagName(dto.getTagName());
		// Saving is insert-if-absent: findById runs first, and only when it returns null is the
		// key, not the whole DTO, passed to accounttag.save. A repeated save of the same account
		// and tag therefore does nothing, and the given DTO is returned either way.
		if (findById(key) == null) {
			// There's no update possible so only do a save if necessary
			clientProvider.get().insert("accounttag.save", key);
		}
		return dto;
	}

	@Override
	public int delete(AccountTagKey key) throws SQLException {
		return clientProvider.get().delete("accounttag.delete", key);
	}
}
