/*
 * Handles account persistence through named SQL-map statements in the "account" namespace: lookups
 * by name or id, a full listing, a save that picks insert or update, and delete by id. Each method
 * fetches the client from the injected provider per call, and the class holds no state of its own.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountDAO;
import com.teltavo.dataaccess.dto.AccountDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AccountDAOImpl extends BaseDAO implements AccountDAO {

	@Inject
	public AccountDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	@Override
	public AccountDTO findByName(String accountName) throws SQLException {
		return (AccountDTO) clientProvider.get().queryForObject("account.findByName", accountName);
	}

	@Override
	public AccountDTO findById(Integer id) throws SQLException {
		return (AccountDTO) clientProvider.get().queryForObject("account.findById", id);
	}

	@Override
	public List<AccountDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("account.findAll");
	}

	@Override
	public AccountDTO saveOrUpdate(AccountDTO dto) throws SQLException {
		AccountDTO result = null;
		// A null account id marks a new row, which goes to account.save; any other id updates the
		// existing row. The same DTO is returned in both cases.
		if (dto.getAccountId() == null) {
			clientProvider.get().insert("account.save", dto);
			result = dto;
		} else {
			clientProvider.get().update("account.update", dto);
			result = dto;
		}
		return result;
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return clientProvider.get().delete("account.delete", id);
	}
}
