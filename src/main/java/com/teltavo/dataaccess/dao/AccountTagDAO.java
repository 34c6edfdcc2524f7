package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AccountTagDTO;
import com.teltavo.dataaccess.key.AccountTagKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Keyed by the composite AccountTagKey. Looks up tags by account name and accounts by tag.
 */
public interface AccountTagDAO extends IBaseDAO<AccountTagDTO, AccountTagKey> {

  //Find all tags associated with an account
  List<AccountTagDTO> findAllTagsPresent(String name) throws SQLException;

  //Find all accounts with a specific tag
  List<AccountTagDTO> findAllByTag(String tag) throws SQLException;

}
