/*
 * Persists links between an account and a portfolio, keyed by the pair of names, through the
 * "accountportfolio" statements. Lookups go by account, by portfolio or by the full key. Saving
 * inserts a link only when findById finds none, since a link has nothing else to update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountPortfolioDAO;
import com.teltavo.dataaccess.dto.AccountPortfolioDTO;
import com.teltavo.dataaccess.key.AccountPortfolioKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AccountPortfolioDAOImpl extends BaseDAO implements AccountPortfolioDAO {
	
	@Inject
	public AccountPortfolioDAOImpl(SqlMapClientProvider clientProvider){
		super(clientProvider);
	}

	@Override
	public List<AccountPortfolioDTO> findAllByAccount(String accountName) throws SQLException {
		return clientProvider.get().queryForList("accountportfolio.findAllByAccount", accountName);
	}

	@Override
	public List<AccountPortfolioDTO> findAllByPortfolio(String portfolioName) throws SQLException {
		return clientProvider.get().queryForList("accountportfolio.findAllByPortfolio", portfolioName);
	}

	@Override
	public int delete(AccountPortfolioKey key) throws SQLException {
		return clientProvider.get().delete("accountportfolio.delete", key);
	}

	@Override
	public List<AccountPortfolioDTO> findAll() throws SQLException {
		return  clientProvider.get().queryForList("accountportfolio.findAll");
	}

	@Override
	public AccountPortfolioDTO findById(AccountPortfolioKey key) throws SQLException {
		return (AccountPortfolioDTO) clientProvider.get().queryForObject("accountportfolio.findById", key);
	}

	@Override
	public AccountPortfolioDTO saveOrUpdate(AccountPortfolioDTO dto) throws SQLException {
		AccountPortfolioKey key = new AccountPortfolioKey();
		key.setAccountName(dto.getAccountName());
		key.setPortfolioName(dto.getPortfolioName());
		// Existence is checked with a separate query before inserting. Only the key built from the
		// two names is passed to accountportfolio.save, so other DTO fields are not written. An
		// existing link leaves the database untouched, and the caller's DTO comes back as given.
		if (findById(key) == null) {
			// There's no update possible so only do a save if necessary
			clientProvider.get().insert("accountportfolio.save", key);
		}
		return dto;
	}
}
