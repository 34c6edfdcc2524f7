/*
 * Stores links between an account and a portfolio. Each link is identified by the pair of account
 * name and portfolio name, and links can be read for one account, for one portfolio, for the exact
 * pair, or all at once. Saving only inserts missing pairs, because a link has no other data to
 * update.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountPortfolioDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AccountPortfolioDTO;
import com.teltavo.dataaccess.key.AccountPortfolioKey;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AccountPortfolioDAOImpl extends BaseDAO implements AccountPortfolioDAO {

  @Inject
  public AccountPortfolioDAOImpl(SqlMapClient client) {
    super(client);
  }

  @Override
  public List<AccountPortfolioDTO> findAllByAccount(String accountName) throws SQLException {
    return client.queryForList("accountportfolio.findAllByAccount", accountName);
  }

  @Override
  public List<AccountPortfolioDTO> findAllByPortfolio(String portfolioName) throws SQLException {
    return client.queryForList("accountportfolio.findAllByPortfolio", portfolioName);
  }

  @Override
  public int delete(AccountPortfolioKey key) throws SQLException {
    return client.delete("accountportfolio.delete", key);
  }

  @Override
  public List<AccountPortfolioDTO> findAll() throws SQLException {
    return client.queryForList("accountportfolio.findAll");
  }

  @Override
  public AccountPortfolioDTO findById(AccountPortfolioKey key) throws SQLException {
    return (AccountPortfolioDTO) client.queryForObject("accountportfolio.findById", key);
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public AccountPortfolioDTO saveOrUpdate(AccountPortfolioDTO dto) throws SQLException {
    // There is nothing to update in this table,
    // the entry is only inserted if it does not exist yet.
    AccountPortfolioKey key = new AccountPortfolioKey();
    // Only the two names are copied into the key, so they are the only values the lookup and the
    // insert can use.
    key.setAccountName(dto.getAccountName());
    key.setPortfolioName(dto.getPortfolioName());
    // Checking the pair first makes repeated saves of the same link insert nothing, and the DTO is
    // returned as it was passed in.
    if (findById(key) == null) {
      client.insert("accountportfolio.save", key);
    }

    // There is nothing to update so it remains the same.
    return dto;
  }
}
