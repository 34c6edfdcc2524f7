package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AccountDTO;

import java.sql.SQLException;

/**
 * Data access object for Account DTOs.
 * 
 */
public interface AccountDAO extends IBaseDAO<AccountDTO, Integer>
{
	/**
	 * Find by the name field in the Account model.
	 * 
	 * @param name
	 *            the name of account to retrieve
	 * @return a dto of the queried account
	 * @throws SQLException
	 *             a SQL exception
	 */
	AccountDTO findByName(String name) throws SQLException;

	/**
	 * Check for existence of an account name.
	 * 
	 * @param name
	 *            the name of the account
	 * @return true if it exists, false if not
	 * @throws SQLException
	 *             a SQL dao exception
	 */
	boolean exists(String name) throws SQLException;
}
