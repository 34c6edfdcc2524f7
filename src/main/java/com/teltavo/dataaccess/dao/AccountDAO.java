package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AccountDTO;

import java.sql.SQLException;

/**
 * Accounts are keyed by Integer id, with an extra lookup by name.
 */
public interface AccountDAO extends IBaseDAO<AccountDTO, Integer> {

  //Get the account by name
  AccountDTO findByName(String name) throws SQLException;

}
