/*
 * Maps portfolio reference value types, identified by id or by name, onto "portfoliorefvaluetype"
 * statements; saveOrUpdate uses findByName to resolve a missing id.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.PortfolioRefValueTypeDAO;
import com.teltavo.dataaccess.dao.guicy.upsert.Save;
import com.teltavo.dataaccess.dto.PortfolioRefValueTypeDTO;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;

public class PortfolioRefValueTypeDAOImpl extends BaseDAO implements PortfolioRefValueTypeDAO {

	@Inject
	public PortfolioRefValueTypeDAOImpl(SqlMapClient client) {
		super( client);
	}

	@Override
	public PortfolioRefValueTypeDTO findByName( String name) throws SQLException {
		// Returns null when no type has the name, which saveOrUpdate takes as the signal to
		// insert.
		return (PortfolioRefValueTypeDTO)client.queryForObject( "portfoliorefvaluetype.findByName", name);
	}

	@Override
	public int delete( Integer id) throws SQLException {
		// Returns the count reported by the delete statement.
		return client.delete( "portfoliorefvaluetype.delete", id);
	}

	@Override
	public List<PortfolioRefValueTypeDTO> findAll() throws SQLException {
		return client.queryForList("portfoliorefvaluetype.findAll");
	}

	@Override
	public PortfolioRefValueTypeDTO findById( Integer id) throws SQLException {
		return (PortfolioRefValueTypeDTO)client.queryForObject("portfoliorefvaluetype.findById", id);
	}

	@Override
    @Save( onUniqueException=Save.Action.RETRY)
	public PortfolioRefValueTypeDTO saveOrUpdate( PortfolioRefValueTypeDTO dto) throws SQLException {
		if( dto.getPortfolioRefValueTypeId() == null) {
			PortfolioRefValueTypeDTO existent = findByName( dto.getName());
			if( existent == null) {
				client.insert( "portfoliorefvaluetype.save", dto);
			} else {
				dto.setPortfolioRefValueTypeId( existent.getPortfolioRefValueTypeId());
				client.update( "portfoliorefvaluetype.update", dto);
			}
		} else {
			client.update( "portfoliorefvaluetype.update", dto);
		}
		return dto;
	}
}
