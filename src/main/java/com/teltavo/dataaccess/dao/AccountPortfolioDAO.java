package com.teltavo.dataaccess.dao;

import com.teltavo.dataaccess.dto.AccountPortfolioDTO;
import com.teltavo.dataaccess.key.AccountPortfolioKey;

import java.sql.SQLException;
import java.util.List;

/**
 * Data access object for AccountPortfolio DTOs.
 * 
 */
public interface AccountPortfolioDAO extends IBaseDAO<AccountPortfolioDTO, AccountPortfolioKey>
{
	/**
	 * Find all account/portfolio bridging records given an account name.
	 * 
	 * @param accountName
	 *            the account name to search for
	 * @return a list of account/portfolio bridging records
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	List<AccountPortfolioDTO> findAllByAccount(String accountName) throws SQLException;

	/**
	 * Find all account/portfolio bridging records given a portfolio name.
	 * 
	 * @param portfolioName
	 *            the portfolio name to search for
	 * @return a list of account/portfolio bridging records
	 * @throws SQLException
	 *             a SQL exception with the DB
	 */
	List<AccountPortfolioDTO> findAllByPortfolio(String portfolioName) throws SQLException;
}
