/*
 * Looks up, inserts, updates and deletes portfolio rows through the mapped statements in the
 * portfolio namespace. Lookups by name and id cast a single object result, while lookups by type
 * and findAll return lists. saveOrUpdate picks insert or update only from whether the DTO already
 * carries a portfolio id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioDAO;
import com.teltavo.dataaccess.dto.PortfolioDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * The guicy implementation of the PortfolioDAO
 *
 */
public class PortfolioDAOImpl extends BaseDAO implements PortfolioDAO {

	/**
	 * @param clientProvider
	 */
	@Inject
	public PortfolioDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#findByType(java.lang.String)
	 */
	@Override
	public List<PortfolioDTO> findByType(String portfolioTypeName) throws SQLException {
		return clientProvider.get().queryForList("portfolio.findByPortfolioTypeName", portfolioTypeName);
	}
	
	
	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#findByPortfolioName(java.lang.String)
	 */
	@Override
	public PortfolioDTO findByPortfolioName(String portfolioName) throws SQLException {
		// The cast assumes the statement maps its row to PortfolioDTO; any other result type fails
		// here with ClassCastException.
		return (PortfolioDTO) clientProvider.get().queryForObject("portfolio.findByPortfolioName", portfolioName);
	}
	
	
	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#findById(java.lang.Integer)
	 */
	@Override
	public PortfolioDTO findById(Integer id) throws SQLException {
		return  (PortfolioDTO) clientProvider.get().queryForObject("portfolio.findById", id);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#findAll()
	 */
	@Override
	public List<PortfolioDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("portfolio.findAll");
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#saveOrUpdate(com.teltavo.dataaccess.dto.PortfolioDTO)
	 */
	@Override
	public PortfolioDTO saveOrUpdate(PortfolioDTO dto) throws SQLException {
		PortfolioDTO result = null;
		
		// A null id is treated as a new row and inserted. Any non-null id goes to update without
		// first checking that the row exists.
		if(dto.getPortfolioId() == null) {
			clientProvider.get().insert("portfolio.save", dto);
			result = dto;
		}
		else {
			clientProvider.get().update("portfolio.update", dto);
			// Both branches return the same instance that was passed in.
			result = dto;
		}
		
		return result;
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioDAO#delete(java.lang.Integer)
	 */
	@Override
	public int delete(Integer id) throws SQLException {
		// Returns the count that the delete statement reports through the client.
		return clientProvider.get().delete("portfolio.delete", id);
	}

}
