/*
 * Maps portfolio types to the "portfoliotype" statements: find by id or by name, list all, delete
 * by id, and save. saveOrUpdate picks insert or update only by whether the DTO already has a
 * portfolioTypeId, without reading the database first.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioTypeDAO;
import com.teltavo.dataaccess.dto.PortfolioTypeDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class PortfolioTypeDAOImpl extends BaseDAO implements PortfolioTypeDAO {

	@Inject
	public PortfolioTypeDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}

	@Override
	public PortfolioTypeDTO findByName(String name) throws SQLException {
		return (PortfolioTypeDTO) clientProvider.get().queryForObject("portfoliotype.findByName", name);
	}

	@Override
	public int delete(Integer id) throws SQLException {
		return clientProvider.get().delete("portfoliotype.delete", id);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<PortfolioTypeDTO> findAll() throws SQLException {
		return clientProvider.get().queryForList("portfoliotype.findAll");
	}

	@Override
	public PortfolioTypeDTO findById(Integer id) throws SQLException {
		return (PortfolioTypeDTO) clientProvider.get().queryForObject("portfoliotype.findById", id);
	}

	@Override
	public PortfolioTypeDTO saveOrUpdate(PortfolioTypeDTO dto) throws SQLException {
		PortfolioTypeDTO target = null;
		// A null id means a new row. A DTO with id 7 goes to the update statement and is never
		// inserted.
		if (dto.getPortfolioTypeId() == null) {
			clientProvider.get().insert("portfoliotype.save", dto);
			target = dto;
		} else {
			clientProvider.get().update("portfoliotype.update", dto);
			target = dto;
		}
		// Both branches return the same object that was passed in.
		return target;
	}

}
