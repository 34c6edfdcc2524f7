/*
 * Manages reference value type rows by name and by id through the portfoliorefvaluetype mapped
 * statements. Single-row lookups cast the result of queryForObject to the DTO, and findAll returns
 * the list as the client gives it. saveOrUpdate chooses insert or update purely from whether the
 * DTO's id is null.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO;
import com.teltavo.dataaccess.dto.PortfolioRefValueTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

/**
 * The guicy implementation of the PortfolioRefValueTypeDAO
 *
 */
public class PortfolioRefValueTypeDAOImpl extends BaseDAO implements PortfolioRefValueTypeDAO {

	/**
	 * @param clientProvider
	 */
	@Inject
	public PortfolioRefValueTypeDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO#findByName(java.lang.String)
	 */
	@Override
	public PortfolioRefValueTypeDTO findByName(String name) throws SQLException {
		// The cast assumes the statement maps its row to PortfolioRefValueTypeDTO; any other
		// result type fails here with ClassCastException.
		return (PortfolioRefValueTypeDTO) clientProvider.get().queryForObject("portfoliorefvaluetype.findByName", name);
	}
	

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO#delete(java.lang.Integer)
	 */
	@Override
	public int delete(Integer id) throws SQLException {
		// Returns the count that the delete statement reports through the client.
		return clientProvider.get().delete("portfoliorefvaluetype.delete", id);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO#findAll()
	 */
	@Override
	public List<PortfolioRefValueTypeDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("portfoliorefvaluetype.findAll");
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO#findById(java.lang.Integer)
	 */
	@Override
	public PortfolioRefValueTypeDTO findById(Integer id) throws SQLException {
		return  (PortfolioRefValueTypeDTO) clientProvider.get().queryForObject("portfoliorefvaluetype.findById", id);
	}

	/*
	 * @see com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO#saveOrUpdate(com.teltavo.dataaccess.dto.PortfolioRefValueTypeDTO)
	 */
	@Override
	public PortfolioRefValueTypeDTO saveOrUpdate(PortfolioRefValueTypeDTO dto) throws SQLException {
		PortfolioRefValueTypeDTO result = null;
		
		// A null id is treated as a new row and inserted. A non-null id is sent to update without
		// checking that the row exists.
		if(dto.getPortfolioRefValueTypeId() == null) {
			clientProvider.get().insert("portfoliorefvaluetype.save", dto);
			result = dto;
		}
		else {
			clientProvider.get().update("portfoliorefvaluetype.update", dto);
			result = dto;
		}
		
		// Both branches return the same instance that was passed in.
		return result;
	}

}
