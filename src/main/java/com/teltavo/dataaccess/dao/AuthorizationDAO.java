package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.BaseAuthorizationDTO;

import java.sql.SQLException;

/**
 * Base DAO interface for finding Objects by a primary key.
 * 
 *
 * @param <T> the type of the key
 */
public interface AuthorizationDAO<T>
{

	/**
	 * Finds a base authorization object by its primary key.
	 * 
	 * @param id
	 *            the ID field to search for
	 * @return a BaseAuthorizationDTO object
	 * @throws SQLException
	 *             a SQL exception
	 */
	BaseAuthorizationDTO findByKey(T id) throws SQLException;

}
