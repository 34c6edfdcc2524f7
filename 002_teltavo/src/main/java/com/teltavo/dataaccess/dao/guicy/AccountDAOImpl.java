/*
 * Reads, saves and deletes accounts through named SQL map statements, looking them up by account
 * name or by id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.AccountDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.AccountDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class AccountDAOImpl extends BaseDAO implements AccountDAO {

  @Inject
  public AccountDAOImpl(SqlMapClient client) {
    super(client);
  }

  @Override
  public AccountDTO findByName(String accountName) throws SQLException {
    return (AccountDTO) client.queryForObject("account.findByName", accountName);
  }

  @Override
  public AccountDTO findById(Integer id) throws SQLException {
    return (AccountDTO) client.queryForObject("account.findById", id);
  }

  @Override
  public List<AccountDTO> findAll() throws SQLException {
    return client.queryForList("account.findAll");
  }

  @Override
  @Save(onUniqueException = Save.Action.RETRY)
  public AccountDTO saveOrUpdate(AccountDTO dto) throws SQLException {
    // Without an id, the account is matched by name. An unknown name is inserted. A known name has
    // its stored id copied onto the DTO and is then updated, so saving the same name twice updates
    // one row.
    if (dto.getAccountId() == null) {
      AccountDTO existent = findByName(dto.getName());
      if (existent == null) {
        client.insert("account.save", dto);
      } else {
        dto.setAccountId(existent.getAccountId());
        client.update("account.update", dto);
      }

    } else {
      // When an id is given, the DTO is updated directly, without checking the name.
      client.update("account.update", dto);
    }
    return dto;
  }

  @Override
  public boolean exists(String accountName) throws SQLException {
    // The statement's result is unboxed here, so it must return a non-null Boolean.
    return (Boolean) client.queryForObject("account.exists", accountName);
  }

  @Override
  public int delete(Integer id) throws SQLException {
    return client.delete("account.delete", id);
  }

}
