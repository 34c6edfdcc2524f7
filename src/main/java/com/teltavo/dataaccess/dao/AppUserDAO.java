/*
 * Data access for AppUserDTO records keyed by Integer, adding a lookup by username to the base
 * operations.
 */
package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AppUserDTO;

import java.sql.SQLException;

public interface AppUserDAO extends IBaseDAO<AppUserDTO, Integer> {

  // Get a user by username
  AppUserDTO findByUsername(String username) throws SQLException;

}
